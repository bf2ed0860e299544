package com.talrovo.picture_editor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the saved composition, whose path comes in the extra "imageUri".
 */
public class FinalImage extends Activity {

    ImageView mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_image);
        mImage = findViewById(R.id.final_image);
        mImage.setImageURI(Uri.parse(getIntent().getStringExtra("imageUri")));
    }
}
