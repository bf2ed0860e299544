/*
 * Presses Done on the PIP screen, opens FinalImage with the Intent that screen started, and checks
 * that the picture it shows matches the file named by the imageUri extra, by width and by one
 * pixel.
 */
package com.talrovo.picture_editor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinalImageTest {

    @Test
    public void showsTheSavedComposition() throws Exception {
        SelectedImageActivityNew pip = Device.pipScreen();
        SelectedImageActivityNewTest.click(pip, "Done");
        FinalImage done = Robolectric.buildActivity(FinalImage.class, Device.started(pip, FinalImage.class)).setup().get();
        Bitmap saved = BitmapFactory.decodeFile(done.getIntent().getStringExtra("imageUri"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) done.findViewById(R.id.final_image)).getDrawable()).getBitmap();
        assertEquals(saved.getWidth(), shown.getWidth());
        // Reading pixel (150, 150) needs the saved composition to be at least 151 pixels on each
        // side.
        assertEquals(saved.getPixel(150, 150), shown.getPixel(150, 150));
    }
}
