/*
 * Keeps a native store of muglet handlers keyed by URI scheme or media type, and turns a running
 * muglet's exit URI into the next MugletSuite to launch. Records written by register are read back
 * by the exit-URI handlers through MugletRecord's parsers. scheduleNextMugletSuite and
 * getScheduledMugletSuite pass a five-field line through a single native slot between runs. Access
 * goes through the lazily created singleton, and the static token, set once through
 * setSecurityToken, is what handleMidletExitURI and setNextMuglet pass to Installer.getInstaller.
 */
package com.sun.midp.content;

import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.midlet.Scheduler;
import com.sun.midp.midletsuite.Installer;
import com.sun.midp.security.SecurityToken;

import java.util.Vector;

/**
 * Stores and retrieves the registered URI schemes and media types associated with Muglet Items.
 */
public final class MugletRegistry {
    private static SecurityToken token = null;
    private static MugletRegistry instance = null;
    private static final String AMS_PREFIX = "ams:";
    private static final String MIDLET_PREFIX = "midlet:";
    private static final String JAD_MIDLET_PREFIX = "MIDlet-";

    private MugletRegistry() {
    	/* empty */
    }

    /**
     * Sets the security token, if none has been set yet.
     * @param securityToken the SecurityToken to use
     */
    public static synchronized void setSecurityToken(SecurityToken securityToken) {
        // Only the first token is kept; later calls are ignored, so a second caller cannot replace
        // it.
        if (token == null) {
            token = securityToken;
        }
    }

    /**
     * Registers the MugletRecord into storage.
     * @param mugletRecords
     */
    public void register(Vector mugletRecords) {
    	MugletRecord mRecord = null;
    	// The storage root comes from the Scheduler's current suite and is shared by every record
    	// in the call.
    	String storageRoot = Scheduler.getScheduler().getMIDletSuite().getStorageRoot();
    	for (int i = 0; i < mugletRecords.size(); i++){
    		mRecord = (MugletRecord)mugletRecords.elementAt(i);
    		String[] uriSchemes = mRecord.getUriSchemes();
    		// Stores one entry per scheme, keyed by the scheme itself, with a value like S,M,http,
    		// so the media-type field is empty.
    		for (int j = 0; j < uriSchemes.length; j++){
    			storeMuglet(uriSchemes[j], mRecord.getStorageName() + "," + mRecord.getMidletName() + "," + uriSchemes[j] + "," , storageRoot);
    		}
    		
    		String[] mediaTypes = mRecord.getMediaTypes();
    		for (int j = 0; j < mediaTypes.length; j++){
    			// Media types use the same store with a single space as the third field, e.g. S,M,
    			// ,image/png, which keeps the three commas verifyRecord expects.
    			storeMuglet(mediaTypes[j], mRecord.getStorageName() + "," + mRecord.getMidletName() + "," + " ," + mediaTypes[j], storageRoot);
    		}
    	}
    }
    
    private native void storeMuglet(String key, String record, String storageRoot);
    private native String getMuglet(String key, String storageRoot);
    private native String getContentIdDescriptor(String contentId);
    private native void setNextMugletToRun(String record);
    private native String getScheduledMuglet();
    
