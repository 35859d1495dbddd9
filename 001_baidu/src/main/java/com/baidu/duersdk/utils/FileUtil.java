/*
 * Static file helpers. They read an app asset or a file path into a list of lines or into one
 * string, append text to a file, read a whole file as bytes or as UTF-8 text, and delete a
 * directory tree. The reading methods catch I/O errors and return whatever was read before the
 * error, which is an empty list or string if opening failed. The asset and file line readers also
 * log how long each read took.
 */
package com.baidu.duersdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.duersdk.utils.AppLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class FileUtil {
    final static String TAG = "FileUtil";

    /**
     * read assert resource
     *
     * @param context           {@link Context}
     * @param strAssertFileName the name of assert resource
     * @return assert resource content
     */
    public static ArrayList<String> readAssertFileToArray(Context context,
            String strAssertFileName) {
        AssetManager assetManager = context.getAssets();
        ArrayList<String> templateArrs = new ArrayList<String>();
        long t1 = System.currentTimeMillis();
        try {
            InputStream ims = assetManager.open(strAssertFileName);
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(ims));
                String line;
                // Reading stops at the first empty line as well as at the end of the stream. For
                // "a", "", "b", the result is just ["a"].
                while ((line = br.readLine()) != null && !TextUtils.isEmpty(line)) {
                    templateArrs.add(line);
                }

            } catch (IOException e) {

            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {

                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        long t2 = System.currentTimeMillis();
        AppLogger.i(TAG, "readAssertResource:" + strAssertFileName + "-time:" + (t2 - t1) + "ms");

        return  templateArrs;
    }

    /**
     * read assert resource
     *
     * @param context           {@link Context}
     * @param strAssertFileName the name of assert resource
     * @return assert resource content
     */
    public static String readAssertFileToString(Context context,
                                                String strAssertFileName) {
        AssetManager assetManager = context.getAssets();
        StringBuffer strBuffer = new StringBuffer();
        long t1 = System.currentTimeMillis();
        try {
            InputStream ims = assetManager.open(strAssertFileName);
            BufferedReader br = null;
            try {
                // InputStreamReader without a charset decodes with the platform default.
                br = new BufferedReader(new InputStreamReader(ims));
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine strips line terminators and nothing is put back, so "a\nb" comes
                    // out as "ab".
                    strBuffer.append(line);
                }

            } catch (IOException e) {

            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {

                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        long t2 = System.currentTimeMillis();
        AppLogger.i(TAG, "readAssertResource:" + strAssertFileName + "-time:" + (t2 - t1) + "ms");

        return strBuffer.toString();
    }

    /**
     * read sdcard file
     *
     * @param context   {@link Context}
     * @param fileName the name of file
     * @return file content
     */
    public static ArrayList<String> readSdcardFileToArray(Context context,
                                                   String fileName) {
        ArrayList<String> templateArrs = new ArrayList<String>();
        long t1 = System.currentTimeMillis();
        try {
            File file = new File(fileName);
            // A missing or unreadable file throws FileNotFoundException here; the outer catch
            // handles it, and an empty list is returned.
            FileReader fileReader = new FileReader(file);
            BufferedReader br = null;
            try {
                br = new BufferedReader(fileReader);
                String line;
                // Unlike the asset reader, blank lines are kept and reading continues to the end
                // of the file.
                while ((line = br.readLine()) != null) {
                    templateArrs.add(line);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {

                    }
                }
            }

            

        } catch (IOException e) {
            e.printStackTrace();
        }

        long t2 = System.currentTimeMillis();
        Log.i(TAG, "readSdcardFileToArray:" + fileName + "-time:" + (t2 - t1) + "ms");

        return templateArrs;
    }

    public static void appendStrToFile(String file, String conent) {

        // A null path or null text makes the call do nothing.
        if (file == null || conent == null)
            return;

        File newfile = new File(file);  
        // The parent directory, so "/sdcard/log/a.txt" gives "/sdcard/log".
        File newFileDir = newfile.getAbsoluteFile().getParentFile();
        
        // mkdirs' result is not checked; if the directory still cannot be made, opening the stream
        // fails and is caught below.
        if (!newFileDir.exists())
        {
            newFileDir.mkdirs();
        }

        BufferedWriter out = null;
        try {
            // The true flag opens the file in append mode. The text is written as given, with no
            // newline added, in the platform default charset.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            out.write(conent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // Closing flushes the BufferedWriter; if close is skipped, buffered text may
                    // never reach the file.
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The whole file as utf-8 text, or "" when it cannot be read.
     */
    public static String getFileOutputString(String path) {
        byte[] bytes = File2byte(path);
        // Decodes as UTF-8 whatever the platform default is, and maps any read failure to "".
        return bytes == null ? "" : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * The bytes of the file, or null when it cannot be read.
     */
    public static byte[] File2byte(String path) {
        try {
            // Loads the whole file into memory at once. Any exception, including a missing file,
            // leads to null.
            return java.nio.file.Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes the directory with everything in it; a missing directory is left alone.
     */
    public static void removeDirectory(File dir) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion at
        // the leaves.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are removed first because File.delete fails on a directory that is not
                // empty.
                removeDirectory(child);
            }
        }
        if (dir != null && dir.exists()) {
            // The result of delete is ignored; if a child could not be removed, this directory's
            // delete fails too and it stays on disk.
            dir.delete();
        }
    }
}
