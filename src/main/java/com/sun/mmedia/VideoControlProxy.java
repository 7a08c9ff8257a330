package com.sun.mmedia;

/**
 * Gives classes outside this package access to player settings that are not part of the
 * VideoControl API. JavaMPEG1Player2 installs the one implementation when it loads.
 */
public abstract class VideoControlProxy {
    /**
     * Null until JavaMPEG1Player2 loads. AmmsCameraPlayer reads it in its constructor, after that
     * superclass has loaded.
     */
    public static VideoControlProxy vidCtrProxy;

    /** With disable true, the player's snapshots skip the permission check. */
    public abstract void disableSnapPermission(JavaMPEG1Player2 player, boolean disable);

    public abstract void setIsOwnerTrusted(JavaMPEG1Player2 player, boolean isTrusted);
}
