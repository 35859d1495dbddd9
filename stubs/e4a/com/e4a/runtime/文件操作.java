// Stand-in for the E4A runtime (com.e4a.runtime): files (文件操作); paths under /sdcard/ mean the external storage.
package com.e4a.runtime;

import android.os.Environment;

import com.e4a.runtime.android.mainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class 文件操作 {
    private static final String SDCARD = "/sdcard/";

    private 文件操作() {
    }

    static File resolve(String path) {
        if (path.startsWith(SDCARD)) {
            return new File(Environment.getExternalStorageDirectory(), path.substring(SDCARD.length()));
        }
        return new File(path);
    }

    /** 文件是否存在 */
    public static boolean 文件是否存在(String path) {
        return resolve(path).exists();
    }

    /** 创建目录: creates the folder and its parents. */
    public static boolean 创建目录(String path) {
        return resolve(path).mkdirs();
    }

    /** 写出资源文件: copies an asset to a file; false, and no partial file left, when that fails. */
    public static boolean 写出资源文件(String asset, String path) {
        File target = resolve(path);
        try (InputStream in = mainActivity.getContext().getAssets().open(asset);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            target.delete();
            return false;
        }
    }
}
