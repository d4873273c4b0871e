/*
 * Maps each key to a file named by URL-encoding the key and reads or writes that file whole. The
 * two put overloads write plain text or Java serialization under the same name, so the reader must
 * match the writer. get on a text file fails in ObjectInputStream and returns null, and
 * getAsString on a serialized object returns its raw bytes as text. Failures are logged and
 * swallowed: reads return null, and a failed write can leave the file empty or partial.
 */
package com.nortavo.platform.utils;

import android.content.Context;

import com.nortavo.platform.common.WMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 小型文件缓存: one file per key in a named folder under the cache dir, holding either UTF-8 text
 * or a serialized object.
 */
public final class CacheHelper {
    private final File dir;

    private CacheHelper(File dir) {
        this.dir = dir;
    }

    public static CacheHelper open(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // A failed mkdirs is only logged; the helper is still returned, and later writes then fail
        // with an IOException that is logged too.
        if (!dir.exists() && !dir.mkdirs()) {
            WMLog.error("CacheHelper can not create " + dir);
        }
        return new CacheHelper(dir);
    }

    private File file(String key) {
        try {
            // Encoding keeps any key as a single file name inside dir, e.g. "a/b c" becomes
            // "a%2Fb+c".
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    public String getAsString(String key) {
        File file = file(key);
        // A missing file returns null, the same as a failed read.
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from file.length(); the loop stops when it is full or at end
                // of stream, and read holds the count actually read, so a file that shrank
                // meanwhile decodes only the bytes that were there.
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return new String(bytes, 0, read, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            WMLog.error("CacheHelper read " + key + " failed: " + e.getMessage());
            return null;
        }
    }

    public Object get(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                // Returns the stored object uncast; any failure, such as a missing class or a file
                // that holds text, returns null.
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            WMLog.error("CacheHelper read " + key + " failed: " + e.getMessage());
            return null;
        }
    }

    public void put(String key, String value) {
        try {
            // Opening the stream empties any existing file first, and getBytes needs a non-null
            // value.
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write(value.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            WMLog.error("CacheHelper write " + key + " failed: " + e.getMessage());
        }
    }

    public void put(String key, Serializable value) {
        try {
            // Replaces the key's file with the serialized object; a field that can't be serialized
            // throws NotSerializableException, an IOException, which is logged.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
            try {
                out.writeObject(value);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            WMLog.error("CacheHelper write " + key + " failed: " + e.getMessage());
        }
    }
}
