/*
 * Stand-in for the platform's service discovery database: the local service records by handle.
 * The push records are kept in the device's storage ("sddb" in the application storage folder)
 * and read back, without a notifier, when the database is first used.
 */
package com.sun.kvem.jsr082.bluetooth;

import com.sun.midp.midlet.Scheduler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.UUID;

public class SDDBImpl {
    private static SDDBImpl instance;

    private final File file = new File(
            Scheduler.getScheduler().getMIDletSuite().getStorageRoot(), "sddb");
    private final Hashtable records = new Hashtable();
    private int nextID = 0x10001;
    private boolean changed;

    private SDDBImpl() {
        if (!file.exists()) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                for (int n = in.readInt(); n > 0; n--) {
                    int handle = in.readInt();
                    int[] ids = new int[in.readInt()];
                    DataElement[] values = new DataElement[ids.length];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = in.readInt();
                        values[i] = read(in);
                    }
                    ServiceRecordImpl rec = new ServiceRecordImpl(null, ids, values, true);
                    rec.setHandle(handle);
                    records.put(new Integer(handle), rec);
                    nextID = Math.max(nextID, handle + 1);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized SDDBImpl getSDDBInstance() {
        if (instance == null) {
            instance = new SDDBImpl();
        }
        return instance;
    }

    /** A handle no record has had. */
    public static int getFreeID() {
        SDDBImpl sddb = getSDDBInstance();
        synchronized (sddb) {
            return sddb.nextID++;
        }
    }

    /** Adds the record under its handle, or replaces the one there. */
    public synchronized void updateServiceRecord(ServiceRecordImpl rec) {
        records.put(new Integer(rec.getHandle()), rec);
        changed = true;
    }

    public synchronized void removeServiceRecord(ServiceRecordImpl rec) {
        changed |= records.remove(new Integer(rec.getHandle())) != null;
    }

    /** The record in the database with the same attributes, or null. */
    public synchronized ServiceRecordImpl getServiceRecord(ServiceRecordImpl rec) {
        for (Enumeration e = records.elements(); e.hasMoreElements();) {
            ServiceRecordImpl r = (ServiceRecordImpl) e.nextElement();
            if (contents(r).equals(contents(rec))) {
                return r;
            }
        }
        return null;
    }

    /** What a service search answers: the records whose ServiceClassIDList holds the UUID. */
    public synchronized ServiceRecordImpl[] getServiceRecords(UUID uuid) {
        Vector found = new Vector();
        for (Enumeration e = records.elements(); e.hasMoreElements();) {
            ServiceRecordImpl r = (ServiceRecordImpl) e.nextElement();
            DataElement classes = r.getAttributeValue(1);
            for (Enumeration c = (Enumeration) classes.getValue(); c.hasMoreElements();) {
                if (uuid.equals(((DataElement) c.nextElement()).getValue())) {
                    found.addElement(r);
                }
            }
        }
        ServiceRecordImpl[] list = new ServiceRecordImpl[found.size()];
        found.copyInto(list);
        return list;
    }

    /** Writes the push records to the device's storage: always when forced, else if changed. */
    public synchronized void store(boolean force) {
        if (!force && !changed) {
            return;
        }
        Vector push = new Vector();
        for (Enumeration e = records.elements(); e.hasMoreElements();) {
            ServiceRecordImpl r = (ServiceRecordImpl) e.nextElement();
            if (r.isPush()) {
                push.addElement(r);
            }
        }
        try {
            file.getParentFile().mkdirs();
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            try {
                out.writeInt(push.size());
                for (Enumeration e = push.elements(); e.hasMoreElements();) {
                    ServiceRecordImpl r = (ServiceRecordImpl) e.nextElement();
                    int[] ids = r.getAttributeIDs();
                    out.writeInt(r.getHandle());
                    out.writeInt(ids.length);
                    for (int i = 0; i < ids.length; i++) {
                        out.writeInt(ids[i]);
                        write(out, r.getAttributeValue(ids[i]));
                    }
                }
            } finally {
                out.close();
            }
            changed = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String contents(ServiceRecordImpl r) {
        StringBuffer s = new StringBuffer();
        int[] ids = r.getAttributeIDs();
        for (int i = 0; i < ids.length; i++) {
            s.append(ids[i]).append('=').append(r.getAttributeValue(ids[i])).append('\n');
        }
        return s.toString();
    }

    private static void write(DataOutputStream out, DataElement de) throws IOException {
        int type = de.getDataType();
        out.writeInt(type);
        switch (type) {
            case DataElement.NULL:
                break;
            case DataElement.BOOL:
                out.writeBoolean(de.getBoolean());
                break;
            case DataElement.URL:
            case DataElement.STRING:
            case DataElement.UUID:
                out.writeUTF(de.getValue().toString());
                break;
            case DataElement.U_INT_8:
            case DataElement.U_INT_16:
            case DataElement.INT_16:
                byte[] bytes = (byte[]) de.getValue();
                out.writeInt(bytes.length);
                out.write(bytes);
                break;
            case DataElement.DATSEQ:
            case DataElement.DATALT:
                out.writeInt(de.getSize());
                for (Enumeration e = (Enumeration) de.getValue(); e.hasMoreElements();) {
                    write(out, (DataElement) e.nextElement());
                }
                break;
            default:
                out.writeLong(de.getLong());
        }
    }

    private static DataElement read(DataInputStream in) throws IOException {
        int type = in.readInt();
        switch (type) {
            case DataElement.NULL:
                return new DataElement(type);
            case DataElement.BOOL:
                return new DataElement(in.readBoolean());
            case DataElement.URL:
            case DataElement.STRING:
                return new DataElement(type, in.readUTF());
            case DataElement.UUID:
                return new DataElement(type, new UUID(in.readUTF(), false));
            case DataElement.U_INT_8:
            case DataElement.U_INT_16:
            case DataElement.INT_16:
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new DataElement(type, bytes);
            case DataElement.DATSEQ:
            case DataElement.DATALT:
                DataElement list = new DataElement(type);
                for (int n = in.readInt(); n > 0; n--) {
                    list.addElement(read(in));
                }
                return list;
            default:
                return new DataElement(type, in.readLong());
        }
    }
}
