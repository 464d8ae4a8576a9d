/*
 * Keeps one file per key under the app's files directory; text and serialized objects share the
 * same file name, so using both kinds with one key overwrites the other, and failed writes are
 * printed and ignored while failed reads return null.
 */
package com.quareto.sociax.t4.android.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * 页面数据的本地缓存：每个 key 一个文件，在应用自己的存储里。save/read 存取文字，
 * saveObject/readObject 存取序列化的对象。
 */
public class CacheHelper {

    private static File file(Context context, String key) {
        // Key home maps to <filesDir>/cache_home; a key containing a slash points into a
        // subdirectory.
        return new File(context.getFilesDir(), "cache_" + key);
    }

    public static boolean exists(Context context, String key) {
        return file(context, key).isFile();
    }

    /** 存文字 */
    public static void save(Context context, String data, String key) {
        // FileOutputStream truncates an existing file, so each save replaces the old text.
        try (FileOutputStream out = new FileOutputStream(file(context, key))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 读文字；读不到时 null */
    public static Object read(Context context, String key) {
        try (FileInputStream in = new FileInputStream(file(context, key))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4 KB at a time until read returns -1 at end of file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, an IOException, so it also yields null.
            return null;
        }
    }

    /** 存对象 */
    public static void saveObject(Context context, Serializable object, String key) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, key)))) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 读对象；读不到时 null */
    public static Object readObject(Context context, String key) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(context, key)))) {
            // Reading a file written by save fails the stream header check and returns null, as
            // does a class no longer on the classpath.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
