/*
 * Holds the five values that describe one muglet launch: suite storage name, MIDlet name, media
 * type, referring URI and target URI. Any field may be null, since getScheduledMugletSuite turns
 * blank fields into null and the exit-URI handlers pass null for the media type.
 */
package com.sun.midp.content;

public class MugletSuite {

    private String storageName;
    private String midlet;
    private String mediaType;
    private String referringURI;
    private String uri;
    private MugletSuite() {
    }

    public MugletSuite(String storageName, 
                                 String midlet, 
                                 String mediaType, 
                                 String referringURI, 
                                 String uri) {
        this.storageName = storageName;
        this.midlet = midlet;
        this.mediaType = mediaType;
        this.referringURI = referringURI;
        this.uri = uri;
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
        return uri;
    }
    
}
