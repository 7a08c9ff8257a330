/*
 * Exposes the muglet suite the registry has scheduled as a small object holding its media type,
 * referring URI and URI. The registry is asked only once per class load, and later calls reuse
 * that cached answer.
 */
package com.sun.kvem.system;

import com.sun.midp.content.MugletRegistry;
import com.sun.midp.content.MugletSuite;

public class MugletImpl {
	
    private String mediaType; 
    private String referringURI;
    private String uri;

    private static MugletSuite mSuite = null;
    private static boolean mugletRegistryCalled = false;
    private MugletImpl() {
    }

    private MugletImpl(String mediaType, String referringURI, String uri) {
        this.mediaType = mediaType;
        this.referringURI = referringURI;
        this.uri = uri;
    }
    
	public String getMediaType() {
		return mediaType;
	}
	
    /**
     * Each call builds a new object from the cached suite. The flag, not a null check, stops a
     * repeat lookup, so once the registry reports no suite, every later call returns null.
     */
    public static MugletImpl getMuglet() {
        if (!mugletRegistryCalled) {
            mSuite = MugletRegistry.getInstance().getScheduledMugletSuite();
            mugletRegistryCalled = true;
        }
        if (mSuite!= null) {
            return new MugletImpl(mSuite.getMediaType(), mSuite.getReferringURI(), mSuite.getURI());
        } else {
            return null;
        }
    }
	
    
	public String getReferringURI() {
		return referringURI;
	}
	
	public String getURI() {
		return uri;
	}
	
}
