/*
 * Each getInstance call builds a new object bound to <cacheDir>/weibo_ plus the lowercased
 * DataType name; deleteWeibo reads the whole serialized list, removes one entry and writes it
 * back.
 */
package com.quareto.sociax.t4.android.db;

import android.content.Context;

import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.bean.ListData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地保存的分享列表，每个 DataType 一个文件（序列化的 ListData<ModelWeibo>）
 */
public class WeiboCache {

    private final File file;

    private WeiboCache(File file) {
        this.file = file;
    }

    public static WeiboCache getInstance(Context context, ListData.DataType type) {
        return new WeiboCache(new File(context.getCacheDir(), "weibo_" + type.name().toLowerCase()));
    }

    /** 从保存的列表里去掉这条分享 */
    @SuppressWarnings("unchecked")
    public synchronized void deleteWeibo(ModelWeibo weibo) {
        // No saved list means nothing to remove.
        if (!file.exists()) {
            return;
        }
        try {
            ListData<ModelWeibo> list;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                list = (ListData<ModelWeibo>) in.readObject();
            }
            // The file is rewritten only when ListData.remove reports a match.
            if (list.remove(weibo)) {
                try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                    out.writeObject(list);
                }
            }
        } catch (Exception e) {
            // Any failure, including a bad cast or a write error, deletes the file, so the saved
            // list is dropped rather than left in an unknown state.
            file.delete();
        }
    }
}
