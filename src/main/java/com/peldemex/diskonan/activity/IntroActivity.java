/*
 * Shows a three-slide onboarding screen with AppIntro2, and opening LoginActivity when the user
 * presses done. Nothing is stored here to mark the intro as seen.
 */
package com.peldemex.diskonan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import peldemex.diskonan.database.TinyDB;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.peldemex.diskonan.R;

public class IntroActivity extends AppIntro2 {
    TinyDB tinyDB;

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        // Created on every init, but no value is read from it or written to it in this class.
        tinyDB = new TinyDB(this);
        // The first slide has white text, while the other two slides use text_color_intro.
        addSlide(AppIntroFragment.newInstance(getResources().getString(R.string.intro1_title),
                getResources().getString(R.string.intro1_description), R.drawable.img_intro2,
                ContextCompat.getColor(this, R.color.background_intro2), Color.WHITE, Color.WHITE));
        addSlide(AppIntroFragment.newInstance(getResources().getString(R.string.intro2_title),
                getResources().getString(R.string.intro2_description), R.drawable.img_intro4,
                ContextCompat.getColor(this, R.color.background_intro4),
                ContextCompat.getColor(this, R.color.text_color_intro),
                ContextCompat.getColor(this, R.color.text_color_intro)));
        addSlide(AppIntroFragment.newInstance(getResources().getString(R.string.intro3_title),
                getResources().getString(R.string.intro3_description), R.drawable.img_intro3,
                ContextCompat.getColor(this, R.color.background_intro3),
                ContextCompat.getColor(this, R.color.text_color_intro),
                ContextCompat.getColor(this, R.color.text_color_intro)));
    }

    @Override
    public void onDonePressed() {
        // Pressing done only opens the login screen; this activity does not finish itself here.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
