/*
 * Maintains followed categories in TinyDB under StaticVariable.FOLOWEDCATEGORY through an
 * in-memory list the constructor loads once. addFavorite and removeFavorite change that list and
 * write the whole Data object back after each change, while isFollowed answers from the list by
 * id.
 */
package com.peldemex.diskonan.helper;

import android.content.Context;

import peldemex.diskonan.database.TinyDB;

import com.peldemex.diskonan.staticpackage.StaticVariable;

import java.util.ArrayList;

import model.apique.diskonan.category.Data;
import model.apique.diskonan.category.Item;

public class FollowedCategoryHelper {
    Context context;
    TinyDB tinyDB;
    ArrayList<Item> arrayList=new ArrayList<>();
    Data category;

    public FollowedCategoryHelper(Context context) {
        this.context = context;
        tinyDB = new TinyDB(context);
        category = tinyDB.getObject(StaticVariable.FOLOWEDCATEGORY,Data.class);

        if (category!=null){
            arrayList= category.getItems();
        }else {
            // With nothing stored, a new Data is used so later saves have an object to hold the
            // list.
            category=new Data();
        }
    }


    public void addFavorite(Item item) {
        // Appends without consulting isFollowed, so an item whose id is already present is stored
        // a second time.
        arrayList.add(item);
        category.setItems(arrayList);
        tinyDB.putObject(StaticVariable.FOLOWEDCATEGORY,category);
    }

    public void removeFavorite(Item item) {
        for (Item it : getArrayList()
                ) {
            if (it.getId().equals(item.getId())) {
                // The break right after the removal ends the for-each before its iterator
                // advances, which would otherwise throw ConcurrentModificationException; only the
                // first matching id is removed.
                arrayList.remove(it);
                break;
            }
        }
        category.setItems(arrayList);

        tinyDB.putObject(StaticVariable.FOLOWEDCATEGORY,category);
    }

    public ArrayList<Item> getArrayList() {
        return arrayList;
    }

    public boolean isFollowed(Item item) {
        for (Item it : getArrayList()
                ) {
            if (it.getId().equals(item.getId())) {
                return true;
            }
        }
        return false;
    }

}
