/*
 * Stand-in for the device's side of MugletRegistry's natives: the muglet store (records by key, for
 * each storage root), the descriptors of downloaded content (set by the host) and the one slot of
 * the muglet to run next ("" when empty).
 */
package device;

import com.sun.midp.content.MugletRecord;
import com.sun.midp.content.MugletRegistry;

import java.util.Hashtable;

public class MugletRegistryNatives {
    private static final Hashtable<String, Hashtable<String, String>> stores = new Hashtable<>();
    private static final Hashtable<String, String> descriptors = new Hashtable<>();
    private static String scheduled = "";

    /** Stores the record under the key; key "" with a suite id as record removes that suite's. */
    public static synchronized void storeMuglet(MugletRegistry self, String key, String record,
            String storageRoot) {
        Hashtable<String, String> store = stores.computeIfAbsent(storageRoot, r -> new Hashtable<>());
        if (key.length() > 0) {
            store.put(key, record);
        } else {
            store.values().removeIf(r -> MugletRecord.getStorageName(r).equals(record));
        }
    }

    public static synchronized String getMuglet(MugletRegistry self, String key, String storageRoot) {
        Hashtable<String, String> store = stores.get(storageRoot);
        return store == null ? null : store.get(key);
    }

    public static String getContentIdDescriptor(MugletRegistry self, String contentId) {
        return descriptors.get(contentId);
    }

    /** The host records downloaded content: descriptor "x,mediaType,uri". */
    public static void setContentIdDescriptor(String contentId, String descriptor) {
        descriptors.put(contentId, descriptor);
    }

    public static synchronized void setNextMugletToRun(MugletRegistry self, String record) {
        scheduled = record;
    }

    public static synchronized String getScheduledMuglet(MugletRegistry self) {
        return scheduled;
    }
}
