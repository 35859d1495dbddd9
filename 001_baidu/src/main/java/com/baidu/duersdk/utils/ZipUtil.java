/*
 * Downloads a zip archive over HTTP into a directory and extracts archives into a directory,
 * reporting each outcome through a HandleCallBack. Two maps, keyed by URL and by zip path, mark
 * work in progress, so a second request for the same key gets onExcute instead of starting again.
 * Network and disk work run off the calling thread, and background results are posted as messages
 * to mHander, which invokes the callback and then clears the in-progress flag. The download is
 * written to a .tmp file first and the unzip extracts into a sibling tmp directory, and each is
 * moved into place only after it succeeds.
 */
package com.baidu.duersdk.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;

/**
 * 下载并解压zip文件
 *
 */
public class ZipUtil {

    /**
     * onExcute signals that the same URL or zip path is already being processed; onSuccess and
     * onFailure report how the finished operation ended.
     */
    public interface HandleCallBack {
        public void onSuccess();
        public void onFailure();
        public void onExcute();
    }

    private static ZipUtil mUtil = null;

    private String mRootPath = null;

    private final String TAG="cys";


    /**
     * A key mapped to true means a download (or, in unzipCache, an extraction) is running, while
     * false or absent means idle. Entries are set to false rather than removed when work ends.
     */
    private Map<String,Boolean>downloadCache=new HashMap<String, Boolean>();
    private Map<String,Boolean>unzipCache=new HashMap<String, Boolean>();

    /**
     * Message codes passed to mHander; each code selects which callback to run and which map to
     * reset.
     */
    private final int DOWN_ON_SUCCESS=3333;
    private final int DOWN_ON_FAILURE=3334;

    private final int UNZI_ON_SUCCESS=3335;
    private final int UNZI_ON_FAILURE=3336;


    /**
     * Carries the map key and the callback through a Message so the handler knows which entry to
     * clear.
     */
    private class HandleMSG  {
        String keyValue;
        HandleCallBack handleCallBack;
    }

    public ZipUtil(){

    }


    /**
     * static public util method used to return mUtil
     */
    public static ZipUtil getInstance(){
        // Double-checked creation under the class lock; the constructor is public, so instances
        // created directly get their own separate caches.
        if(mUtil==null){
            synchronized (ZipUtil.class){
                if(mUtil==null){
                    mUtil =  new ZipUtil();

                }
            }
        }
        return mUtil;
    }




    /**
     * This method is used to download file
     * @param context
     * @param url
     * @param filedir
     * @param zipName
     * @param md5
     * @param isCheckmd5
     * @param callBack
     */
    public void downloadFile(Context context,final String url,
                             final String filedir, final String zipName, final String md5,
                             final boolean isCheckmd5,final HandleCallBack callBack)throws Exception {

        /*
        *  如果  key为url 的值为true 表示正在下载
        */
        if(downloadCache.containsKey(url)&&downloadCache.get(url)){
            // A URL that is already downloading returns here before the argument checks, so a
            // duplicate request never reaches the IllegalArgumentException paths.
            callBack.onExcute();
            return;
        }


        // zipName only needs to contain .zip somewhere, so a name such as data.zip.bak is
        // accepted.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(zipName)
                || !zipName.contains(".zip")) {
            throw new IllegalArgumentException("参数传输非法");
        }
        if (isCheckmd5 && TextUtils.isEmpty(md5)) {
            throw new IllegalArgumentException("参数传输非法");
        }
        /**
         * .tmp  表示中间临时文件
         */
        final String tmpZip = filedir + "/" + zipName + ".tmp";
        // For filedir /data/res and zipName a.zip, the download lands in /data/res/a.zip.tmp and
        // becomes /data/res/a.zip.
        final String zip = filedir + "/" + zipName;


        AsyncHttpClient client = new AsyncHttpClient();
        // The response handler accepts only this content type; a response with any other type goes
        // to onFailure.
        final String[] allowedContentTypes = { "application/zip" };
        // 设置当前url 正在下载
        downloadCache.put(url,true);



