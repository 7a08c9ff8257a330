/* Stand-in for the device side of ExternalCanvasUtil's native: which LCD the device shows. */
package device;

import com.sun.kvem.lcdui.ExternalCanvasUtil;

public class ExternalCanvasUtilNatives {
    private static boolean mainShown = true;

    public static synchronized void setLCDMode(ExternalCanvasUtil self, boolean isMain) {
        mainShown = isMain;
    }

    /** True while the device shows the main LCD, false for the external one. */
    public static synchronized boolean isMainShown() {
        return mainShown;
    }
}
