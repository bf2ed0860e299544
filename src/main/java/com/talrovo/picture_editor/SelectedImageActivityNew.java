/*
 * Composes a picture from the image held in Global: a blurred copy cut by a mask sits under a
 * frame drawable, and the unblurred image sits on top in a view that touch gestures move. onCreate
 * wires thirteen thumbnails, each calling makeMaskImage with the mask and frame at the same index,
 * and draws pair zero first. Results come back to onActivityResult under request codes 1, 5 and 6.
 * Code 1 is save's editor call and redraws in place. Codes 5 and 6 store a new bitmap in Global
 * and restart this activity. done and share both flatten the composed layout to a PNG through
 * captureImage.
 */
package com.talrovo.picture_editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.commit451.nativestackblur.NativeStackBlur;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.myandroid.views.MultiTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;

public class SelectedImageActivityNew extends Activity implements View.OnClickListener {
    ImageView mMovImage ,imageview_id  ,   mAdd , mFrameIv ,changeFrame, img1,img2,img3,img4,img5,img6,img7,img8,img9,img10,img11,img12,img13,img14,img15,img16,img17,img18,img19;
    Global mGlobal;
    File mFile;
    RelativeLayout capturelayout;
    RelativeLayout mRelativeLayoutMain;
    /**
     * Bitmaps owned by makeMaskImage: each call recycles all three before building new ones, so a
     * reference kept elsewhere would point at a recycled bitmap after the next redraw.
     */
    Bitmap result , mask  ,original;
    AdView adView ;
    GridView mGridViewNew ;
    /**
     * Mask resources paired by index with frameImagesnew: thumbnail imgN uses entry N-1 of both
     * arrays, and makeMaskImage recovers that index from the frame alone, so both arrays must keep
     * the same length and order (13 entries each).
     */
    Integer[] maskImagesnew = {
                new Integer(R.drawable.m2),

            new Integer(R.drawable.m4),
            new Integer(R.drawable.m5),

            new Integer(R.drawable.m7),

             new Integer(R.drawable.m9),
                    new Integer(R.drawable.m10),
            new Integer(R.drawable.m11),
            new Integer(R.drawable.m12),
            new Integer(R.drawable.m13),
            new Integer(R.drawable.m14),
            new Integer(R.drawable.m15),
            new Integer(R.drawable.m17),
            new Integer(R.drawable.m18)};

    Integer[] frameImagesnew = {
            new Integer(R.drawable.f2),
            new Integer(R.drawable.f4),
            new Integer(R.drawable.f5),
            new Integer(R.drawable.f7),
            new Integer(R.drawable.f9),
            new Integer(R.drawable.f10),
            new Integer(R.drawable.f11),
            new Integer(R.drawable.f12),
            new Integer(R.drawable.f13),
            new Integer(R.drawable.f14),
            new Integer(R.drawable.f15),
            new Integer(R.drawable.f17),
            new Integer(R.drawable.f18)};
    Integer[] iconImagesnew = {};


    /**
     * Read here only for the first drawing in onCreate, where entry 0 equals entry 0 of
     * frameImagesnew, so clicked starts at 0.
     */
    Integer[] frameImages = {
            new Integer(R.drawable.f2),
            new Integer(R.drawable.f4),
            new Integer(R.drawable.f5),
            new Integer(R.drawable.f7),
            new Integer(R.drawable.f9),
            new Integer(R.drawable.f10),
            new Integer(R.drawable.f11),
            new Integer(R.drawable.f12),
            new Integer(R.drawable.f13),
            new Integer(R.drawable.f14),
            new Integer(R.drawable.f15),
            new Integer(R.drawable.f17),
            new Integer(R.drawable.f18)};

    /**
     * Read here only at index 0 in onCreate, which is the same mask as maskImagesnew[0].
     */
    Integer[] maskImages = {
            new Integer(R.drawable.m2),
            new Integer(R.drawable.m3),
            new Integer(R.drawable.m4),
            new Integer(R.drawable.m5),
            new Integer(R.drawable.m7),
            new Integer(R.drawable.m9),
            new Integer(R.drawable.m10),
            new Integer(R.drawable.m11),
            new Integer(R.drawable.m12),
            new Integer(R.drawable.m13),
            new Integer(R.drawable.m14),
            new Integer(R.drawable.m15),
            new Integer(R.drawable.m17),
            new Integer(R.drawable.m18)
    };

