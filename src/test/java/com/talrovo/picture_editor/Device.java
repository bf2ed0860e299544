package com.talrovo.picture_editor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Plays the device's part in the tests: the launcher, the permission dialog, the camera and the
 * gallery (their result), the media store (a content provider), and a looper that Glide's
 * background loads post back to.
 */
public class Device {

    static Global app() {
        return (Global) RuntimeEnvironment.getApplication();
    }

    /** Starts the activity the launcher would, from the package's launch Intent. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Writes a checkerboard picture, so that a blur changes it, as the camera or editor would. */
    static File photo(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, (x / 4 + y / 4) % 2 == 0 ? 0xFFFF0000 : 0xFF0000FF);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Idles the main looper until the condition holds, for Glide's loads; fails after 10 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    static Intent nextStarted(Activity activity) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** From the launcher, with the permission granted, picks a photo in the gallery: Editors_Pips. */
    static Editors_Pips pickedPhoto() throws Exception {
        grantStorage();
        Activity main = launch();
        main.findViewById(R.id.galery).performClick();
        File photo = photo(new File(app().getFilePath(), "picked.png"), 300, 200);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return Robolectric.buildActivity(Editors_Pips.class, nextStarted(main)).setup().get();
    }

    /** Opens the PIP screen from Editors_Pips with a picked photo. */
    static SelectedImageActivityNew pipScreen() throws Exception {
        Editors_Pips pips = pickedPhoto();
        pips.findViewById(R.id.pip).performClick();
        return Robolectric.buildActivity(SelectedImageActivityNew.class, nextStarted(pips)).setup().get();
    }

    /** The media store: maps content://media/... Uris, by their last segment, to a file's path. */
    public static class MediaStoreProvider extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
