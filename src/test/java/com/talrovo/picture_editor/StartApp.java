package com.talrovo.picture_editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on its host, Robolectric, as the launcher does, and writes the screen to
 * target/start.png. Outside the default test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = Device.launch();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File folder = new File(((Global) activity.getApplication()).getFilePath());
        System.out.println(activity.getClass().getSimpleName() + " started; its screen: " + file);
        System.out.println("Output folder " + folder + (folder.isDirectory() ? " made" : " missing"));
    }
}
