package com.mivadex.whatsapp.status.story;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.mivadex.whatsapp.status.R;

import java.io.File;

/**
 * Shows the image file named by the "path" extra. The image view carries the transition name
 * transition_test, so it takes part in the opening scene transition.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        ImageView ivImage = findViewById(R.id.iv_image);
        Glide.with(this).load(new File(getIntent().getStringExtra("path"))).into(ivImage);
    }
}
