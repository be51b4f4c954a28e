/*
 * Shows the app's settings: three notification switches plus rows for clearing the image cache,
 * feedback, version credits, the website and favourite categories. The push and compare switches
 * only write inverted PREVENT_ flags to TinyDB, so a checked switch stores false. The email switch
 * is backed by the server. It stays disabled until the GET to URL_GETNOTIFICATIONMETHOD succeeds
 * and sets it. After that, each toggle sends the new value through one shared helper, whose
 * callback either stores the result or flips the switch back. connectionError, set by that
 * callback, decides whether the next toggle shows the blocking progress dialog.
 */
package com.peldemex.diskonan.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import peldemex.diskonan.connection.ConnectionHelper;
import peldemex.diskonan.connection.RequesMode;
import peldemex.diskonan.connection.RequestListener;
import peldemex.diskonan.database.TinyDB;
import peldemex.my.component.cachemanagement.ImageLoader;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.helper.CompareHelper;
import com.peldemex.diskonan.staticpackage.StaticVariable;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import model.apique.diskonan.notificationmethod.Item;
import model.apique.diskonan.notificationmethod.Method;
import model.apique.diskonan.post.Post;

public class SettingActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,RequestListener{
    RelativeLayout btnHapusCache;
    TinyDB tinyDB;
    RelativeLayout btnKategoriFavorit;
    RelativeLayout btnBantuan;
    RelativeLayout btnFeedback;
    ImageButton btnClose;
    SwitchCompat switchEmail;
    SwitchCompat switchPush;
    SwitchCompat switchCompare;
    /**
     * Set after a failed email update and cleared after any update that gets a reply;
     * setEmailNotif reads it.
     */
    boolean connectionError=false;
    /**
     * A single helper is reused for every email toggle, and its params are replaced before each
     * run.
     */
    ConnectionHelper<Post> helper;
    /**
     * Fetches the current email setting once; the reply goes to this activity's onFinish.
     */
    ConnectionHelper<Method> connectionHelper;
    ProgressDialog progressDialog;
    RelativeLayout btnVersion;
    ImageLoader imageLoader;
    RelativeLayout btnWebsite;
    LinearLayout btnPush;
    LinearLayout btnEmail;
    Method method;
    CompareHelper compareHelper;
    /**
     * Counts taps on the version row; a reset posted 500 ms after each tap sets it back to zero.
     */
    int clickMe = 0;

