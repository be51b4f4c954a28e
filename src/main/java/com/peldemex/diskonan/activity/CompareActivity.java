/*
 * Lists the products saved for comparison under COMPARE_ITEMS and lets the user clear them.
 * onResume rebuilds the adapter from storage each time, so items added elsewhere show up whenever
 * the screen returns. onCreate must run first because it binds listProduct. Clear closes the
 * comparison notification via CompareHelper, removes the stored list, and empties the visible
 * adapter.
 */
package com.peldemex.diskonan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import peldemex.diskonan.database.TinyDB;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.adapter.CompareAdapter;
import com.peldemex.diskonan.helper.CompareHelper;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import java.util.ArrayList;

import model.apique.diskonan.product.Data;
import model.apique.diskonan.product.Item;

public class CompareActivity extends BaseActivity implements View.OnClickListener {

    TextView btnClear;
    ImageButton btnClose;
    ListView listProduct;
    CompareAdapter productsAdapter;
    TinyDB tinyDB;
    CompareHelper compareHelper;

    @Override
    protected void onResume() {
        super.onResume();
        if (tinyDB == null) tinyDB = new TinyDB(this);
        tinyDB.putBoolean(StaticVariable.ISINDETAIL, false);
        // An empty list is the default, so the adapter gets a list even when nothing has been
        // saved.
        ArrayList<Item> list = new ArrayList<>();
        Data data = tinyDB.getObject(StaticVariable.COMPARE_ITEMS, Data.class);
        if (data != null) {
            list = data.getItems();
        }
        productsAdapter = new CompareAdapter(this, list);
        listProduct.setAdapter(productsAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB = new TinyDB(this);
        compareHelper = new CompareHelper(this);
        setContentView(R.layout.activity_compare);
        btnClear = (TextView) findViewById(R.id.btn_clear);
        btnClose = (ImageButton) findViewById(R.id.btn_close);
        listProduct = (ListView) findViewById(R.id.list_products);

        btnClose.setOnClickListener(this);
        btnClear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_clear:
                // Clearing happens in three steps: close the notification, drop the stored data,
                // then empty the adapter so the list updates without waiting for onResume.
                compareHelper.closeNotificationBar();
                tinyDB.putObject(StaticVariable.COMPARE_ITEMS, null);
                productsAdapter.updateData(new ArrayList<Item>());
                break;
        }
    }
}
