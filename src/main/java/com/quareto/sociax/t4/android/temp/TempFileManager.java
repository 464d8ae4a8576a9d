/*
 * Keeps a list of file paths that starts as a copy of the paths given to the constructor and grows
 * through addPath.
 */
package com.quareto.sociax.t4.android.temp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记下一个页面用过的图片文件路径
 */
public class TempFileManager {

    private final List<String> paths = new ArrayList<>();

    /** @param paths 已有的路径, null = 没有 */
    public TempFileManager(Context context, List<String> paths) {
        if (paths != null) {
            // The elements are copied into this object's own list, so later changes to the
            // caller's list do not affect it.
            this.paths.addAll(paths);
        }
    }

    public void addPath(String path) {
        paths.add(path);
    }
}
