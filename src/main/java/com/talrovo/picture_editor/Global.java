/*
 * Application object shared by every activity. It carries the selected image path and the current
 * bitmap between screens. At startup it creates a folder named after the app on external storage
 * and fixes one timestamped PNG name for the process. It also answers the Aviary editor's
 * IAviaryClientCredentials calls with the client ID and secret constants.
 */
package com.talrovo.picture_editor;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.aviary.android.feather.sdk.IAviaryClientCredentials;

import java.io.File;
import java.util.Calendar;

public class Global extends Application implements IAviaryClientCredentials {
    File filepath;
    File dir;
    /**
     * Empty until an activity stores a path; Editors_Pips parses it as the editor's input.
     */
    String selectedImage = "";
    Bitmap image;
    Calendar cal;
    /**
     * Fixed once in onCreate, so every compressImage call in one process overwrites the same file.
     */
    String mImagename = "";
    Bitmap bitmap_forground;

    public String getSelectedImage() {
        return selectedImage;
    }

    public void setSelectedImage(String selectedImage) {
        this.selectedImage = selectedImage;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getBitmap_forground() {
        return bitmap_forground;
    }

    public void setBitmap_forground(Bitmap bitmap_forground) {
        this.bitmap_forground = bitmap_forground;
    }

    private static final String CREATIVE_SDK_CLIENT_ID     = "YOUR_CLIENT_ID";
    private static final String CREATIVE_SDK_CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    @Override
    public void onCreate            () {
        super.onCreate();
        // Initialize the Creative SDK framework before trying to use it
        AdobeCSDKFoundation.initializeCSDKFoundation(
                getApplicationContext(),
                AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS
        );

        filepath = Environment.getExternalStorageDirectory();
        cal = Calendar.getInstance();
        dir = new File(filepath.getAbsolutePath() + "/" + getString(R.string.app_name) + "/");
        // mkdirs leaves an existing folder alone, and its boolean result is not checked.
        dir.mkdirs();
        mImagename = "image" + cal.getTimeInMillis() + ".png";
    }

    public String getFilePath() {

        // dir is assigned in onCreate, which Android runs before any activity is created, so
        // activities can call this freely.
        return dir.getAbsolutePath();
    }

    public String getmImagename() {
        return mImagename;
    }

    @Override
    public String getClientID       () {
        return CREATIVE_SDK_CLIENT_ID;
    }

    @Override
    public String getClientSecret   () {
        return CREATIVE_SDK_CLIENT_SECRET;
    }

    @Override
    public String getBillingKey     () {
        return "";
    }
}
