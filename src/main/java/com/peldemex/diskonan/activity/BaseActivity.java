package com.peldemex.diskonan.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base class of every activity in the app.
 */
public class BaseActivity extends AppCompatActivity {
}
