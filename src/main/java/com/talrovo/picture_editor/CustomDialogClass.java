package com.talrovo.picture_editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * Dialog of the PIP screen's add control: Camera starts the camera with request code 6 and
 * Gallery the picker with code 5, both for the activity's onActivityResult; Close dismisses it.
 */
public class CustomDialogClass extends Dialog implements View.OnClickListener {

    /** The file the camera is asked to write; onActivityResult reads it for code 6. */
    public static File mFile;
    Activity activity;

    public CustomDialogClass(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.galery).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.camera) {
            Global mGlobal = (Global) activity.getApplication();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mFile = new File(mGlobal.getFilePath() + "/" + System.currentTimeMillis() + ".png");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
            activity.startActivityForResult(intent, 6);
        } else if (view.getId() == R.id.galery) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "Select File"), 5);
        }
        dismiss();
    }
}