     /**
      * clicked is the index of the pair on screen; currentalpha is passed to NativeStackBlur as
      * the blur radius, so 25 sets how strongly the background is blurred.
      */
     int currentimg = 0, currentalpha = 25 , clicked = 0 ;
boolean fromNew = false  ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The editor's output file outlives a recreation while the editor is in front.
        if (savedInstanceState != null) {
            mFile = (File) savedInstanceState.getSerializable("mFile");
        }
        // A fresh or recreated instance starts from pair 0; the makeMaskImage call below sets
        // clicked again from the frame it draws.
        fromNew = false  ;
       clicked = 0  ;
        setContentView(R.layout.activity_selected_image_new);
        mAdd = findViewById(R.id.add);

        adView  = findViewById(R.id.ads) ;

        img1= findViewById(R.id.img1);
        img2= findViewById(R.id.img2);
        img3= findViewById(R.id.img3);
        img4= findViewById(R.id.img4);
        img5= findViewById(R.id.img5);
        img6= findViewById(R.id.img6);
        img7= findViewById(R.id.img7);
        img8= findViewById(R.id.img8);
        img9= findViewById(R.id.img9);
        img10= findViewById(R.id.img10);
        img11= findViewById(R.id.img11);
        img12= findViewById(R.id.img12);
        img13= findViewById(R.id.img13);