    /**
     * Schedules the muglet to run with receiving muglet's associated MIDlet and permission.
     * @param mSuite
     */
    public void scheduleNextMugletSuite(MugletSuite mSuite){
    	
    	// A null suite clears the pending slot by storing an empty line, which
    	// getScheduledMugletSuite reads as nothing scheduled.
    	if(mSuite == null ){
    		setNextMugletToRun("");
    		return;
    	}
    	
    	String mediaType;
    	// Null fields become empty strings, so the line always has five fields and at least four
    	// commas.
    	if 	(mSuite.getMediaType() == null){
    		mediaType = "";
    	}else{
    		mediaType = mSuite.getMediaType();
    	}
    	
    	String uri;
    	
    	if 	(mSuite.getURI() == null){
    		uri = "";
    	}else{
    		uri = mSuite.getURI();
    	}
    	    	
    	String referringURI;
    	
    	if (mSuite.getReferringURI() == null){
    		referringURI = "";
    	}else{
    		referringURI = mSuite.getReferringURI();
    	}
    	
    	
    	// The field order is storage, midlet, media type, referring URI, URI. The URI goes last
    	// because getScheduledMugletSuite takes everything after the fourth comma, so commas
    	// inside it survive.
    	setNextMugletToRun(
    			mSuite.getStorageName() + "," + 
    			mSuite.getMidlet() + "," + 
    			mediaType + "," +
    			referringURI + "," + uri
    	);
    }
    /**
     * Gets the MugletSuite scheduled to run.
     * 
     * @return MugletSuite the muglet scheduled to run
     */
    public MugletSuite getScheduledMugletSuite(){
    	// This is read before the slot is parsed; the scheduled entry is handed only to the MIDlet
    	// whose class name matches its second field.
    	String currentMidlet = Scheduler.getScheduler().getActiveMIDlet().getClass().getName();
    	String suiteStr = getScheduledMuglet();
    	
    	if (suiteStr == null || suiteStr.equals("")){
    		return null;
    	}
    	
    	try
    	{
			String strArr[] = new String[5];
			// Splits on the first four commas. With fewer than four, indexOf returns -1 and
			// substring throws, which the catch turns into null.
			int firstComma = suiteStr.indexOf(",");
			int secondComma = suiteStr.indexOf(",", firstComma + 1);
			int thirdComma = suiteStr.indexOf(",", secondComma + 1);
			int fourthComma = suiteStr.indexOf(",", thirdComma + 1);
			strArr[0] = suiteStr.substring(0, firstComma);
			strArr[1] = suiteStr.substring(firstComma + 1, secondComma);
			strArr[2] = suiteStr.substring(secondComma + 1, thirdComma);
			strArr[3] = suiteStr.substring(thirdComma + 1, fourthComma);
			strArr[4] = suiteStr.substring(fourthComma + 1);
			
			// Blank or whitespace-only fields, including those written for null values, come back
			// as null.
			for (int i = 0; i < strArr.length; i++){
				if (strArr[i].trim().equals("")){
					strArr[i] = null;
				}
			}
			
			// On a mismatch the slot is left untouched, so the matching MIDlet can still pick it
			// up later.
			if (!currentMidlet.equals(strArr[1])){
				return null;
			}
			
			
			// Clearing after a match makes the schedule one-shot: a second call returns null.
			setNextMugletToRun("");
					
			return new MugletSuite(strArr[0], strArr[1], strArr[2], strArr[3], strArr[4]);
			
    	 }catch (IndexOutOfBoundsException ioobe){
    		 System.out.println("Muglet record is corrupt");
    		 return null;
    	 }
    }

    /**
     * Unregisters the Muglet from storage.
     * @param currentHandlers
     */
    public void unregister(Vector currentHandlers) {
    }

    public void preInstall(Installer inst) {
    }

    /**
     * Removes all records associated with the suiteID.
     * @param suiteID
     */
    public void unInstall(String suiteID){    	 
		MIDletSuite mS = Scheduler.getScheduler().getMIDletSuite();
		
		if(mS != null){
			// The native store is called with an empty key and the suite ID as the record. Nothing
			// happens when the Scheduler has no current suite to supply a storage root.
			storeMuglet("", suiteID, mS.getStorageRoot());
    	}    	
    }

    /**
     * Return the only available Registry instance.
     * @return a non-null Registry instance.
     */
    public static synchronized MugletRegistry getInstance() {
        if (instance == null) {
            instance = new MugletRegistry();
        }

        return instance;
    }

    /**
     * Gets the next MugletSuite to run based off exitURI.
     * Used after a muglet finishes execution.
     * @param exitURI
     * @return mugletSuite
     */
    public MugletSuite getMugletSuiteByURI(String exitURI) {
    	// Any exception in the handlers, such as a null exitURI or a malformed stored record, is
    	// printed and yields null.
    	try
    	{
	    	String fixedExitURI = exitURI.trim();
	    	
	    	// Prefixes are checked before schemes, so ams: and midlet: URIs never reach the
	    	// registered-scheme lookup.
	    	if (fixedExitURI.startsWith(AMS_PREFIX)) {
	    		return handleAmsExitURI(fixedExitURI);
	    	}else if (fixedExitURI.startsWith(MIDLET_PREFIX)) {
				return handleMidletExitURI(fixedExitURI);
	    	}else {
	    		return handleRegisteredUriScheme(fixedExitURI);
	    	}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		return null;
    	}
    }
    
    public void setNextMuglet(MugletSuite mSuite){
		try{
			// Any failure here, including from the Installer lookup, is only printed.
			Scheduler.getScheduler().setMuglet(mSuite, Installer.getInstaller(token));
		}catch (Exception e){
			e.printStackTrace();
		}
    }
    
