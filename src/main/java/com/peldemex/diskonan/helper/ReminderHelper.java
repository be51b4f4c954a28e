/*
 * Shows two yes/no dialogs that both go through showReminder. One opens the store page through
 * StaticVariable.openGooglePlay; the other sends a plain-text share intent through a chooser.
 * showReminder takes string resource ids for the title and message, runs the given listener on the
 * positive button and only cancels on the negative one.
 */
package com.peldemex.diskonan.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.staticpackage.StaticVariable;

/**
 * Dialogs asking the user to rate or share the app.
 */
public class ReminderHelper {
    Context context;

    public ReminderHelper(Context context) {
        this.context = context;
    }

    public void openGooglePlay() {
        showReminder(R.string.beri_penilaian, R.string.pesan_beri_penilaian, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                StaticVariable.openGooglePlay(context);
            }
        });
    }

    public void shareApps() {
        showReminder(R.string.bagikan_aplikasi, R.string.pesan_bagikan_aplikasi, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The shared text is a fixed line plus the store link, sent as EXTRA_TEXT with a
                // fixed subject to any app that accepts text/plain.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Diskonan");
                String sAux = "Banyak diskon menarik di\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=com.peldemex.diskonan\n\n";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                context.startActivity(Intent.createChooser(i, "Bagikan"));
            }
        });
    }

    private void showReminder(int title, int message, DialogInterface.OnClickListener onYes) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(title));

        // The dialog cannot be cancelled by Back or an outside tap, so the user must pick one of
        // the two buttons.
        alertDialogBuilder
                .setMessage(context.getResources().getString(message))
                .setCancelable(false)
                .setPositiveButton("Ya", onYes)
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
