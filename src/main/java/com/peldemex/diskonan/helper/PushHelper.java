/*
 * Registers the device with Google Cloud Messaging and hands the registration id to a
 * FinishGetAppID callback. Construction checks Play services first and, when they are available,
 * starts an AsyncTask that calls register off the main thread. Its onPostExecute, back on the main
 * thread, stores a non-empty id in TinyDB under StaticVariable.APP_ID and reports success, or
 * reports failure with the empty id. When Play services are unavailable, a dialog or a toast is
 * shown and the callback is not invoked.
 */
package com.peldemex.diskonan.helper;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import peldemex.diskonan.database.TinyDB;

import com.peldemex.diskonan.staticpackage.StaticVariable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class PushHelper
{
    Activity context;
    /**
     * Request code handed to the Play services error dialog; its result comes back to the
     * activity's onActivityResult with this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    GoogleCloudMessaging gcmObj;
    /**
     * Starts empty and stays empty when register throws, which is how onPostExecute detects
     * failure.
     */
    String regId = "";
    TinyDB tinyDB;
    FinishGetAppID finishGetAppID;

    public PushHelper(Activity context, FinishGetAppID finishGetAppID)
    {
        this.context = context;

        tinyDB = new TinyDB(context);
        this.finishGetAppID = finishGetAppID;
        if (checkPlayServices())
        {
            loginInBackground();
        }
    }

    private boolean checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            // Recoverable problems, such as outdated Play services, get the system dialog that
            // lets the user resolve them; anything else only gets a toast.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else
            {
                Toast.makeText(context, "This device doesn't support Play services, App will not work normally",
                        Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    private void loginInBackground()
    {
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                String msg;
                try
                {
                    if (gcmObj == null)
                    {
                        gcmObj = GoogleCloudMessaging.getInstance(context);
                    }
                    regId = gcmObj.register(StaticVariable.GOOGLE_PROJ_ID);
                    msg = "Registration ID :" + regId;
                } catch (IOException ex)
                {
                    msg = "Error :" + ex.getMessage();

                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg)
            {
                // Success is judged by regId rather than by msg, which only carries descriptive
                // text.
                if (!TextUtils.isEmpty(regId))
                {
                    tinyDB.putString(StaticVariable.APP_ID,regId);
                    finishGetAppID.onFisnishGetAppId(true,regId);
                } else
                {
                    finishGetAppID.onFisnishGetAppId(false,regId);
                }
            }
        }.execute(null, null, null);
    }


    public interface FinishGetAppID{
        void onFisnishGetAppId(boolean success,String appId);
    }

}
