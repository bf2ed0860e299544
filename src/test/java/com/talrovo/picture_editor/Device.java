package com.talrovo.picture_editor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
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
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Answers the permission dialog that the ask Intent opened: granted. */
    static void grant(Activity activity, Intent ask) {
        grantStorage();
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The activity as the system makes it again while another app is in front: from its saved state. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreated(T activity) {
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(activity, state);
        return Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state).get();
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
        for (int i = 0; !condition.call(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the activity to start the given screen, passing over the Intents it started before. */
    static Intent started(Activity activity, Class<? extends Activity> screen) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** From the launcher, with the permission granted, picks a photo in the gallery: Editors_Pips. */
    static Editors_Pips pickedPhoto() throws Exception {
        grantStorage();
        Activity main = launch();
        main.findViewById(R.id.galery).performClick();
        File photo = photo(new File(app().getFilePath(), "picked.png"), 300, 200);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return Robolectric.buildActivity(Editors_Pips.class, started(main, Editors_Pips.class)).setup().get();
    }

    /** Opens the PIP screen from Editors_Pips with a picked photo. */
    static SelectedImageActivityNew pipScreen() throws Exception {
        Editors_Pips pips = pickedPhoto();
        pips.findViewById(R.id.pip).performClick();
        return Robolectric.buildActivity(SelectedImageActivityNew.class, started(pips, SelectedImageActivityNew.class)).setup().get();
    }

    /**
     * The media store: a scanned or added file gets a content:// Uri, which its query maps back to
     * the file's path in the data column.
     */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<String> files = new ArrayList<>();

        static Uri add(File file) {
            files.add(file.getAbsolutePath());
            return Uri.parse("content://media/external/images/media/" + (files.size() - 1));
        }

        static File file(Uri uri) {
            return new File(files.get(Integer.parseInt(uri.getLastPathSegment())));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{file(uri).getPath()});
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
