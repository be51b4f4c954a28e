/*
 * Keeps a product wishlist in step between a server and a TinyDB copy under
 * StaticVariable.WISHLIST. The constructor loads the stored list once into arrayList. addWish and
 * removeWish each send a request through ConnectionHelper while a non-cancelable progress dialog
 * is shown. Only a response reporting success changes the local list, saves it back and tells the
 * FinishAddToWishList callback the new state, while isWished answers from the local list alone by
 * comparing ids.
 */
package com.peldemex.diskonan.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import peldemex.diskonan.connection.ConnectionHelper;
import peldemex.diskonan.connection.RequesMode;
import peldemex.diskonan.connection.RequestListener;
import peldemex.diskonan.database.TinyDB;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.staticpackage.StaticVariable;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import model.apique.diskonan.post.Post;
import model.apique.diskonan.product.Data;
import model.apique.diskonan.product.Item;

public class WishlistHelper {
    Context context;
    TinyDB tinyDB;
    ArrayList<Item> arrayList=new ArrayList<>();
    Data product;
    ConnectionHelper<Post> connectionHelper;
    ProgressDialog progressDialog;
    FinishAddToWishList addToWishList;
    ReminderHelper reminder;
    /**
     * One RequestParams instance is kept for the helper's lifetime and filled again on each
     * addWish call.
     */
    RequestParams params;

    public WishlistHelper(Context context,FinishAddToWishList addToWishList) {
        this.context = context;
        tinyDB = new TinyDB(context);
        product = tinyDB.getObject(StaticVariable.WISHLIST,Data.class);

        progressDialog=new ProgressDialog(context);
        // Not cancelable, so the user cannot dismiss it while a request is pending; onFinish
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getResources().getString(R.string.harap_tunggu));
        this.addToWishList=addToWishList;
        reminder = new ReminderHelper(context);
        if (product!=null){
            arrayList= product.getItems();
        }else {
            product=new Data();
        }

        params=new RequestParams();
    }


    public void addWish(final Item item) {
        progressDialog.show();
        Log.d("item",item.getLink());
        connectionHelper=new ConnectionHelper<>(context, StaticVariable.URL_ADD_WISHLIST, RequesMode.Post, new RequestListener() {
            @Override
            public void onFinish(Object object) {
                progressDialog.dismiss();
                // A null result only dismisses the dialog; the list, storage and callback stay
                // unchanged.
                if (object!=null){
                    Post post = (Post) object;
                    if (post.getSuccess()){
                        arrayList.add(item);
                        addToWishList.isAddedToWishList(true);
                        product.setItems(arrayList);
                        tinyDB.putObject(StaticVariable.WISHLIST,product);
                        // Reminder prompts fire when an add brings the list to exactly two or
                        // exactly seven items, not on every add past those sizes.
                        if (arrayList.size()==2){
                            reminder.openGooglePlay();
                        }

                        if (arrayList.size()==7){
                            reminder.shareApps();
                        }
                    }else {
                        // A failed add shows the message the server returned in its data part.
                        Toast.makeText(context,post.getData().getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Post());

        // The server identifies the product by its link rather than by id.
        params.put("product_link",item.getLink());
        connectionHelper.setParams(params);
        connectionHelper.execute();
    }

    public void removeWish(final Item item) {
        progressDialog.show();
        // The server identifies the item by its link, encoded into the URL's query, while the local
        // removal matches by id.
        ConnectionHelper<Post> connectionHelper=new ConnectionHelper<>(context, StaticVariable.URL_DELETEWISHLIST+Uri.encode(item.getLink()), RequesMode.Get, new RequestListener() {
            @Override
            public void onFinish(Object object) {
                progressDialog.dismiss();
                if (object!=null){
                    Post post = (Post) object;
                    // A response without success leaves the list unchanged, shows nothing and does
                    // not call the callback.
                    if (post.getSuccess()){
                        for (Item it : getArrayList()
                                ) {
                            if (it.getId().equals(item.getId())) {
                                arrayList.remove(it);
                                break;
                            }
                        }
                        product.setItems(arrayList);

                        tinyDB.putObject(StaticVariable.WISHLIST,product);
                        addToWishList.isAddedToWishList(false);
                    }

                }
            }
        }, new Post());
        connectionHelper.execute();
    }

    public ArrayList<Item> getArrayList() {
        return arrayList;
    }

    public boolean isWished(Item item) {
        for (Item it : getArrayList()
                ) {
            if (it.getId().equals(item.getId())) {
                return true;
            }
        }
        return false;
    }

    public interface FinishAddToWishList{
        void isAddedToWishList(boolean isAdded);
    }

}
