/*
 * Drives the Editors_Pips screen from a photo picked in the gallery through Device.pickedPhoto,
 * and checks the state in Global that each step leaves. The editor request is followed from its
 * Intent to the result: the test writes the picture the editor would, then delivers the result and
 * waits for the screen to finish. One case delivers the result to a screen rebuilt from saved
 * state, and one cancels, which must leave the selected path and bitmap as they were.
 */
package com.talrovo.picture_editor;

import static com.talrovo.picture_editor.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorsPipsTest {

    @Test
    public void showsThePickedPhotoAndBackReturnsToMain() throws Exception {
        Editors_Pips pips = Device.pickedPhoto();
        // assertSame checks identity, so the back view must show the very bitmap Global holds, not
        // a decoded copy.
        assertSame(app().getImage(), ((BitmapDrawable) ((ImageView) pips.findViewById(R.id.back)).getDrawable()).getBitmap());
        pips.onBackPressed();
        assertTrue(pips.isFinishing());
        // Back must also start MainActivity; started fails after about 10 s if it never does.
        Device.started(pips, MainActivity.class);
    }

    @Test
    public void theEditedPictureBecomesTheSelectedImage() throws Exception {
        Editors_Pips pips = Device.pickedPhoto();
        String picked = app().getSelectedImage();
        pips.findViewById(R.id.editor).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(pips).getNextStartedActivityForResult();
        assertEquals(1, edit.requestCode);
        // The editor gets the selected path parsed as a Uri and is told to write a PNG named image
        // plus digits into the output folder.
        assertEquals(Uri.parse(picked), edit.intent.getData());
        File output = new File(((Uri) edit.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(app().getFilePath(), output.getParent());
        assertTrue(output.getName().matches("image\\d+\\.png"));
        assertEquals(MegaPixels.Mp5, edit.intent.getSerializableExtra(AviaryIntent.EXTRA_OUTPUT_SIZE));
        assertEquals(90, edit.intent.getIntExtra(AviaryIntent.EXTRA_OUTPUT_QUALITY, 0));
        assertFalse(pips.isFinishing());

        // The file is written before the result arrives, because the screen reads it on RESULT_OK;
        // its width of 120 lets the check below tell the new picture from the 300-wide one.
        Device.photo(output, 120, 80);
        shadowOf(pips).receiveResult(edit.intent, Activity.RESULT_OK, null);
        // The result ends in finish only after a background load, so the looper is idled until
        // then.
        Device.await(pips::isFinishing);
        assertEquals(output.getAbsolutePath(), app().getSelectedImage());
        assertEquals(120, app().getImage().getWidth());
        assertEquals("Photo Saved In Gallery Successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output.getAbsolutePath()));
    }

    @Test
    public void anEditArrivesAfterTheScreenWasRecreated() throws Exception {
        Editors_Pips pips = Device.pickedPhoto();
        pips.findViewById(R.id.editor).performClick();
        Intent edit = shadowOf(pips).getNextStartedActivityForResult().intent;
        File output = Device.photo(new File(((Uri) edit.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 120, 80);
        // The result goes to an instance rebuilt from saved state, which never handled the click,
        // yet it must still select the editor's output file.
        Editors_Pips again = Device.recreated(pips);
        shadowOf(again).receiveResult(edit, Activity.RESULT_OK, null);
        Device.await(again::isFinishing);
        assertEquals(output.getAbsolutePath(), app().getSelectedImage());
    }

    @Test
    public void aCancelledEditChangesNothing() throws Exception {
        Editors_Pips pips = Device.pickedPhoto();
        String picked = app().getSelectedImage();
        Bitmap image = app().getImage();
        pips.findViewById(R.id.editor).performClick();
        shadowOf(pips).receiveResult(shadowOf(pips).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(picked, app().getSelectedImage());
        // A cancel must not even reload the bitmap: the same instance is still held.
        assertSame(image, app().getImage());
        assertFalse(pips.isFinishing());
    }
}