    private MugletSuite handleAmsExitURI(String exitURI)
    {
    	MugletSuite mugletSuite;
    	String storageRoot = Scheduler.getScheduler().getMIDletSuite().getStorageRoot();
    	String referringURI;
    	
    	if (exitURI.startsWith(AMS_PREFIX))
        {
            String urlRecord;
            
            if (exitURI.startsWith("ams://")){
            	urlRecord = getContentIdDescriptor(exitURI.substring(AMS_PREFIX.length() + 2));
            }else{
            	urlRecord = getContentIdDescriptor(exitURI.substring(AMS_PREFIX.length()));
            }
            
            if (urlRecord != null && urlRecord.length() > 0)
            {
	           
            	String mugletRecordStr;
                // The descriptor's second field is the media type, and everything after its second
                // comma is the content URI. With fewer than two commas, substring throws and
                // getMugletSuiteByURI returns null.
                int firstComma = urlRecord.indexOf(",");
                int secondComma = urlRecord.indexOf(",", firstComma +1);
                String mediaType = urlRecord.substring(firstComma + 1, secondComma);
                
               mugletRecordStr = getMuglet(mediaType, storageRoot);
                
	            if (!MugletRecord.verifyRecord(mugletRecordStr))
	            {
	                return null;
	            }
	            
	            String storageName = MugletRecord.getStorageName(mugletRecordStr);
	            String midletName =  MugletRecord.getMidletName(mugletRecordStr);
	            // The referring URI is midlet: plus the class name of the MIDlet running now, e.g.
	            // midlet:a.B.
	            referringURI = MIDLET_PREFIX + Scheduler.getScheduler().getActiveMIDlet().getClass().getName();
	            String uri = urlRecord.substring(secondComma + 1);
	             
	            mugletSuite = new MugletSuite(storageName,midletName,mediaType,referringURI,uri);
	            
	            
	            return mugletSuite;
	        } 
            else 
            {
	            return null;
	        }
        }
    	
    	// Should never occur.
    	return null;
    }
    
    private MugletSuite handleMidletExitURI(String exitURI){
    	Installer inst = Installer.getInstaller(token);
    	String[] allSuites = inst.list();
    	String midletName;
    	MugletSuite mugSuite;
    	String referringURI;
    	int endOfMidletPrefix = 0;
    	
    	if (exitURI.startsWith("midlet://")){
        	endOfMidletPrefix = MIDLET_PREFIX.length() + 2;
        }else {
        	endOfMidletPrefix = MIDLET_PREFIX.length();
        }
    	
    	if (exitURI.indexOf('?') > -1){ // Strip out midlet query to get classname.
    		midletName = exitURI.substring(endOfMidletPrefix, exitURI.indexOf('?'));
    	}else{
    		midletName = exitURI.substring(endOfMidletPrefix);
    	}
    	midletName = midletName.trim();
    	
    	// Every installed suite is scanned through MIDlet-1, MIDlet-2 and so on, up to its MIDlet
    	// count. The first property that merely contains the name as a substring wins, and the
    	// whole exit URI is kept as the URI.
    	for (int i = 0; i < allSuites.length; i++){
    		MIDletSuite mSuite = inst.getMIDletSuite(allSuites[i]);
    		
    		for (int j = 0; j < mSuite.getNumberOfMIDlets(); j++){
    			String property = mSuite.getProperty((JAD_MIDLET_PREFIX + Integer.toString(j + 1)));
    			
    			if (null != property && property.indexOf(midletName) > -1){
    				String storageName = allSuites[i];
    				
    				referringURI = MIDLET_PREFIX + Scheduler.getScheduler().getActiveMIDlet().getClass().getName();
    			
    				mugSuite = new MugletSuite(storageName, midletName,null,referringURI,exitURI);
    				
    				return mugSuite;
    			
    			} //end inner comparison if
    			    			
    		} //end inner for loop
    	} //outer for loop ends
    	
    	return null;
    }
    
    private MugletSuite handleRegisteredUriScheme(String exitURI){
    	String mugletRecordStr;
        String uriScheme;
        String storageRoot = Scheduler.getScheduler().getMIDletSuite().getStorageRoot();
        String referringURI;
        MugletSuite mugletSuite;
            	
    	// The scheme is the text before the first colon; for tel:123 the key is tel. A missing or
    	// leading colon gives no scheme and returns null.
    	int colonIndex = exitURI.indexOf(':');
            	    
    	if (colonIndex <= 0){
    		return null;
    	}
            	    
    	uriScheme = exitURI.substring(0, colonIndex);	
    	mugletRecordStr = getMuglet(uriScheme, storageRoot);
        
        if (!MugletRecord.verifyRecord(mugletRecordStr))
        {
            return null;
        }
        
        String storageName = MugletRecord.getStorageName(mugletRecordStr);
        String midletName =  MugletRecord.getMidletName(mugletRecordStr);
        referringURI = MIDLET_PREFIX + Scheduler.getScheduler().getActiveMIDlet().getClass().getName();  
        mugletSuite = new MugletSuite(storageName,midletName,null,referringURI,exitURI);
        
        return mugletSuite;        
    }
}