    /**
     * Created while the activity is being built, so it posts to the main thread; it is used only
     * to reset the tap counter.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tinyDB=new TinyDB(this);
        compareHelper = new CompareHelper(SettingActivity.this);
        setContentView(R.layout.activity_setting);
        btnKategoriFavorit=(RelativeLayout)findViewById(R.id.btn_kategoriFavorit);
        btnHapusCache=(RelativeLayout)findViewById(R.id.btn_hapusCache);
        btnBantuan=(RelativeLayout)findViewById(R.id.btn_bantuan);
        btnFeedback=(RelativeLayout)findViewById(R.id.btn_feedback);
        switchEmail=(SwitchCompat)findViewById(R.id.switch_email);
        switchPush=(SwitchCompat)findViewById(R.id.switch_pushNotifikasi);
        btnClose=(ImageButton)findViewById(R.id.btn_close);
        btnVersion=(RelativeLayout)findViewById(R.id.btn_version);
        btnWebsite=(RelativeLayout)findViewById(R.id.btn_website);
        btnPush=(LinearLayout)findViewById(R.id.btn_push);
        btnEmail=(LinearLayout)findViewById(R.id.btn_email);
        switchCompare = (SwitchCompat)findViewById(R.id.switch_compare);
        // Used only by the cache dialog, to clear the image cache.
        imageLoader =new ImageLoader(this);

        progressDialog=new ProgressDialog(this);
        // The dialog cannot be cancelled, so the user waits for the email request's reply, which
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.harap_tunggu));

        btnKategoriFavorit.setOnClickListener(this);
        btnHapusCache.setOnClickListener(this);
        btnBantuan.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnVersion.setOnClickListener(this);
        btnWebsite.setOnClickListener(this);
        btnPush.setOnClickListener(this);
        btnEmail.setOnClickListener(this);

        switchEmail.setChecked(true);
        // The stored flags are inverted: PREVENT_PUSH set to true shows the push switch off. The
        // same holds for email and compare below.
        boolean isPush=tinyDB.getBoolean(StaticVariable.PREVENT_PUSH);
        if (isPush){
            switchPush.setChecked(false);
        }else{
            switchPush.setChecked(true);
        }

        boolean isEmail=tinyDB.getBoolean(StaticVariable.PREVENT_EMAIL);
        if (isEmail){
            switchEmail.setChecked(false);
        }else{
            switchEmail.setChecked(true);
        }

        boolean isCompareOnNotif= tinyDB.getBoolean(StaticVariable.PREVENT_COMPARE_ON_NOTIF);
        if(isCompareOnNotif){
            switchCompare.setChecked(false);
        }else {
            switchCompare.setChecked(true);
        }

        // Listeners are attached only after the switches take their stored states, so those
        // setChecked calls write nothing back and send no request.
        switchEmail.setOnCheckedChangeListener(this);
        switchPush.setOnCheckedChangeListener(this);
        switchCompare.setOnCheckedChangeListener(this);

        // Stays disabled until onFinish gets the server's current value and enables it.
        switchEmail.setEnabled(false);

        // Only the first item of the reply is read in onFinish.
        connectionHelper=new ConnectionHelper<>(this, StaticVariable.URL_GETNOTIFICATIONMETHOD,RequesMode.Get,this,new Method());
        connectionHelper.execute();
        // This helper is only built here; setEmailNotif runs it once a toggle has set its params.
        helper=new ConnectionHelper<>(this, StaticVariable.URL_SETNOTIFICATIONMETHOD, RequesMode.Get, new RequestListener() {
            @Override
            public void onFinish(Object object) {
                // Dismissing is harmless when the dialog was never shown, as happens after an
                // earlier failure.
                progressDialog.dismiss();
                // On failure the switch is flipped back to its previous state. Its listener is off
                // meanwhile, so the revert sends no request of its own.
                switchEmail.setOnCheckedChangeListener(null);
                if (object==null){
                    // connectionError keeps the next request from showing the progress dialog.
                    connectionError=true;
                    if (switchEmail.isChecked()){
                        switchEmail.setChecked(false);
                    }else{
                        switchEmail.setChecked(true);
                    }
                }else {
                    Post post=(Post)object;
                    connectionError=false;
                    // A reply without success is handled like a failure, and the switch goes back.
                    // In both cases PREVENT_EMAIL is then stored from the state the switch ends
                    // in.
                    if (!post.getSuccess()){
                        if (switchEmail.isChecked()){
                            switchEmail.setChecked(false);
                        }else{
                            switchEmail.setChecked(true);
                        }
                    }

                    if (switchEmail.isChecked()){
                        tinyDB.putBoolean(StaticVariable.PREVENT_EMAIL,false);
                    }else{
                        tinyDB.putBoolean(StaticVariable.PREVENT_EMAIL,true);
                    }
                }
                // The listener is restored only after any revert, so the next user toggle sends a
                // request again.
                switchEmail.setOnCheckedChangeListener(SettingActivity.this);
            }
        },new Post());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_kategoriFavorit:
                // Opens the favourite-category screen on top of this one, leaving settings on the
                // back stack.
                Intent intentCategory=new Intent(getApplicationContext(),CategoryActivity.class);
                startActivity(intentCategory);
                break;
            case R.id.btn_hapusCache:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.hapus_cache_gambar));

                // The dialog cannot be cancelled, so it closes only through one of its two
                // buttons.
                alertDialogBuilder
                        .setMessage(getResources().getString(R.string.pesan_hapus_cache))
                        .setCancelable(false)
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only the ImageLoader cache is cleared; stored settings and
                                // cached objects in TinyDB stay.
                                imageLoader.clearCache();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
            case R.id.btn_push:
                // The push and email rows show the same information dialog; the switches
                // themselves do the changing.
                infoNotifikasi(getResources().getString(R.string.pengaturan_notifikasi),getResources().getString(R.string.pesan_notifikasi));
                break;
            case R.id.btn_email:
                infoNotifikasi(getResources().getString(R.string.pengaturan_notifikasi),getResources().getString(R.string.pesan_notifikasi));
                break;
            case R.id.btn_feedback:
                StaticVariable.sendEmail(this);
                break;
            case R.id.btn_version:
                // Three quick taps (counter resets after 500 ms) show the credits dialog
                clickMe++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickMe=0;
                    }
                },500);
                // Example: taps at 0, 200 and 400 ms reach 3 before the first reset runs at 500
                // ms, so the credits dialog opens. Taps 600 ms apart never get past 1.
                if(clickMe==3){
                    infoNotifikasi("Created by","developer@mail.example");
                }
                break;
            case R.id.btn_website:
                // Opens the web_url resource in whatever app handles ACTION_VIEW.
                Intent browserIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.web_url)));
                startActivity(browserIntent);
                break;
            default: break;
        }
    }

    /**
     * Builds a one-button alert with the given title and message; it cannot be cancelled, so only
     * its button closes it.
     */
    private void infoNotifikasi(String titleMsg, String pesan) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(titleMsg);

