/*
 * Starts MainActivity as the launcher would and follows each of its two sources, camera and
 * gallery, to the start of Editors_Pips, checking what Global then holds. Device stands in for the
 * camera, the gallery, the permission dialog and the media store, and each test writes the picture
 * itself before delivering the result. Other cases cover a missing storage permission, a cancelled
 * pick, a result that reaches a recreated screen, and the subsampled decode of a large photo.
 */
package com.talrovo.picture_editor;

import static com.talrovo.picture_editor.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsMainActivityWithOutputFolderAndChoices() throws Exception {
        Activity main = Device.launch();
        assertTrue(main instanceof MainActivity);
        assertTrue(new File(app().getFilePath()).isDirectory());
        assertTrue(app().getFilePath().endsWith("/Picture Editor"));
        assertEquals("Camera", ((Button) main.findViewById(R.id.camera)).getText().toString());
        assertEquals("Gallery", ((Button) main.findViewById(R.id.galery)).getText().toString());
    }

    @Test
    public void cameraPhotoIsCompressedStoredAndOpensEditorsPips() throws Exception {
        Device.grantStorage();
        Activity main = Device.launch();
        main.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The platform hands the camera the media store's Uri for the file.
        File output = Device.MediaStoreProvider.file(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera must be told to write a file named by digits plus .png inside the output
        // folder.
        assertTrue(output.getName().matches("\\d+\\.png"));
        assertEquals(app().getFilePath(), output.getParent());

        // Written before the result, because the activity reads this file when RESULT_OK arrives.
        Device.photo(output, 300, 200);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);

        Device.started(main, Editors_Pips.class);
        assertTrue(main.isFinishing());
        assertEquals(output.getAbsolutePath(), app().getSelectedImage());
        // A 300 by 200 photo gives a 300-wide bitmap in Global, but the copy in the output folder
        // under the name getmImagename returns is 600 by 600.
        assertEquals(300, app().getImage().getWidth());
        BitmapFactory.Options copy = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating the pixels.
        copy.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(app().getFilePath(), app().getmImagename()).getPath(), copy);
        assertEquals(600, copy.outWidth);
        assertEquals(600, copy.outHeight);
    }

    @Test
    public void aCameraPhotoArrivesAfterTheScreenWasRecreated() throws Exception {
        Device.grantStorage();
        Activity main = Device.launch();
        main.findViewById(R.id.camera).performClick();
        Intent shot = shadowOf(main).getNextStartedActivityForResult().intent;
        File output = Device.photo(Device.MediaStoreProvider.file(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 300, 200);
        // The screen is rebuilt from saved state between the shot and the result; the new instance
        // must still select the file the old one handed the camera.
        Activity again = Device.recreated(main);
        shadowOf(again).receiveResult(shot, Activity.RESULT_OK, null);
        Device.started(again, Editors_Pips.class);
        assertEquals(output.getAbsolutePath(), app().getSelectedImage());
    }

    @Test
    public void aLargePhotoIsDecodedSubsampledForItsCopy() throws Exception {
        File photo = Device.photo(new File(app().getFilePath(), "large.png"), 1600, 1200);
        Bitmap decoded = MainActivity.getImageBitmap(photo.getPath());
        // 1600 by 1200 comes back as 800 by 600: each side halved, the aspect ratio kept.
        assertEquals(800, decoded.getWidth());
        assertEquals(600, decoded.getHeight());
    }

    @Test
    public void withoutPermissionEachChoiceAsksAndAGrantOpensIt() throws Exception {
        // No grantStorage here, so each click must first open the permission request.
        Activity main = Device.launch();
        main.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, ask.requestCode);
        // While that request is pending, the camera must not have been started as well.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        Device.grant(main, ask.intent);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // The earlier grant holds for the whole application, so it is revoked to make the gallery
        // ask again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.galery).performClick();
        ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, ask.requestCode);
        Device.grant(main, ask.intent);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // The gallery goes through a chooser, and the ACTION_PICK Intent sits in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void galleryContentUriIsResolvedByTheMediaStoreAndOpensEditorsPips() throws Exception {
        Device.grantStorage();
        Activity main = Device.launch();
        main.findViewById(R.id.galery).performClick();
        File photo = Device.photo(new File(app().getFilePath(), "gallery.png"), 300, 200);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Device.MediaStoreProvider.add(photo)));

        Device.started(main, Editors_Pips.class);
        assertEquals(photo.getAbsolutePath(), app().getSelectedImage());
        assertNotNull(app().getImage());
    }

    @Test
    public void galleryFileUriOpensEditorsPipsAndACancelChangesNothing() throws Exception {
        Device.grantStorage();
        Activity main = Device.launch();
        main.findViewById(R.id.galery).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // One queued Intent is passed over; after it none may follow, so the cancel opened no
        // other screen.
        shadowOf(main).getNextStartedActivity();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", app().getSelectedImage());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.galery).performClick();
        File photo = Device.photo(new File(app().getFilePath(), "file.png"), 300, 200);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Device.started(main, Editors_Pips.class);
        assertEquals(photo.getAbsolutePath(), app().getSelectedImage());
    }
}
