/*
 * Keeps a short list of products pinned for comparison in TinyDB under
 * StaticVariable.COMPARE_ITEMS and mirrors that list in a status-bar notification. The constructor
 * prepares one NotificationCompat.Builder, and each addProduct call refills it with the current
 * count and item names before posting it under a fixed id. closeNotificationBar cancels that same
 * id, and getItems reads the stored list back. Each call reads storage afresh, so separate
 * instances see the same list.
 */
package com.peldemex.diskonan.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import peldemex.diskonan.database.TinyDB;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.activity.CompareActivity;
import com.peldemex.diskonan.activity.SettingActivity;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import java.util.ArrayList;

import model.apique.diskonan.product.Data;
import model.apique.diskonan.product.Item;

public class CompareHelper {
    Context context;
    NotificationManager mNotificationManager;
    NotificationCompat.Builder mNotifyBuilder;

    /**
     * Shared by notify in addProduct and cancel in closeNotificationBar; posting again with this
     * id replaces the shown notification instead of adding a second one.
     */
    private static final int notifyID = 9002;
    TinyDB tinyDB;

    public CompareHelper(Context context){
        this.context = context;
        tinyDB = new TinyDB(context);

        Intent resultIntent = new Intent(context,CompareActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both PendingIntents use request code 0 but point at different activities, so Android
        // keeps them as two distinct intents; FLAG_UPDATE_CURRENT refreshes an existing one rather
        // than creating another.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent mySetting = new Intent(context,SettingActivity.class);
        mySetting.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent settingPending = PendingIntent.getActivity(context, 0,
                mySetting, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyBuilder = new NotificationCompat.Builder(context);
        mNotifyBuilder.setSmallIcon(getNotificationIcon());
        mNotifyBuilder.setWhen(System.currentTimeMillis());
        mNotifyBuilder.setContentIntent(resultPendingIntent);
        // Builds an android.resource URI so the sound plays from the app's own raw resource.
        mNotifyBuilder.setSound(Uri.parse("android.resource://" +
                context.getPackageName() + "/" + R.raw.personalized_category));
        mNotifyBuilder.addAction(0,context.getResources().getString(R.string.buka_pengaturan),settingPending);

        int defaults = 0;
        defaults = defaults | Notification.DEFAULT_LIGHTS;
        mNotifyBuilder.setDefaults(defaults);
        // Not auto-cancelled and ongoing, so tapping it does not clear it and the user cannot
        // swipe it away; it stays until closeNotificationBar cancels it.
        mNotifyBuilder.setAutoCancel(false);
        mNotifyBuilder.setOngoing(true);
        mNotifyBuilder.setPriority(Notification.PRIORITY_MAX);
    }

    public void closeNotificationBar() {
        mNotificationManager.cancel(notifyID);
    }

    /**
     * Returns the stored list, or a new empty list when getObject returns null.
     */
    public ArrayList<Item> getItems(){
        ArrayList<Item>  items=new ArrayList<>();
        Data data = tinyDB.getObject(StaticVariable.COMPARE_ITEMS,Data.class);
        if (data!=null){
            items = data.getItems();
        }

        return items;
    }

    public void addProduct(Item item){
        ArrayList<Item> items =new ArrayList<>();
        Data data = tinyDB.getObject(StaticVariable.COMPARE_ITEMS,Data.class);
        // First pin: a fresh Data holding only this item is saved.
        if (data==null){
            data=new Data();
            items.add(item);
            data.setItems(items);
            tinyDB.putObject(StaticVariable.COMPARE_ITEMS,data);


        }else {
            items=data.getItems();
            // Only the first stored item's id is compared; a match returns before anything is
            // saved or the notification is refreshed.
            if (item.getId().equals(items.get(0).getId())){
                return;
            }
            // Caps the list at two: with two already stored, a toast is shown and nothing changes.
            if (items.size()>=2){
                Toast.makeText(context,context.getResources().getString(R.string.maksimal_sematkan),Toast.LENGTH_SHORT).show();
                return;
            }

            items.add(item);
            data.setItems(items);
            tinyDB.putObject(StaticVariable.COMPARE_ITEMS,data);
        }

        // Both branches reach here with items holding the saved list, so one pinned product gives
        // the title "1 item " followed by the disematkan string.
        mNotifyBuilder.setContentTitle(items.size()+" item "+context.getResources().getString(R.string.disematkan));
        mNotifyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(getItemsName(items)));
        mNotifyBuilder.setTicker(items.size()+" item "+context.getResources().getString(R.string.disematkan));
        // When PREVENT_COMPARE_ON_NOTIF is set, the product is still saved but only a toast
        // confirms it.
        boolean preventCompareOnNotif = tinyDB.getBoolean(StaticVariable.PREVENT_COMPARE_ON_NOTIF);
        if (!preventCompareOnNotif){
            mNotificationManager.notify(notifyID, mNotifyBuilder.build());
        }else {
            Toast.makeText(context,context.getResources().getString(R.string.produk_disematkan),Toast.LENGTH_SHORT).show();
        }

    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_launcher : R.mipmap.ic_launcher;
    }

    /**
     * Prefixes every name with "#" and separates them with newlines after stripping line breaks
     * inside names, e.g. names "A\nB" and "C" become "#AB\n#C".
     */
    private String getItemsName(ArrayList<Item> items){
        String title="#";

        for (int i=0; i<items.size();i++){
            String it = items.get(i).getName().replace("\n","").replace("\r","");
            if (i!=items.size()-1){
                title=title+it+"\n#";
            }else {
                title=title+it;
            }
        }

        return title;
    }
}
