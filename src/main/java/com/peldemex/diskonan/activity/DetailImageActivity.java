/*
 * Shows the image whose address is stored under IMAGE_SELECTED in a zoomable TouchImageView.
 * Picasso loads it with a no_image placeholder. The progress bar is hidden once loading ends,
 * whether it succeeds or fails.
 */
package com.peldemex.diskonan.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import peldemex.diskonan.database.TinyDB;
import peldemex.my.component.TouchImageView;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.staticpackage.StaticVariable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class DetailImageActivity extends BaseActivity {

    TouchImageView imgProduct;
    TinyDB tinyDB;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB = new TinyDB(this);
        String image = tinyDB.getString(StaticVariable.IMAGE_SELECTED);
        setContentView(R.layout.activity_detail_image);
        imgProduct = (TouchImageView) findViewById(R.id.img_product);
        // String concatenation turns a missing value into the text "null" rather than passing null
        // to Picasso's load.
        String imagePath = "" + image;
        // Both callbacks hide the progress bar, so the spinner never stays up after a failed load.
        Picasso.with(this).load(imagePath).placeholder(R.drawable.no_image).into(imgProduct, new Callback() {
            @Override
            public void onSuccess() {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }
}
