/*
 * Stores strings and Serializable objects as files named by their key in an ACache folder under
 * the app's cache directory. Strings go through putBinary as UTF-8 bytes and come back through
 * getAsBinary; objects are written and read with Java serialization. Each get call makes a new
 * instance over the same folder, so nothing is held in memory and every read goes to disk. IO
 * failures are printed, and reads then give null.
 */
package com.midatix.vpn.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A small file cache under the app's cache dir: one file a key.
 */
public class ACache {
    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // mkdirs returns false when the folder already exists; its result is ignored, so a failed
        // creation only shows later as write errors.
        cacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    /**
     * The key is used as the file name, so it must be a valid name with no path separators;
     * writing again replaces the old file.
     */
    public void put(String key, String value) {
        putBinary(key, value.getBytes(StandardCharsets.UTF_8));
    }

    public void put(String key, Serializable value) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, key)));
            out.writeObject(value);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        byte[] data = getAsBinary(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * A string stored under the same key with put(String, String) gives null here, because the
     * file holds raw bytes rather than an object stream and the ObjectInputStream header check
     * throws.
     */
    public Object getAsObject(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void putBinary(String key, byte[] value) {
        try {
            FileOutputStream out = new FileOutputStream(new File(cacheDir, key));
            out.write(value);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] getAsBinary(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            // The array is sized from the file length and filled in one go; if fewer bytes arrive,
            // readFully throws EOFException and the result is null.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            in.close();
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
