package com.example.wc24h;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The settings of one profile, stored in a file of its own as Java properties.
 */
class WC24hSettings {
    String ipaddress = "";
    String description = "";
    int animation = 0;

    /**
     * A file that can't be read is logged and leaves the settings as they are.
     */
    void loadData(File dir, String fileName) {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, fileName))) {
            props.load(in);
            // Each key missing from the file keeps the field's current value.
            this.ipaddress = props.getProperty("ipaddress", this.ipaddress);
            this.description = props.getProperty("description", this.description);
            // parseInt throws NumberFormatException on a non-number; only IOException is caught
            // here.
            this.animation = Integer.parseInt(props.getProperty("animation", "" + this.animation));
        } catch (IOException e) {
            Log.e("WC24h", "Can't read " + fileName, e);
        }
    }

    void saveData(File dir, String fileName) {
        Properties props = new Properties();
        props.setProperty("ipaddress", this.ipaddress);
        props.setProperty("description", this.description);
        props.setProperty("animation", "" + this.animation);
        // Replaces the whole file; a directory that does not exist makes opening fail, which is
        // only logged.
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // A null comment adds no comment line, though store still writes a date line first.
            props.store(out, null);
        } catch (IOException e) {
            Log.e("WC24h", "Can't write " + fileName, e);
        }
    }
}
