/*
 * Loads the parent categories at start-up, caches them in TinyDB under CATEGORIES, then moves on
 * and closes itself. The next screen depends on two values read before the request: the login flag
 * and whether a followed-category object is stored. These lead to the home screen, to category
 * picking, or to the intro when not logged in. If the reply is null, the splash stays open and the
 * request is not repeated.
 */
package com.peldemex.diskonan.activity;

import android.content.Intent;
import android.os.Bundle;

import peldemex.diskonan.connection.ConnectionHelper;
import peldemex.diskonan.connection.RequesMode;
import peldemex.diskonan.connection.RequestListener;
import peldemex.diskonan.database.TinyDB;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import model.apique.diskonan.category.Category;
import model.apique.diskonan.category.Data;

public class SplashActivity extends BaseActivity {
    Category category;
    ConnectionHelper<Category> connectionHelper;
    TinyDB tinyDB;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB=new TinyDB(this);
        final boolean isLogin=tinyDB.getBoolean(StaticVariable.ISLOGIN);
        Object data=tinyDB.getObject(StaticVariable.FOLOWEDCATEGORY,Data.class);
        // Any stored followed-category object counts, whatever it contains.
        final boolean idFollowedCategory =data != null;
        setContentView(R.layout.activity_splash);

        connectionHelper=new ConnectionHelper<>(getApplicationContext(), StaticVariable.URL_PARENTCATEGORIES, RequesMode.Get, new RequestListener() {
            @Override
            public void onFinish(Object object) {
                if (object!=null){
                    category=(Category)object;
                    // The categories are cached before the next screen starts.
                    tinyDB.putObject(StaticVariable.CATEGORIES, category);
                    if (isLogin){
                        if (idFollowedCategory){
                            Intent intent=new Intent(SplashActivity.this,HomeActivity.class);
                            startActivity(intent);
                        }else {
                            Intent intent=new Intent(SplashActivity.this,CategoryActivity.class);
                            startActivity(intent);
                        }
                    }else{
                        Intent intent=new Intent(SplashActivity.this,IntroActivity.class);
                        startActivity(intent);
                    }

                    // finish removes the splash, so pressing back on the next screen does not
                    // return to it.
                    finish();
                }
            }
        },new Category());
        connectionHelper.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before the categories arrive opens no next screen.
        connectionHelper.cancelRequest();
    }
}
