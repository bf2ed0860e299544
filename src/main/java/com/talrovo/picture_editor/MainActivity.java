/*
 * Entry screen that takes a photo from the camera or the gallery and hands it to Editors_Pips.
 * Each button first arms the interstitial ad to show when it loads, then checks write storage
 * permission. When the permission is missing, request code 1 or 2 lets onRequestPermissionsResult
 * repeat the same camera or gallery launch after a grant. A camera result is read back from the
 * file named before launch, decoded at reduced size and saved as a 600 by 600 copy. In both cases
 * the path goes to Global, Glide loads a bitmap for a 512 by 512 target into Global, and the
 * activity starts Editors_Pips and finishes.
 */
package com.talrovo.picture_editor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class MainActivity extends Activity {

    /**
     * File named before the camera is launched; onActivityResult reads the photo back from it.
     */
    File mFile;
    Uri uriSavedImage;
    Global mGlobal;
    /**
     * Millisecond clock reading used as the camera file name, so 12345 becomes 12345.png in the
     * app folder.
     */
    String timestamp = "";
    InterstitialAd mInterstitialAd;
    AdRequest adRequestInter;
    AdView adView;
    /**
     * Activity result codes, kept apart from the permission request codes 1 and 2 used by the two
     * permission checks.
     */
    protected final static int REQUEST_CAMERA = 111;
    protected final static int SELECT_FILE = 222;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output file outlives a recreation while the camera is in front.
        if (savedInstanceState != null) {
            mFile = (File) savedInstanceState.getSerializable("mFile");
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
        adRequestInter = new AdRequest.Builder().build();
        // The interstitial starts loading once per creation; the buttons only attach the listener
        // that shows it.
        mInterstitialAd.loadAd(adRequestInter);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_main);

        mGlobal = (Global) getApplication();
        adView = findViewById(R.id.ads);
        AdRequest adRequest = new AdRequest.Builder().build();
        // An exception from the banner load is swallowed, so the screen still works without the
        // ad.
        try {
            adView.loadAd(adRequest);
        }
        catch (Exception e)
        {}
        findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click puts a new listener in place of the previous one, and it shows the
                // interstitial from onAdLoaded, when its load completes.
                mInterstitialAd.setAdListener(new AdListener()
                {
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }
                });

                // A false result means a permission request with code 1 has just been started, and
                // the camera is then launched from onRequestPermissionsResult instead.
                if (isStoragePermissionGranted()) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    timestamp = String.valueOf(System.currentTimeMillis());
                    String path = mGlobal.getFilePath() + "/" + timestamp + ".png";
                    mFile = new File(path);
                    FileUtils.refreshGallery(MainActivity.this);
                    // EXTRA_OUTPUT makes the camera write the full picture to mFile instead of
                    // returning it in the result Intent, which is why onActivityResult reads the
                    // file and not data.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
            }
        });

        findViewById(R.id.galery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInterstitialAd.setAdListener(new AdListener()
                {
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }
                });

                if (isStoragePermissionGranted2()) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate restores.
        outState.putSerializable("mFile", mFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancel leaves this screen open with nothing
        // changed.
        if (resultCode == RESULT_OK) {
            // One target Intent serves both branches, so either Glide callback ends in
            // Editors_Pips.
            final Intent i = new Intent(this, Editors_Pips.class);
            if (requestCode == REQUEST_CAMERA) {

                // b stays null if reading throws IOException or the read comes up short, and
                // compressImage then writes nothing.
                Bitmap b = null;
                try {
                    // mFile is restored from the saved state if the activity was recreated.
                    String picturePath = mFile.getAbsolutePath();
                    try {
                        b = getImageBitmap(picturePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The 600 by 600 copy goes to Global's fixed image name, not to mFile;
                    // Global's selected path below still points at the camera file.
                    compressImage(b, MainActivity.this);

                    mFile = FileUtils.getFile(MainActivity.this, Uri.fromFile(mFile));
                    mGlobal.setSelectedImage(mFile.getAbsolutePath());
                    Glide.with(MainActivity.this)
                            .load(mFile)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>(512, 512) {
                                @Override
                                public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Matrix matrix = new Matrix();
                                    // createBitmap with an identity matrix over the full width and
                                    // height keeps the size and content Glide delivered.
                                    mGlobal.setImage(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
                                    // Starting Editors_Pips before finish leaves this screen off
                                    // the back stack; Editors_Pips returns here by starting a new
                                    // MainActivity.
                                    startActivity(i);
                                    finish();
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == SELECT_FILE) {
                // data is the picker's result Intent; its Uri is resolved to a File so Global
                // receives an absolute path.
                Uri selectedImageUri = data.getData();
                try {
                    final File file1 = FileUtils.getFile(MainActivity.this, selectedImageUri);
                    mGlobal.setSelectedImage(file1.getAbsolutePath());
                    Glide.with(MainActivity.this)
                            .load(file1)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>(512, 512) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // Gallery bitmaps are stored as Glide delivers them, without
                                    // the copy step of the camera branch.
                                    mGlobal.setImage(bitmap);
                                    startActivity(i);
                                    finish();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }
    /**
     * Writes a 600 by 600 PNG of the bitmap over the fixed name from Global.getmImagename,
     * whatever the input size; a null bitmap or a stream that fails to open writes nothing. The
     * 800 pixel test only chooses between two branches with the same effect. For example, a 3000
     * by 4000 photo and a 500 by 500 one both end as 600 by 600, stretched when the aspect ratio
     * differs.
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

                    // filter false scales by nearest pixel without smoothing.
                    Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 600, 600, false);
                    Log.e("in try", "try" + " before 100");
                    // PNG is lossless, so the quality value 80 is ignored.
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

    /**
     * Reads the whole file into memory and decodes it through Bitmap_process. An IOException from
     * opening or reading reaches the caller. A short read ends in BufferUnderflowException, which
     * is caught, so the method returns null.
     */
    public static Bitmap getImageBitmap(String url) throws IOException {
        Bitmap bm = null;
        try {
            File file = new File(url);
            // Mode rws opens for reading and writing with synchronous updates, and creates an
            // empty file if none exists; zero bytes then decode to null.
            RandomAccessFile in = new RandomAccessFile(file, "rws");
            FileChannel channel = in.getChannel();
            int newLoaction = 0;
            // The channel size is cast to int, so the file must fit in one array; starting at 0
            // means the read covers it from the beginning.
            int bytesLeft = (int) channel.size() - newLoaction;
            byte[] testBytes = new byte[bytesLeft];

            ByteBuffer buff = ByteBuffer.allocate(testBytes.length);
            // buffArray is the buffer's own backing array, so after the read it already holds the
            // file bytes that are decoded; testBytes only receives a second copy through get.
            byte[] buffArray = buff.array();
            channel.position(newLoaction);
            // A single read call is made; if it returns fewer bytes than the file size, flip sets
            // a shorter limit and the get below throws BufferUnderflowException.
            channel.read(buff);
            in.close();
            buff.flip();
            buff.get(testBytes, 0, testBytes.length);

            bm = Bitmap_process(buffArray);
        } catch (BufferUnderflowException e) {

        }
        return bm;
    }

    /**
     * Decodes at the largest power-of-two reduction that keeps both sides at least 600 pixels, the
     * size of the copy that compressImage makes. It returns null when the bytes are not a
     * decodable image. inPurgeable and inInputShareable have no effect from Lollipop on.
     */
    public static Bitmap Bitmap_process(byte[] buffArray) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // 32 KB scratch space the decoder uses while reading.
        options.inTempStorage = new byte[32 * 1024];
        options.inSampleSize = 1;
        // The first decode fills only outWidth and outHeight; for bytes it cannot parse they are
        // -1, so the loop keeps inSampleSize at 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(buffArray, 0, buffArray.length, options);
        // A 4000 by 3000 image passes at 2 (2000 by 1500) and at 4 (1000 by 750); at 8 it would be
        // 500 by 375, below 600, so decoding uses 4 and yields about 1000 by 750.
        while (options.outWidth / (options.inSampleSize * 2) >= 600 && options.outHeight / (options.inSampleSize * 2) >= 600) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(buffArray, 0, buffArray.length, options);
    }

    String[] perms = {"android.permission. WRITE_EXTERNAL_STORAGE"};
    int permsRequestCode = 200;

    private boolean shouldAskPermission() {
        // True from API 23 on (LOLLIPOP_MR1 is API 22), where storage permission is granted at run
        // time.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Returns true when external storage writes are allowed; otherwise it starts a request with
     * code 1, which onRequestPermissionsResult maps to the camera launch, and returns false so the
     * click does nothing more.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("GifHeaderParser", "Permission is granted");
                return true;
            } else {

                Log.v("GifHeaderParser", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("GifHeaderParser", "Permission is granted");
            return true;
        }
    }
    /**
     * Same check as isStoragePermissionGranted, but it requests with code 2 so that a grant
     * resumes the gallery picker.
     */
    public boolean isStoragePermissionGranted2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("GifHeaderParser", "Permission is granted");
                return true;
            } else {

                Log.v("GifHeaderParser", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("GifHeaderParser", "Permission is granted");
            return true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first result is read, since each request asks for one permission; a denial does
        // nothing and leaves the user on this screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //resume tasks needing this permission
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1) {
            // Repeats the camera button's launch with a new timestamped file, but without
            // attaching the ad listener.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            timestamp = String.valueOf(System.currentTimeMillis());
            String path = mGlobal.getFilePath() + "/" + timestamp + ".png";
            mFile = new File(path);
            FileUtils.refreshGallery(MainActivity.this);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
            startActivityForResult(intent, REQUEST_CAMERA);

        }

        // Repeats the gallery button's picker launch after a grant for code 2.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 2) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);

        }
    }

}
