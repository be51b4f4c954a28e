/*
 * Runs the sign-in screen. A button tap connects a Google API client using the Plus API.
 * onConnected then reads the account email and, when a profile is present, its display name and
 * image URL, and starts PushHelper, whose callback calls login. login posts email, name and photo
 * to the login URL. A reply whose success is true stores the login flag and profile in TinyDB and
 * opens HomeActivity or CategoryActivity in a cleared task; any other reply, and a failed
 * connection, re-enable the button and show a toast.
 */
package com.peldemex.diskonan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import peldemex.diskonan.connection.ConnectionHelper;
import peldemex.diskonan.connection.RequesMode;
import peldemex.diskonan.connection.RequestListener;
import peldemex.diskonan.database.TinyDB;
import peldemex.my.pushnotification.ApplicationConstants;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.helper.PushHelper;
import com.peldemex.diskonan.staticpackage.StaticVariable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.loopj.android.http.RequestParams;

import model.apique.diskonan.category.Data;
import model.apique.diskonan.post.Post;

/**
 * Google sign-in screen: registers for push, then logs in to the server.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    Button btnLogin;
    ProgressBar progressBar;
    TinyDB tinyDB;
    /**
     * Built in onCreate, connected on a tap and disconnected in onStop.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Filled by onConnected and read by login and its callback; name and photo stay empty strings
     * when there is no profile or no image.
     */
    String email, name, photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB = new TinyDB(this);
        setContentView(R.layout.activity_login);
        btnLogin = (Button) findViewById(R.id.btn_login);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        btnLogin.setOnClickListener(this);
        // Starts idle, with the bar hidden and the button enabled.
        setLoading(false);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After this, the next tap calls connect again, which raises a fresh onConnected.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onClick(View v) {
        // The button stays disabled while a try runs, so a second tap cannot start a second login;
        // only showFailure re-enables it.
        setLoading(true);
        // A client still connected from an earlier try reports no new onConnected.
        if (mGoogleApiClient.isConnected()) {
            onConnected(null);
        } else {
            mGoogleApiClient.connect();
        }
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnLogin.setEnabled(!loading);
    }

    private void showFailure(String message) {
        setLoading(false);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Needs a connected client; it is reached from the client's callback or directly from
        // onClick.
        email = Plus.AccountApi.getAccountName(mGoogleApiClient);
        name = "";
        photo = "";
        Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        if (person != null) {
            name = person.getDisplayName();
            if (person.getImage() != null) {
                photo = person.getImage().getUrl();
            }
        }
        // The login is sent whether or not the push registration succeeded.
        new PushHelper(this, new PushHelper.FinishGetAppID() {
            @Override
            public void onFisnishGetAppId(boolean success, String appId) {
                login();
            }
        });
    }

    private void login() {
        // ConnectionHelper reads the email from TinyDB for the request's identity.
        tinyDB.putString(ApplicationConstants.EMAIL_USER, email);
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("name", name);
        params.put("photo", photo);
        // The Post passed last only supplies the class used to parse the reply. onFinish gets a
        // parsed object, or null when the request or parsing failed, on the main thread.
        ConnectionHelper<Post> loginConn = new ConnectionHelper<Post>(this, StaticVariable.URL_LOGIN, RequesMode.Post, new RequestListener() {
            @Override
            public void onFinish(Object object) {
                Post post = (Post) object;
                // A null post means the request failed or the body could not be parsed, so it is
                // treated like a refusal.
                if (post != null && post.getSuccess()) {
                    tinyDB.putBoolean(StaticVariable.ISLOGIN, true);
                    tinyDB.putString(StaticVariable.MY_NAME, name);
                    tinyDB.putString(StaticVariable.MY_PHOTO, photo);
                    tinyDB.putString(ApplicationConstants.EMAIL_USER, email);
                    Intent intent;
                    // A stored followed-category object leads to HomeActivity. Without one,
                    // getObject returns null and the user is sent to CategoryActivity first.
                    if (tinyDB.getObject(StaticVariable.FOLOWEDCATEGORY, Data.class) != null) {
                        intent = new Intent(LoginActivity.this, HomeActivity.class);
                    } else {
                        intent = new Intent(LoginActivity.this, CategoryActivity.class);
                    }
                    // Clearing the task means Back from the next screen does not come back to this
                    // login screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    // The default text is replaced only when the reply carries its own message.
                    String message = getResources().getString(R.string.gagal_masuk);
                    if (post != null && post.getData() != null && post.getData().getMessage() != null) {
                        message = post.getData().getMessage();
                    }
                    showFailure(message);
                }
            }
        }, new Post());
        loginConn.setParams(params);
        loginConn.execute();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting raises onConnected again, which runs the whole push-then-login flow once
        // more.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Shows the default text and re-enables the button so the user can retry.
        showFailure(getResources().getString(R.string.gagal_masuk));
    }
}
