/*
 * Holds one handler registration (a suite's storage name, a MIDlet name, and its URI schemes and
 * media types) and reads fields back out of the flat comma-separated record strings that
 * MugletRegistry stores. A stored record has four fields and three commas,
 * storage,midlet,scheme,type, and only one of the last two carries a value.
 */
package com.sun.midp.content;

public class MugletRecord {
	private String storageName;
	private String midletName;
	private String[] uriSchemes;
	private String[] mediaTypes;
	
	public MugletRecord(){
		storageName = "";
		midletName = "";
		uriSchemes = new String[]{};
		mediaTypes = new String[]{};
	}
	
	public MugletRecord(String storageName, String midletName, String[] uriSchemes, String[] mediaTypes){
		this.storageName = storageName;
		this.midletName = midletName;
		
		// Null arrays become empty ones, so the getters and the loops in MugletRegistry.register
		// never see null.
		if (uriSchemes == null){
			uriSchemes = new String[]{};
		}
		
		this.uriSchemes = uriSchemes;
		
		if (mediaTypes  == null){
			mediaTypes = new String[]{};
		}
		
		this.mediaTypes = mediaTypes;
	}
	
	/**
	 * Returns the text before the first comma. Callers run verifyRecord first, so a comma exists
	 * and indexOf does not return -1 here.
	 */
	public static String getStorageName(String recordStr){
		 int index = recordStr.indexOf(",");
	     return recordStr.substring(0,index);
	}
	
	public static String getMidletName(String recordStr){
		 int beginIndex = recordStr.indexOf(",");
		 int endIndex = recordStr.indexOf(",", beginIndex +1);
	     return recordStr.substring(beginIndex+1,endIndex);

	}
	
	/**
	 * Returns the third field, between the second and third commas. For S,M,http, this gives http;
	 * for a media-type record such as S,M, ,image/png it gives a single space.
	 */
	public static String getURIScheme(String recordStr){
		int firstIndex = recordStr.indexOf(",");
		int beginIndex = recordStr.indexOf(",", firstIndex +1);
		int endIndex = recordStr.indexOf(",", beginIndex+1);
		
		return recordStr.substring(beginIndex+1, endIndex);
	}
	
	public static String getMediaType(String recordStr){
		int firstIndex = recordStr.indexOf(",");
		int secondIndex = recordStr.indexOf(",", firstIndex +1);
		int beginIndex = recordStr.indexOf(",", secondIndex +1);
		
		// The media type is the last field of the record.
		return recordStr.substring(beginIndex+1);
	}
	
	/**
	 * Returns true only for exactly three commas, so a record whose names themselves contain a
	 * comma is rejected.
	 */
	public static boolean verifyRecord(String recordStr){
		int commaCounter = 0;
		
		if (recordStr == null){
			return false;
		}
		
		StringBuffer recBuff = new StringBuffer(recordStr);
		
		for (int i = 0; i < recBuff.length(); i++){
			if (recBuff.charAt(i) == ','){
				commaCounter++;
			}
		}
		
		if (commaCounter == 3){
			return true;
		}
		
		return false;
	}
	
	
	public String getStorageName(){
		return storageName;
	}
	
	public String getMidletName(){
		return midletName;
	}
	
	public String[] getUriSchemes(){
		return uriSchemes;
	}
	
	public String[] getMediaTypes(){
		return mediaTypes;
	}
	
	public String toStringURI(int index){
		if (uriSchemes.length <= index){
			return null;
		}
		
		return storageName + "," + midletName + "," + uriSchemes[index] + ", ";
	}
	
	public String toStringMediaType(int index){
		if (mediaTypes.length <= index){
			return null;
		}
		
		return storageName + "," + midletName + "," + "," + mediaTypes[index];
		
	}
}
