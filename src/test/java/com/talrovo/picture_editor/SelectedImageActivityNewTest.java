/*
 * Exercises the PIP screen, SelectedImageActivityNew, reached through Device.pipScreen with a 300
 * by 200 checkerboard photo. Small helpers read the bitmap an ImageView shows, compare the frame
 * background with a drawable, click controls by their visible word and build multi-pointer touch
 * events. The tests cover the blurred, masked background and frame of each style, drag and pinch
 * on the movable photo, the resize rule, the add dialog's camera and gallery paths, and the Save,
 * Done and Share controls.
 */
package com.talrovo.picture_editor;

import static com.talrovo.picture_editor.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.commit451.nativestackblur.NativeStackBlur;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SelectedImageActivityNewTest {

    static Bitmap shown(Activity activity, int id) {
        // The casts assume an ImageView holding a BitmapDrawable; anything else throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    static void assertFrame(Activity activity, int frame) {
        Bitmap expected = BitmapFactory.decodeResource(activity.getResources(), frame);
        // sameAs compares size, config and pixels, so the frame must be exactly the decoded
        // drawable.
        assertTrue(((BitmapDrawable) activity.findViewById(R.id.mFrameIv).getBackground()).getBitmap().sameAs(expected));
    }

    /** Clicks the control that shows the word, as a user would. */
    static void click(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match; a word that no control shows makes get(0) throw.
        found.get(0).performClick();
    }

    static Bitmap decode(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Test
    public void opensWithTheBlurredPhotoCutByMaskM2AndFrameF2() throws Exception {
        SelectedImageActivityNew pip = Device.pipScreen();
        Bitmap result = shown(pip, R.id.imageview_id);
        // The result is 200 wide, its centre is fully transparent where mask M2 cuts it, and the
        // corner at (10, 10) equals the resized photo blurred at 25.
        assertEquals(200, result.getWidth());
        assertEquals(0, Color.alpha(result.getPixel(100, 100)));
        Bitmap sharp = pip.getResizedBitmap(app().getImage(), 200, 200);
        assertEquals(NativeStackBlur.process(sharp, 25).getPixel(10, 10), result.getPixel(10, 10));
        // The checkerboard makes the blur visible: the corner must differ from the sharp pixel.
        assertNotEquals(sharp.getPixel(10, 10), result.getPixel(10, 10));
        assertFrame(pip, R.drawable.f2);
        // The movable photo shows the picked image at its own width of 300.
        assertEquals(300, shown(pip, R.id.iv_mov).getWidth());
    }

    @Test
    public void eachStyleRedrawsWithItsMaskAndFrame() throws Exception {
        SelectedImageActivityNew pip = Device.pipScreen();
        // Each style swaps frame and mask: img5 gives f9 with a transparent pixel at (28, 100);
        // img13 gives f18, transparent at (40, 40) while (28, 100) turns opaque again.
        pip.findViewById(R.id.img5).performClick();
        assertFrame(pip, R.drawable.f9);
        assertEquals(0, Color.alpha(shown(pip, R.id.imageview_id).getPixel(28, 100)));
        pip.findViewById(R.id.img13).performClick();
        assertFrame(pip, R.drawable.f18);
        assertEquals(0, Color.alpha(shown(pip, R.id.imageview_id).getPixel(40, 40)));
        assertEquals(255, Color.alpha(shown(pip, R.id.imageview_id).getPixel(28, 100)));
    }

    static MotionEvent touch(int action, float... xy) {
        // Coordinates come in x, y pairs, one pair per pointer, with ids 0, 1 and so on; an odd
        // trailing value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void oneFingerDragsThePhotoAndTwoFingersScaleIt() throws Exception {
        View photo = Device.pipScreen().findViewById(R.id.iv_mov);
        // Down at (50, 50) and a move to (80, 90) must translate the photo by (30, 40).
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 90));
        assertEquals(30, photo.getTranslationX(), 0.01);
        assertEquals(40, photo.getTranslationY(), 0.01);

        // The pointer index in the action's upper bits marks the second finger, index 1, as the
        // one going down.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 90, 130, 90));
        // The fingers start 50 apart and move to 100 apart, so the scale goes from 1 to 1 × 100 /
        // 50 = 2, while this two-finger move leaves the translation at 30.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 90, 180, 90));
        assertEquals(2, photo.getScaleX(), 0.01);
        assertEquals(2, photo.getScaleY(), 0.01);
        assertEquals(30, photo.getTranslationX(), 0.01);
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        SelectedImageActivityNew pip = Device.pipScreen();
        click(pip, "Back");
        assertTrue(pip.isFinishing());
    }

    @Test
    public void resizingKeepsTheAspectRatioByWidthForPortraitAndByHeightOtherwise() throws Exception {
        SelectedImageActivityNew pip = Device.pipScreen();
        // Both sources have a 1:2 ratio: the taller one takes the last argument, 50, as its width
        // and gets height 100; the wider one takes the middle argument, 40, as its height and gets
        // width 80.
        Bitmap portrait = pip.getResizedBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888), 40, 50);
        assertEquals(50, portrait.getWidth());
        assertEquals(100, portrait.getHeight());
        Bitmap landscape = pip.getResizedBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 40, 50);
        assertEquals(80, landscape.getWidth());
        assertEquals(40, landscape.getHeight());
    }

    @Test
    public void aNewCameraPhotoIsTurnedByItsExifAndReopensTheScreen() throws Exception {
        SelectedImageActivityNew pip = Device.pipScreen();
        pip.findViewById(R.id.add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.camera).performClick();
        // Picking an option dismisses the dialog before the camera result arrives.
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult shot = shadowOf(pip).getNextStartedActivityForResult();
        assertEquals(6, shot.requestCode);
        File output = Device.MediaStoreProvider.file(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // CustomDialogClass.mFile must be the very file the camera was told to write, since the
        // result handling reads it for code 6.
        assertEquals(CustomDialogClass.mFile.getAbsoluteFile(), output);

        Device.photo(output, 300, 200);
        ExifInterface exif = new ExifInterface(output.getPath());
        // An EXIF orientation of 90 degrees on a 300 by 200 photo must make Global's bitmap 200
        // wide and 300 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(pip).receiveResult(shot.intent, Activity.RESULT_OK, null);

        // Handling the photo starts this screen again and finishes the old instance.
        Device.started(pip, SelectedImageActivityNew.class);
        assertTrue(pip.isFinishing());
        assertEquals(output.getAbsolutePath(), app().getSelectedImage());
        assertEquals(200, app().getImage().getWidth());
        assertEquals(300, app().getImage().getHeight());
        Bitmap copy = decode(new File(app().getFilePath(), app().getmImagename()));
        assertEquals(600, copy.getWidth());
        assertEquals(600, copy.getHeight());
    }

    @Test
    public void aGalleryPhotoReopensTheScreenAndCloseDismisses() throws Exception {
        SelectedImageActivityNew pip = Device.pipScreen();
        pip.findViewById(R.id.add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(pip).getNextStartedActivityForResult();
        assertEquals(5, pick.requestCode);
        File photo = Device.photo(new File(app().getFilePath(), "new.png"), 100, 150);
        shadowOf(pip).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Device.started(pip, SelectedImageActivityNew.class);
        assertEquals(photo.getAbsolutePath(), app().getSelectedImage());
        assertEquals(100, app().getImage().getWidth());

        pip.findViewById(R.id.add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Close matches neither branch of the dialog's onClick, so it only dismisses.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void saveEditsThePhotoAndTheEditedOneIsShown() throws Exception {
        SelectedImageActivityNew pip = Device.pipScreen();
        String picked = app().getSelectedImage();
        click(pip, "Save");
        ShadowActivity.IntentForResult edit = shadowOf(pip).getNextStartedActivityForResult();
        assertEquals(1, edit.requestCode);
        // Save opens the editor with request code 1 on the selected path, as Editors_Pips does.
        assertEquals(Uri.parse(picked), edit.intent.getData());
        File output = new File(((Uri) edit.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());

        Bitmap edited = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        // A single colour, so the blurred background still reads exactly green at (10, 10).
        edited.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(output)) {
            edited.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result reaches an instance rebuilt from saved state; the test then idles the looper
        // until the movable photo shows the 120-wide edit.
        SelectedImageActivityNew again = Device.recreated(pip);
        shadowOf(again).receiveResult(edit.intent, Activity.RESULT_OK, null);
        Device.await(() -> shown(again, R.id.iv_mov).getWidth() == 120);
        assertEquals(output.getAbsolutePath(), app().getSelectedImage());
        assertEquals(Color.GREEN, shown(again, R.id.imageview_id).getPixel(10, 10));
    }

    @Test
    public void doneSavesTheCompositionAndOpensFinalImage() throws Exception {
        SelectedImageActivityNew pip = Device.pipScreen();
        View composition = pip.findViewById(R.id.rl);
        click(pip, "Done");
        File saved = new File(app().getFilePath(), app().getmImagename());
        Bitmap picture = decode(saved);
        // The saved picture must have the size of the rl layout, the composition as laid out.
        assertEquals(composition.getWidth(), picture.getWidth());
        assertEquals(composition.getHeight(), picture.getHeight());
        // FinalImage receives the saved file's absolute path in imageUri, and this screen
        // finishes.
        assertEquals(saved.getAbsolutePath(), Device.started(pip, FinalImage.class).getStringExtra("imageUri"));
        assertTrue(pip.isFinishing());
    }

    @Test
    public void shareSavesTheCompositionAndOffersIt() throws Exception {
        SelectedImageActivityNew pip = Device.pipScreen();
        click(pip, "Share");
        Intent chooser = shadowOf(pip).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share image using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File saved = new File(app().getFilePath(), app().getmImagename());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(saved.length() > 0);
    }
}
