package com.talrovo.picture_editor;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns a picked or written image's Uri into a File, and has the media scanner pick up the
 * pictures in Global's output folder so they show in the gallery.
 */
public class FileUtils {

    /**
     * A file:// Uri names the file itself. A content:// Uri is looked up in the media store's data
     * column; null is returned when the store has no row for it.
     */
    public static File getFile(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                return cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
            } finally {
                cursor.close();
            }
        }
        return new File(uri.getPath());
    }

    public static void refreshGallery(Context context) {
        Global mGlobal = (Global) context.getApplicationContext();
        File[] files = new File(mGlobal.getFilePath()).listFiles();
        if (files == null) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
