/*
 * Keeps the program's settings as a name-to-value table in one shared instance. The constructor
 * reads the shipped "/settings.txt" lines first and then the saved record, so saved values
 * override defaults of the same name. setValue changes only memory until save() writes the whole
 * table back as a single record.
 */
package app.script;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * The program's settings: the shipped defaults, then what was saved in the record store.
 */
public class Settings {

    private static final String STORE = "settings";

    private static Settings instance;

    private final Hashtable values = new Hashtable();

    /**
     * Synchronized so two first callers cannot each create an instance.
     */
    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    private Settings() {
        try {
            // Any exception while loading is logged, and the table keeps whatever was read before
            // it.
            parse(StringUtil.toString(new HttpSource("/settings.txt").getData()), values);
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            try {
                if (rs.getNumRecords() > 0) {
                    // Record 1 holds alternating UTF name and value strings written by save();
                    // reading stops when the bytes run out.
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                    while (in.available() > 0) {
                        values.put(in.readUTF(), in.readUTF());
                    }
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            Log.error("Settings", "load", e);
        }
    }

    /**
     * Puts the "name=value" lines of text into table.
     */
    static void parse(String text, Hashtable table) {
        String[] lines = StringUtil.split(text, "\n");
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            // eq > 0 skips lines without '=' and lines starting with it; keys and values are
            // trimmed, and for a repeated name the last line wins.
            if (eq > 0) {
                table.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
            }
        }
    }

    public String getValue(String name) {
        return (String) values.get(name);
    }

    public void setValue(String name, String value) {
        values.put(name, value);
    }

    /**
     * set, getByName and getString are further names for setValue and getValue.
     */
    public void set(String name, String value) {
        setValue(name, value);
    }

    public String getByName(String name) {
        return getValue(name);
    }

    public String getString(String name) {
        return getValue(name);
    }

    /**
     * Writes every setting to the record store.
     */
    public synchronized void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Every entry is written, defaults included, so the record alone can rebuild the full
            // table.
            for (Enumeration e = values.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                out.writeUTF(name);
                out.writeUTF(getValue(name));
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            try {
                // The store keeps a single record: added the first time as record 1, then
                // overwritten.
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            Log.error("Settings", "save", e);
        }
    }
}