        mAdd.setOnClickListener(this);

        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);
        img5.setOnClickListener(this);
        img6.setOnClickListener(this);
        img7.setOnClickListener(this);
        img8.setOnClickListener(this);
        img9.setOnClickListener(this);
        img10.setOnClickListener(this);
        img11.setOnClickListener(this);
        img12.setOnClickListener(this);
        img13.setOnClickListener(this);
        AdRequest adRequest = new AdRequest.Builder().build();


        // Ad loading failures are swallowed so the editor still opens without an ad.
        try {
            adView.loadAd(adRequest);


        } catch (Exception e) {
        }    mRelativeLayoutMain = findViewById(R.id.main_layout);

        capturelayout = findViewById(R.id.rl);


        imageview_id  = findViewById(R.id.imageview_id);
        mMovImage = findViewById(R.id.iv_mov);
        mFrameIv = findViewById(R.id.mFrameIv);
        // Global is the application object and the shared store: the selected image path, the
        // working bitmap that makeMaskImage blurs, and the output directory and file name all come
        // from it.
        mGlobal = (Global) getApplication();

        mMovImage.setImageURI(Uri.parse(mGlobal.getSelectedImage()));

        // mGlobal.getImage() must already hold a bitmap here, because makeMaskImage scales and
        // blurs it at once.
        makeMaskImage(maskImages[0], frameImages[0]);
        mMovImage.setOnTouchListener(new MultiTouchListener());

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Scales uniformly so the shorter side matches its target: portrait uses newWidth/width,
     * landscape and square use newHeight/height. For example 1000x2000 with newWidth 500 gives 0.5
     * and 500x1000; 2000x1000 with newHeight 400 gives 0.4 and 800x400. The other side may end up
     * longer or shorter than its target; makeMaskImage draws at 0,0 on a mask-sized canvas, so any
     * excess to the right or bottom is cropped. Note the height-first parameter order.
     */
    public Bitmap getResizedBitmap(Bitmap bm,int newHeight ,int newWidth) {


        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = 0,scaleHeight  = 0 ;
        if(width < height ) {
            scaleWidth = ((float) newWidth) / width;
            scaleHeight = scaleWidth;
        }else{
            scaleHeight = ((float) newHeight) / height;
            scaleWidth = scaleHeight;
        }
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mFile", mFile);
    }

    public void back(View view) {
        onBackPressed();
    }

    /**
     * Hands the selected image to the Aviary editor, asking for 5 megapixels at quality 90 and
     * writing to a new millisecond-stamped PNG under getFilePath(). mFile is set before launching
     * because request code 1 in onActivityResult loads that same file once the editor returns.
     */
    public void save(View view) {

        Uri imageUri = Uri.parse(mGlobal.getSelectedImage());
        Calendar  cal = Calendar.getInstance();
        String curPictureName = mGlobal.getFilePath()+ "/image" + cal.getTimeInMillis()+ ".png";
        mFile = new File(curPictureName);

        FileUtils.refreshGallery(this);
        Intent imageEditorIntent = new AviaryIntent.Builder(this)
                .setData(imageUri)
                .withOutput(
                        Uri.parse("file://" + mFile.getAbsolutePath()))
                .withOutputSize(
                        MegaPixels.Mp5)
                .withOutputQuality(90)
                .build();
        startActivityForResult(
                imageEditorIntent
                , 1);
    }


    /**
     * The capture and PNG write run inside this call, so the dialog is shown and dismissed within
     * it. Uri.parse of a bare path has no scheme, so FinalImage receives the plain absolute path
     * as a string extra. This screen then finishes.
     */
    public void done(View view) {
        ProgressDialog mDialog = new ProgressDialog(SelectedImageActivityNew.this );
        mDialog.setTitle("Saving...");
        mDialog.show();
        File   mfile = captureImage();
        Uri imageUri = Uri.parse(mfile.getAbsolutePath());
        Intent mIntent = new Intent(SelectedImageActivityNew.this, FinalImage.class);
        mIntent.putExtra("imageUri", imageUri.toString());
        mDialog.dismiss();
        startActivity(mIntent);
        finish();
    }



    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        // Cancelled or failed results are ignored, leaving the current composition as it was.
        if (resultCode == Activity.RESULT_OK) {

            // Cases 5 and 6 restart this same activity after putting the new bitmap in Global, so
            // onCreate rebuilds every layer from it; case 1 stays in place instead.
            final Intent i = new Intent(SelectedImageActivityNew.this, SelectedImageActivityNew.class);

            switch (requestCode) {
                case 1:
                    FileUtils.refreshGallery(SelectedImageActivityNew.this);

                    // FileUtils.getFile turns the editor's output path back into a File. The
                    // 512x512 Glide target bounds the decoded size, which keeps the bitmap that
                    // makeMaskImage blurs small.
                    mFile = FileUtils.getFile(SelectedImageActivityNew.this, Uri.fromFile(mFile));
                    try {
                        mGlobal.setSelectedImage(mFile.getAbsolutePath());

                        Glide.with(SelectedImageActivityNew.this).load(mFile).asBitmap().into(new SimpleTarget<Bitmap>(512, 512) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                Log.e("size","in glide");
                                mGlobal.setImage(bitmap);
                                mMovImage.setImageBitmap(bitmap);
                                // The chosen mask and frame pair is redrawn from the edited image.
                                makeMaskImage(maskImagesnew[clicked], frameImagesnew[clicked]);
                            }

                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 6:

                    try {
                        Log.w("IN", "DATA");
                        int rotate = 0;
                        // This case takes its file from the static field of CustomDialogClass
                        // rather than from data.
                        mFile = CustomDialogClass.mFile;

                        try {
                            ExifInterface exif = new ExifInterface(
                                    mFile.getAbsolutePath());
                            int orientation = exif.getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);

                            // Only 90, 180 and 270 are mapped; any other orientation, or a file
                            // whose EXIF cannot be read, leaves rotate at 0.
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    rotate = 270;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    rotate = 180;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    rotate = 90;
                                    break;

                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Copied to a final local because the anonymous Glide target reads it
                        // later.
                        final int finalRotate = rotate;
                        Bitmap b = null;

                        String picturePath = mFile.getAbsolutePath();
                        try {
                           b = MainActivity.getImageBitmap(picturePath);
                        }catch (IOException e){
                            e.printStackTrace();
                        }

                        Editors_Pips.compressImage(b, SelectedImageActivityNew.this);
                        mFile = FileUtils.getFile(SelectedImageActivityNew.this, Uri.fromFile(mFile));
                        Log.w("IN", "DATA" + mFile.getAbsolutePath());
                        mGlobal.setSelectedImage(mFile.getAbsolutePath());


                        Glide.with(SelectedImageActivityNew.this).load(mFile).asBitmap().into(new SimpleTarget<Bitmap>(512, 512) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {

                                Matrix matrix = new Matrix();
                                matrix.postRotate(finalRotate);
                                // The rotation is applied to the small Glide bitmap stored in
                                // Global, not to the file on disk; with 90 or 270 degrees
                                // createBitmap swaps width and height, for example 512x384 becomes
                                // 384x512.
                                mGlobal.setImage(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));

                                startActivity(i);
                                finish();
                            }

                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;

                case 5: {

                    // data.getData() is read outside the try block, so an exception from a missing
                    // Intent is not caught by it.
                    Uri selectedImageUri = data.getData();

                    try {
                        File file1 = FileUtils.getFile(SelectedImageActivityNew.this, selectedImageUri);
                        mGlobal.setSelectedImage(file1.getAbsolutePath());


                        Glide.with(SelectedImageActivityNew.this).load(file1).asBitmap().into(new SimpleTarget<Bitmap>(512, 512) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                mGlobal.setImage(bitmap);
                                startActivity(i);
                                finish();
                            }

                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


                }
            }


        }
    }




    /**
     * Builds the masked background in four steps: decode the mask; scale the Global bitmap to it
     * and blur it with radius currentalpha; draw the blur into a mask-sized ARGB_8888 bitmap; then
     * draw the mask over it with DST_OUT. DST_OUT keeps each destination pixel scaled by one minus
     * the mask's alpha. The blur therefore shows where the mask is transparent and is cut away
     * where it is opaque; a mask pixel with alpha 0.25 leaves 75% of the blur.
     */
    public void makeMaskImage(int maskimg, int frame) {

        mFrameIv.setBackgroundResource(frame);
        // clicked remembers the chosen pair, so that an edit redraws it.
        clicked = Arrays.asList(frameImagesnew).indexOf(frame);
        // Old bitmaps are recycled before new ones are allocated. On the first call the fields are
        // still null, and the caught exception only lets drawing go on.
        try {
            result.recycle();
            result = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mask.recycle();
            mask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            original.recycle();
            original = null;
        } catch (Exception e) {
            e.printStackTrace();

        }
        mask = BitmapFactory.decodeResource(getResources(),
                (maskimg));
        // The result takes the mask's size, so the mask resource alone decides the background's
        // dimensions.
        result = Bitmap.createBitmap(mask.getWidth(),
                mask.getHeight(), Bitmap.Config.ARGB_8888);
        original = NativeStackBlur.process(getResizedBitmap(mGlobal.getImage(), mask.getHeight(), mask.getWidth()), currentalpha);


        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.DST_OUT));
        mCanvas.drawBitmap(original, 0, 0, null);
        mCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        imageview_id.setImageBitmap(result);
    }

    public void share(View view) {
        File fileWithinMyDir = captureImage();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        Uri screenshotUri = Uri.fromFile(fileWithinMyDir);

        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(sharingIntent, "Share image using"));

    }

    /**
     * Renders capturelayout as currently laid out into a bitmap of its size, so it must run after
     * layout; a width or height of 0 makes createBitmap throw. RGB_565 has no alpha, so areas no
     * view paints stay black in the PNG. The quality value is ignored because PNG is lossless. A
     * write failure is only printed, and the File is returned either way; with an unchanged Global
     * name, a later capture overwrites an earlier one.
     */
    private File captureImage() {

        Bitmap bitmap =  Bitmap.createBitmap( capturelayout.getWidth(),capturelayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas =  new Canvas(bitmap);
        capturelayout.draw(canvas);
        File file = new File( mGlobal.getFilePath(), mGlobal.getmImagename());
        try (OutputStream output = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
    @Override
    public void onClick(View view) {
        // The add button opens CustomDialogClass; it is made non-cancelable so back presses and
        // outside taps do not dismiss it.
        if(view.getId() == R.id.add)
        {
            CustomDialogClass cdd = new CustomDialogClass(SelectedImageActivityNew.this);
            cdd.show();
            cdd.setCancelable(false);
        }



        else if(view.getId() == R.id.img1) {
            makeMaskImage(maskImagesnew[0], frameImagesnew[0]);

        }else if(view.getId() == R.id.img2) {
            makeMaskImage(maskImagesnew[1], frameImagesnew[1]);

        }
        else if(view.getId() == R.id.img3) {
            makeMaskImage(maskImagesnew[2], frameImagesnew[2]);

        }else if(view.getId() == R.id.img4) {
            makeMaskImage(maskImagesnew[3], frameImagesnew[3]);

        }else if(view.getId() == R.id.img5) {
            makeMaskImage(maskImagesnew[4], frameImagesnew[4]);

        }else if(view.getId() == R.id.img6) {
            makeMaskImage(maskImagesnew[5], frameImagesnew[5]);

        }
        else if(view.getId() == R.id.img7) {
            makeMaskImage(maskImagesnew[6], frameImagesnew[6]);

        }else if(view.getId() == R.id.img8) {
            makeMaskImage(maskImagesnew[7], frameImagesnew[7]);

        }else if(view.getId() == R.id.img9) {
            makeMaskImage(maskImagesnew[8], frameImagesnew[8]);

        }else if(view.getId() == R.id.img10) {
            makeMaskImage(maskImagesnew[9], frameImagesnew[9]);

        }
        else if(view.getId() == R.id.img11) {
            makeMaskImage(maskImagesnew[10], frameImagesnew[10]);

        }else if(view.getId() == R.id.img12) {
            makeMaskImage(maskImagesnew[11], frameImagesnew[11]);

        }else if(view.getId() == R.id.img13) {
            makeMaskImage(maskImagesnew[12], frameImagesnew[12]);

        }
    }



    @Override
    protected void onStop() {
        super.onStop();
    }

}