        alertDialogBuilder
                .setMessage(pesan)
                .setCancelable(false)
                .setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The progress dialog is skipped for a request that follows a failed one.
     */
    private void setEmailNotif(){
         if (!connectionError){
             // Blocks the screen until the reply arrives; the helper's callback in onCreate
             // dismisses it.
             progressDialog.show();
         }
         helper.execute();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Push and compare are only stored locally, while email also goes to the server and waits
        // for its reply.
        switch (buttonView.getId()){
            case R.id.switch_compare:
                if(isChecked){
                    tinyDB.putBoolean(StaticVariable.PREVENT_COMPARE_ON_NOTIF,false);
                }else {
                    // Turning compare off also calls closeNotificationBar on CompareHelper before
                    // storing the flag.
                    compareHelper.closeNotificationBar();
                    tinyDB.putBoolean(StaticVariable.PREVENT_COMPARE_ON_NOTIF,true);
                }
                break;
            case R.id.switch_pushNotifikasi:
                if (isChecked){
                    tinyDB.putBoolean(StaticVariable.PREVENT_PUSH,false);
                }else{
                    tinyDB.putBoolean(StaticVariable.PREVENT_PUSH,true);
                }
                break;
            case R.id.switch_email:
                // The server takes email as "1" for on and "0" for off. The value is set on the
                // shared helper before setEmailNotif runs it.
                RequestParams params=new RequestParams();
                if (isChecked){
                    params.put("email", "1");
                    helper.setParams(params);
                    setEmailNotif();
                }else{
                    params.put("email", "0");
                    helper.setParams(params);
                    setEmailNotif();
                }
                break;
        }
    }

    @Override
    public void onFinish(Object object) {
        progressDialog.dismiss();
        if (object!=null){
            method=(Method) object;
            if (method.getSuccess()){
                switchEmail.setEnabled(true);
                ArrayList<Item> arrayList=method.getData().getItems();
                // A value of "0" means off and sets PREVENT_EMAIL; any other value means on.
                if (arrayList.get(0).getEmail().equals("0")){
                    switchEmail.setChecked(false);
                    tinyDB.putBoolean(StaticVariable.PREVENT_EMAIL, true);
                }else {
                    switchEmail.setChecked(true);
                    tinyDB.putBoolean(StaticVariable.PREVENT_EMAIL,false);
                }
            }
        }
    }
}
