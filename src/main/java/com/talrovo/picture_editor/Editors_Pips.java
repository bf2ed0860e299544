/*
 * Shows Global's current bitmap as a backdrop and offers two actions. One opens
 * SelectedImageActivityNew. The other sends the selected image path to an Aviary image editor,
 * which writes a new timestamped PNG into the app folder. On RESULT_OK, onActivityResult makes
 * that output the selected image and has Glide load it as a bitmap for a 512 by 512 target. It
 * stores that bitmap in Global, then either opens SelectedImageActivityNew or shows a toast and
 * finishes, depending on check. mFile and check are saved and restored so the result can still be
 * handled after a recreation.
 */
package com.talrovo.picture_editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class Editors_Pips extends Activity {

    ImageView pip,editor,back;
    Global mGlobal;
    /**
     * Set to 10 when the editor is launched; the Glide callback in onActivityResult reads it to
     * choose between finishing with a toast and opening SelectedImageActivityNew.
     */
    int check = 0;
    /**
     * Output file of the latest editor launch; its name comes from the clock, so each edit
     * produces a new PNG instead of replacing the source image.
     */
    File mFile;
    LinearLayout line;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The editor's output file and check outlive a recreation while the editor is in front.
        if (savedInstanceState != null) {
            mFile = (File) savedInstanceState.getSerializable("mFile");
            check = savedInstanceState.getInt("check");
        }
        setContentView(R.layout.editor_pips);

        editor = findViewById(R.id.editor);
        pip = findViewById(R.id.pip);
        back = findViewById(R.id.back);
        mGlobal = (Global) getApplication();
        // Global.getImage holds the bitmap MainActivity stored before starting this screen, so the
        // backdrop is the captured or picked photo.
        Drawable d = new BitmapDrawable(getResources(), mGlobal.getImage());
        back.setImageDrawable(d);

        pip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Editors_Pips.this, SelectedImageActivityNew.class);
                startActivity(i);
            }
        });

        editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Global.getSelectedImage holds the path stored by MainActivity or by an earlier
                // edit here, parsed as is into the editor's input Uri.
                Uri imageUri = Uri.parse(mGlobal.getSelectedImage());
                Calendar cal = Calendar.getInstance();
                // A clock value of 12345 gives image12345.png inside the folder from
                // Global.getFilePath.
                String path = mGlobal.getFilePath() + "/" + "image" + cal.getTimeInMillis() + ".png";
                mFile = new File(path);
                FileUtils.refreshGallery(Editors_Pips.this);
                Intent imageEditorIntent = new AviaryIntent.Builder(Editors_Pips.this)
                        .setData(imageUri)
                        .withOutput(Uri.parse("file://" + mFile.getAbsolutePath()))
                        .withOutputSize(MegaPixels.Mp5)
                        .withOutputQuality(90)
                        .build();

                startActivityForResult(imageEditorIntent, 1);
                // Setting it right after the launch is in time, because onActivityResult runs
                // later on the main thread.
                check = 10;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those onCreate reads back; File is Serializable, so it fits in the Bundle as
        // is.
        outState.putSerializable("mFile", mFile);
        outState.putInt("check", check);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit leaves Global's path and bitmap as they were and keeps this screen
        // open.
        if (resultCode == RESULT_OK) {
            Intent i=new Intent(this,SelectedImageActivityNew.class);
            switch (requestCode) {
                case 1:
                    FileUtils.refreshGallery(this);
                    // The path resolved by FileUtils.getFile becomes the selected image, so a
                    // following edit starts from the edited output.
                    mFile = FileUtils.getFile(Editors_Pips.this,Uri.fromFile(mFile));
                    try {
                        mGlobal.setSelectedImage(mFile.getAbsolutePath());
                        // Glide decodes off the main thread and calls onResourceReady on it with a
                        // bitmap sized for the 512 by 512 target; if loading fails, neither
                        // navigation nor the toast happens.
                        Glide.with(Editors_Pips.this)
                                .load(mFile)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>(512, 512) {
                                    @Override
                                    public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
                                        Log.e("size","in glide");
                                        mGlobal.setImage(bitmap);
                                        // Launching the editor is the only place this activity
                                        // starts a result request, and it sets check to 10, so a
                                        // result from that edit takes the toast branch and
                                        // finishes.
                                        if (check!=10) {
                                            startActivity(i);
                                        }
                                        else {
                                            Toast.makeText(mGlobal,"Photo Saved In Gallery Successfully.",Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }
                                });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Writes a 600 by 600 PNG of the bitmap over the fixed name from Global.getmImagename,
     * whatever the input size. Both branches do the same work; the 800 pixel test only changes the
     * log text. For example, 1200 by 900 and 640 by 480 both end as 600 by 600, stretched, because
     * the aspect ratio is not kept. A null bitmap or a stream that fails to open writes nothing.
     */
    public static void compressImage(Bitmap bitmap, Activity activity) {
        Global mGlobal = (Global) activity.getApplication();
        String picturePath = mGlobal.getFilePath() + "/" + mGlobal.getmImagename();
        if (bitmap != null) {
            if (bitmap.getHeight() > 800 || bitmap.getWidth() > 800) {
                File mFile = new File(picturePath);
                FileOutputStream fOut = null;
                try {
                    Log.e("in try", "try" + "");
                    Log.e("in try", "try" + picturePath);
                    fOut = new FileOutputStream(mFile);
                    Log.e("in try", "try" + " after fout");

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (fOut != null) {
                    Log.e("in try", "try" + " before bitmap");

                    Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 600, 600, false);
                    Log.e("in try", "try" + " before 100");
                    // PNG is lossless, so the quality value 80 is ignored and only the pixels
                    // decide the file size.
                    bitmap1.compress(Bitmap.CompressFormat.PNG, 80, fOut);
                    Log.e("in try", "try" + " after 100");
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                File mFile = new File(picturePath);
                FileOutputStream fOut = null;
                try {
                    Log.e("in try else", "try else");
                    Log.e("in try", "try else" + picturePath);
                    fOut = new FileOutputStream(mFile);
                    Log.e("in try", "try after fout else");

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (fOut != null) {
                    Log.e("in try", "try before bitmap else");

                    Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 600, 600, false);
                    Log.e("in try", "try before 100 else");
                    bitmap1.compress(Bitmap.CompressFormat.PNG, 80, fOut);
                    Log.e("in try", "try after 100 else");
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and MainActivity is then started so the user
        // returns to the camera and gallery choice.
        super.onBackPressed();
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }


}
