/*
 * Reads the pixel width and height of the image behind a content or file Uri, and resolves a
 * filesystem path for it. The constructor checks its arguments, picks a path lookup by Uri scheme,
 * then decodes only the image bounds through the ContentResolver, so every getter returns a value
 * fixed at construction.
 */
package com.baidu.duersdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取Uri对应图片的尺寸与方向
 * 
 */
public class UriImage {

    private static final String TAG = UriImage.class.getSimpleName();

    private static final boolean DEBUG = false;

    private Uri mUri;

    private Context mContext;

    private int mWidth;
    private int mHeight;
    private int mOrientatoin;

    private String mPath;

    /**
     * 用于获取Uri对应的Image信息
     * 
     * @param context
     * @param uri
     */
    public UriImage(Context context, Uri uri) {
        // A null context or uri fails fast, before any field is set.
        if (context == null || uri == null) {
            throw new IllegalArgumentException();
        }
        mContext = context;
        mUri = uri;
        String scheme = mUri.getScheme();
        // Only content and file schemes produce a path; any other scheme leaves mPath null, though
        // the bounds are still decoded from the Uri.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            initFromContentUri(mContext, mUri);
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            initFromFile(mContext, mUri);
        }
        decodeBoundsInfo();
        decodeImageDegree(mPath);
    }

    /**
     * Both branches store 0, so getOrientation returns 0 for every image.
     */
    private void decodeImageDegree(String pathName) {
        if (pathName == null) {
            mOrientatoin = 0;
            return;
        }
        mOrientatoin = 0;
    }

    private void decodeBoundsInfo() {
        InputStream input = null;
        try {
            input = mContext.getContentResolver().openInputStream(mUri);
            BitmapFactory.Options bitmapOpts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, no pixel memory is allocated and only outWidth and
            // outHeight are filled; BitmapFactory sets them to -1 when the stream cannot be
            // decoded.
            bitmapOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, bitmapOpts);
            mWidth = bitmapOpts.outWidth;
            mHeight = bitmapOpts.outHeight;
        } catch (FileNotFoundException exception) {
            // 文件不存在时宽高保持不变
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initFromFile(Context context, Uri uri) {
        mPath = uri.getPath();
    }

    private void initFromContentUri(Context context, Uri uri) {
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c == null) {
            mPath = null;
        } else {
            try {
                // A path is taken only when the query yields exactly one row. A cursor without the
                // DATA column makes getColumnIndexOrThrow throw IllegalArgumentException, which is
                // caught here and also yields null.
                if (c.getCount() != 1 || !c.moveToFirst()) {
                    mPath = null;
                } else {
                    mPath = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (IllegalArgumentException e) {
                mPath = null;
            } finally {
                c.close();
            }
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getOrientation() {
        return mOrientatoin;
    }

    public Uri getUri() {
        return mUri;
    }

}