        // The flag is set before the request starts, so every exit path below resets it: directly
        // in the empty-body and failure callbacks, or through mHander after the worker thread
        // finishes.
        client.get(url, new BinaryHttpResponseHandler(allowedContentTypes){
            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] binaryData) {

                // 将文件的写入和文件的MD5判断 放在辅助线程去操作
                if (binaryData != null && binaryData.length > 0) {
                    // File writing and MD5 hashing run on a new thread, and every outcome on that
                    // thread is reported through doSendHandler rather than by calling the callback
                    // directly.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File dir = new File(filedir);
                            if (!dir.exists()) {
                                // mkdir creates only the last directory level, so the parent of
                                // filedir has to exist already.
                                dir.mkdir();
                            }
                            // 删除已存在的临时文件
                            File file = new File(tmpZip);
                            if (file.exists())
                                file.delete();
                            try {
                                file.createNewFile();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            write(binaryData, file);
                            // 判断临时下载文件质量
                            if (file.canRead() && file.length() > 0) {
                                File realFile = new File(zip);
                                if (realFile.exists()) {
                                    // Any existing final zip is removed before the MD5 check, so a
                                    // failed check leaves neither the old archive nor the new one.
                                    realFile.delete();
                                }
                                // md5校验
                                if (isCheckmd5) {
                                    // An empty hash result is treated as failure; otherwise the
                                    // hash has to equal md5 under String.equals, so letter case
                                    // must match too.
                                    String fileMd5 = Md5Util.getFileMD5(file);
                                    if (TextUtils.isEmpty(fileMd5)) {
                                        file.delete();

                                        doSendHandler(DOWN_ON_FAILURE,url,callBack);
                                        return;
                                    }
                                    // 判断MD5是否相等
                                    if (fileMd5.equals(md5)) {
                                        AppLogger.d(TAG,"这个是可以使用的压缩包");
                                        if (file.renameTo(realFile)) {
                                            AppLogger.d(TAG, "下载成功");
                                            file.delete();

                                            doSendHandler(DOWN_ON_SUCCESS,url,callBack);

                                        } else {
                                            AppLogger.d(TAG, "重命名失败");
                                            file.delete();

                                            doSendHandler(DOWN_ON_FAILURE,url,callBack);

                                        }
                                    }else {
                                        AppLogger.d(TAG, "这个压缩包有问题");
                                        file.delete();

                                        doSendHandler(DOWN_ON_FAILURE,url,callBack);

                                    }

                                } else {
                                    if (file.renameTo(realFile)) {
                                        AppLogger.d(TAG, "下载成功");
                                        file.delete();

                                        doSendHandler(DOWN_ON_SUCCESS,url,callBack);

                                    } else {
                                        AppLogger.d(TAG, "重命名失败");
                                        file.delete();

                                        doSendHandler(DOWN_ON_FAILURE,url,callBack);

                                    }
                                }
                            } else {
                                file.delete();

                                doSendHandler(DOWN_ON_FAILURE,url,callBack);

                            }
                        }
                    }).start();
                }

                else {

                   // 设置当前url 没有下载
                    downloadCache.put(url,false);
                    // An empty or null body resets the flag here and calls onFailure on the HTTP
                    // callback's thread, without going through mHander.
                    callBack.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable throwable) {
                if (throwable != null) {
                    AppLogger.d(TAG, "error:" + throwable);
                } else {
                    AppLogger.d(TAG, "error: null ");
                }
                // The temp file is deleted only if it exists but cannot be read, and the final zip
                // only if it is unreadable or empty, so a readable zip from an earlier download
                // stays.
                File file = new File(tmpZip);
                if (file.exists() && !file.canRead()) {
                    file.delete();

                }

                File realFile = new File(zip);
                if (realFile.exists() && (!realFile.canRead() || realFile.length() <= 0)) {
                    realFile.delete();

                }

              //设置当前url 没有下载
                downloadCache.put(url,false);
                callBack.onFailure();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            // Called when request is retried
            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }
        });

    }


    /**
     * This method is used to Unzip file
     * @param context
     * @param fileDir
     * @param zipPath
     */

    public void unzip(Context context, String fileDir,final String zipPath, final HandleCallBack callBack) {

        /*
         *
         *  判断这个文件现在是否在解压
         */
        if(unzipCache.containsKey(zipPath)&&unzipCache.get(zipPath)){
            // A zip path that is already being extracted gets onExcute. The key is the zipPath
            // string, so the same archive named by a different path string is not seen as a
            // duplicate.
            callBack.onExcute();
            return;
        }

        /*
         * 先解压到tmp目录  然后再重命名到正式的名字
         */
        final String tmpUnzipDir = fileDir + "tmp/";
        // For fileDir /data/res this gives /data/restmp/ as the staging directory and /data/res/
        // as the destination. The trailing slashes matter because Unzip joins targetDir and entry
        // names by plain concatenation.
        final String relUnzipDir = fileDir + "/";
        // 设置当前zip 正在解压
        unzipCache.put(zipPath,true);

        // Extraction runs in doInBackground, and the result is delivered only through
        // doSendHandler, not through onPostExecute.
        new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    File realZipFile = new File(zipPath);
                    File unZipFileDir = new File(relUnzipDir);
                    File unZipFileTmpDir = new File(tmpUnzipDir);

                    // A missing zip reports failure and leaves both directories untouched.
                    if (!realZipFile.exists()) {
                        // zip 不存在
                        doSendHandler(UNZI_ON_FAILURE,zipPath,callBack);
                        return false;
                    }
                    try {
                        // Order matters: clear stale staging, extract, then delete the old
                        // destination and rename staging over it, so the destination is replaced
                        // only after a full extraction. The zip is deleted both on success and on
                        // IOException.
                        FileUtil.removeDirectory(unZipFileTmpDir);
                        Unzip(zipPath, tmpUnzipDir);
                        // 解压成功 替换原先目录
                        FileUtil.removeDirectory(unZipFileDir);
                        unZipFileTmpDir.renameTo(unZipFileDir);
                        realZipFile.delete();

                        doSendHandler(UNZI_ON_SUCCESS,zipPath,callBack);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // 解压失败，删除解压目录
                        FileUtil.removeDirectory(unZipFileTmpDir);
                        realZipFile.delete();
                        // handler提示失败
                        doSendHandler(UNZI_ON_FAILURE,zipPath,callBack);

                    }

                } catch (Exception e) {
                    // Other exceptions are only printed. No message is sent, so the callback is
                    // not invoked and unzipCache keeps zipPath at true.
                    e.printStackTrace();
                }
                return false;
            }
        }.execute("");
    }
    /**
     * This method is used to unzip file
     * @param zipFile
     * @param targetDir
     * @throws IOException
     */

    private void Unzip(String zipFile, String targetDir)
            throws IOException {

        int BUFFER = 4096;
        String strEntry;
        int count;
        FileInputStream fis = new FileInputStream(zipFile);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        BufferedOutputStream dest = null;
        FileOutputStream fos;
        ZipEntry entry;
        // Canonical forms resolve .. segments and symlinks. basePrefix adds a trailing separator
        // so that a sibling such as /data/restmpX does not pass the prefix test for /data/restmp.
        String basePath = new File(targetDir).getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

        while ((entry = zis.getNextEntry()) != null) {
            AppLogger.i("Unzip: ", "=" + entry);
            byte data[] = new byte[BUFFER];
            strEntry = entry.getName();
            File entryFile = new File(targetDir + strEntry);
            String entryPath = entryFile.getCanonicalPath();
            // An entry that resolves outside targetDir closes the stream and throws; unzip treats
            // this as an extraction failure and removes the staging directory.
            if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                zis.close();
                throw new IOException("Invalid zip entry: " + strEntry);
            }
            // 判断目录是否需要创建，文件就写
            if (entry.isDirectory()) {
                if (!entryFile.exists()) {
                    entryFile.mkdirs();
                }
            } else {
                if (entryFile.exists()) {
                    entryFile.delete();
                }
                // Parent directories are created for files whose directory entries come later in
                // the archive or are missing from it.
                entryFile.getParentFile().mkdirs();
                entryFile.createNewFile();
                fos = new FileOutputStream(entryFile);
                dest = new BufferedOutputStream(fos, BUFFER);
                // Reading stops at -1, which ZipInputStream returns at the end of the current
                // entry, not at the end of the whole archive.
                while ((count = zis.read(data, 0, BUFFER)) != -1) {

                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
            }

        }// end while
        zis.close();
    }

    /*
    * 通过Handler在主线程回调结果
    * */

    private void doSendHandler(int msgWhat,String keyValue,HandleCallBack callBack){

        HandleMSG handlemsg=new HandleMSG();
        handlemsg.keyValue=keyValue;
        handlemsg.handleCallBack=callBack;

        Message msg=new Message();
        msg.what=msgWhat;
        msg.obj=handlemsg;
        // A new HandleMSG is built for each call, which keeps results for different keys apart
        // when several arrive close together.
        mHander.sendMessage(msg);
    }

    /**
     * new Handler() uses the Looper of the thread that constructs this ZipUtil and throws if that
     * thread has none. Callbacks and map resets then run on that thread.
     */
    private Handler mHander=new Handler(){

        public void handleMessage(android.os.Message msg) {

            switch (msg.what){
                case DOWN_ON_SUCCESS:
                    ((HandleMSG)msg.obj).handleCallBack.onSuccess();
                    // 当前的url 共享缓存记录为false
                    downloadCache.put(((HandleMSG)msg.obj).keyValue,false);
                    break;
                case DOWN_ON_FAILURE:
                    ((HandleMSG)msg.obj).handleCallBack.onFailure();
                    // 当前的url 共享缓存记录为false
                    downloadCache.put(((HandleMSG)msg.obj).keyValue,false);
                    break;
                case UNZI_ON_SUCCESS:
                    ((HandleMSG)msg.obj).handleCallBack.onSuccess();
                    // 当前的zip 共享缓存记录为false
                    unzipCache.put(((HandleMSG)msg.obj).keyValue,false);
                    break;
                case UNZI_ON_FAILURE:
                    ((HandleMSG)msg.obj).handleCallBack.onFailure();
                    // 当前的zip 共享缓存记录为false
                    unzipCache.put(((HandleMSG)msg.obj).keyValue,false);
                    break;
            }
        };
    };


    /**
     * Writes the whole array in one call. Open and write errors are printed and swallowed, so the
     * caller can detect a failure only from the file's resulting length.
     */
    private static void write(byte[] bytes, File file) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }
        if (file == null) {
            throw new NullPointerException("file is null");
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bos);
        }
    }

    /**
     * Errors on close are ignored, and null is accepted so that finally blocks can call this
     * before the stream was opened.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {

        }
    }
}
