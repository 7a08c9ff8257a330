package com.sun.midp.content;

/**
 * Immutable description of a muglet to launch. Any field may be null; the registry writes null as
 * an empty field and reads blank fields back as null.
 */
public class MugletSuite {

    private String storageName;
    private String midlet;
    private String mediaType;
    private String referringURI;
    private String uRI;
    private MugletSuite() {
    }

    public MugletSuite(String storageName, 
                                 String midlet, 
                                 String mediaType, 
                                 String referringURI, 
                                 String uRI) {
        this.storageName = storageName;
        this.midlet = midlet;
        this.mediaType = mediaType;
        this.referringURI = referringURI;
        this.uRI = uRI;
    }

    public String getStorageName() {
        return storageName;
    }

    public String getMidlet() {
        return midlet;
    }

    public String getReferringURI() {
        return referringURI;
    }
    
    public String getMediaType() {
        return mediaType;
    }

    public String getURI() {
        return uRI;
    }
    
}
