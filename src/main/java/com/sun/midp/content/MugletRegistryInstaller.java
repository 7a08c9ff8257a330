/*
 * Turns an application's Content-n-Handler attributes into MugletRecord objects for
 * MugletManagerImpl to register. preInstall hands the proxy to parseAttributes, which pairs each
 * handler attribute with the MIDlet-n attribute of the same index. Both values are broken on
 * commas by split, which is backed by getDelimSeparatedValues.
 */
package com.sun.midp.content;

import java.util.Vector;

final class MugletRegistryInstaller {

	private static final String MUGLET_PREFIX = "Content-";
    private static final String MUGLET_SUFFIX = "-Handler";
    private static final String MIDLET_PREFIX = "MIDlet-";
    
    private static final String URI_SCHEME = "uri-scheme";
    private static final String MEDIA_TYPE = "media-type";

    private MugletRegistryInstaller() {
	}
	
	/**
     * Pre-installs the Muglet Registrys.
     * @return the Muglet records parsed from the application's attributes
     */
	static Vector preInstall(AppProxy appl) {
		return parseAttributes(appl);
	}
	
	private static Vector parseAttributes(AppProxy appl) {    	
    	try {
    		Vector mugletRecords = new Vector();   
    		String handler_n = null;
    		String midletPropertyPrefix = null;
    		String midletProp = null;
    		String midletName = null;
            String[] fields = null;
            String[] types = null;
    		String[] midletFields = null;
    		
    		// Indexes run from 1 and stop at the first missing Content-n-Handler or MIDlet-n, so a
    		// gap ends parsing and later handlers are ignored.
    		for (int index = 1;; index++) {
    			String sindex = Integer.toString(index);
    			handler_n = MUGLET_PREFIX + sindex + MUGLET_SUFFIX;
    			String value = appl.getProperty(handler_n);
		        if (value == null) {
		            break;
		        }
		        
		        midletPropertyPrefix = MIDLET_PREFIX  + sindex;
		        midletProp = appl.getProperty(midletPropertyPrefix); 
		        if (midletProp == null) 
		          break;
		        
		        // The last field of MIDlet-n is taken as the MIDlet name; for Viewer, /v.png,
		        // a.Viewer it is a.Viewer.
		        midletFields = MugletRegistryInstaller.split(midletProp, ',');
		        if(midletFields.length > 0) 
		        	midletName = midletFields[midletFields.length -1];

		        // The first field names the kind and the rest are the types: uri-scheme, tel, sms
		        // gives kind uri-scheme and types tel and sms.
		        fields = MugletRegistryInstaller.split(value, ',');			        
		        if(fields.length > 0)
		        {
		        	types = new String[fields.length -1];
		        	for (int i = 0; i < (fields.length -1); i++){
		        		types[i] = fields[i+1];
		        	}	
		        }
		        
		        // A handler of neither kind, or an empty one, is dropped without a record.
		        if (fields.length == 0)
		          continue;
		        // Kinds are matched by substring with uri-scheme tested first, and each record
		        // gets only one of its two arrays filled.
		        if (fields[0].indexOf(URI_SCHEME) >= 0){
		        	MugletRecord mugletRecord = new MugletRecord(appl.getStorageID(), midletName , types, new String[]{});
		        	mugletRecords.addElement(mugletRecord);
		        } else if (fields[0].indexOf(MEDIA_TYPE) >= 0){
		        	MugletRecord mugletRecord = new MugletRecord(appl.getStorageID(), midletName , new String[]{}, types);
		        	mugletRecords.addElement(mugletRecord);
		        }    		        
    		}

    		return mugletRecords;
    	} catch (Throwable t) {
    		// Any throwable discards the records gathered so far, and an empty Vector is returned.
    		t.printStackTrace();
    	}
    	return new Vector();	
    }
	
	/**
     * Parses the given string, for example, "image/png, .png","image/jpeg, .jpg".
     * Splits the string into a String vector based on delimiter.
     *
     * @param string input string
     * @param delim delimiter character
     * @return a string array where each entry corresponds to a token
     */
    static String[] split(String string, char delim) {
        // A null input returns the shared empty array from ContentHandlerImpl rather than a new
        // one.
        String[] ret = ContentHandlerImpl.ZERO_STRINGS;
        if (string != null) {
            Vector values = getDelimSeparatedValues(string, delim);
            ret = new String[values.size()];
            values.copyInto(ret);
        }
        return ret;
    }

    private static Vector getDelimSeparatedValues(String input, char delim) {
        Vector output = new Vector(5, 5);
        int end;
        int start;
        int len;
        char c;

        // An empty or all-whitespace input gives no tokens; a non-empty one gives at least one.
        input = input.trim();
        len = input.length();
        if (len == 0) {
            return output;
        }

        end = start = 0;

        while (end < len) {
            /* ignore whitespace */
            while (start < len && input.charAt(start) <= ' ') {
                start++;
            }

            /* go until we find the delimiter or a white space character */
            for (end = start; end < len; end++) {
                c = input.charAt(end);
                // A tab counts as a delimiter only when splitting on spaces.
                if (c == delim || c == '\t' && delim == ' ') {
                    output.addElement(input.substring(start, end).trim());
                    start = end + 1;
                    break;
                }
            }
        }

        end = len;

        // The last token is added after the loop, so a trailing delimiter yields a final empty
        // token: a, gives a and an empty string.
        output.addElement(input.substring(start, end).trim());
        return output;
    }
}
