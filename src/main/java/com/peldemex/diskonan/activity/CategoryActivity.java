/*
 * Shows the category grid the user follows categories from, and gates moving on to the home
 * screen. One second after onCreate, any Category cached in TinyDB is shown at once. A fresh list
 * is then always requested from URL_PARENTCATEGORIES. onFinish handles the reply: it caches a
 * successful result under CATEGORIES and refreshes the adapter. A null reply instead opens a
 * dialog whose only button retries. The request is cancelled in onPause and onDestroy.
 */
package com.peldemex.diskonan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import peldemex.diskonan.connection.ConnectionHelper;
import peldemex.diskonan.connection.RequesMode;
import peldemex.diskonan.connection.RequestListener;
import peldemex.diskonan.database.TinyDB;
import peldemex.my.component.gridview.AutoGridView;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.adapter.CategoryAdapter;
import com.peldemex.diskonan.helper.FollowedCategoryHelper;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import java.util.ArrayList;

import model.apique.diskonan.category.Category;
import model.apique.diskonan.category.Data;
import model.apique.diskonan.category.Item;

public class CategoryActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    AutoGridView gridView;
    TextView btnDone;
    CategoryAdapter adapter;
    ArrayList<Item> arrayList;
    ConnectionHelper<Category> connectionHelper;
    Category category;
    TinyDB tinyDB;
    Data data;
    FollowedCategoryHelper helper;
    ProgressBar progressBar;
    // Runs the delayed first load; onDestroy drops it if it has not run yet.
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB = new TinyDB(this);
        setContentView(R.layout.activity_category);
        btnDone = (TextView) findViewById(R.id.btn_done);
        gridView = (AutoGridView) findViewById(R.id.grid_category);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        btnDone.setOnClickListener(this);
        arrayList = new ArrayList<>();
        adapter = new CategoryAdapter(this, arrayList);
        gridView.setAdapter(adapter);
        // Cached data, if present, replaces the initial empty adapter with a new one, so the grid
        // shows something while the network request runs. getData is called whether or not a cache
        // existed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tinyDB.getObject(StaticVariable.CATEGORIES, Category.class) != null) {
                    category = tinyDB.getObject(StaticVariable.CATEGORIES, Category.class);
                    data = category.getData();
                    // When the items are null, arrayList keeps its previous value, the empty list
                    // created in onCreate.
                    if (data.getItems() != null) {
                        arrayList = data.getItems();
                    }
                    adapter = new CategoryAdapter(CategoryActivity.this, arrayList);
                    gridView.setAdapter(adapter);
                }

                getData();
            }
        }, 1000);
    }


    private void getData() {
        // The progress bar stays visible until onFinish hides it. The helper is kept in a field so
        // the lifecycle methods can cancel it.
        progressBar.setVisibility(View.VISIBLE);
        connectionHelper = new ConnectionHelper<Category>(getApplicationContext(), StaticVariable.URL_PARENTCATEGORIES, RequesMode.Get, this, new Category());
        connectionHelper.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any fetch still running when the screen leaves the foreground.
        if (connectionHelper != null) {
            connectionHelper.cancelRequest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delayed first load, or the request it sent after onPause, ends with the screen.
        handler.removeCallbacksAndMessages(null);
        if (connectionHelper != null) {
            connectionHelper.cancelRequest();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                next();
                break;
        }
    }

    private void next() {
        // A new FollowedCategoryHelper is built on each tap, so the count reflects the latest
        // follows. Example: with 2 followed the toast appears; with 3 or more HomeActivity starts.
        if (adapter != null) {
            helper = new FollowedCategoryHelper(this);
            if (helper.getArrayList().size() < 3) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_follow_at_least_3_categories), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, HomeActivity.class);
                // These flags clear the existing task, so HomeActivity becomes the root and Back
                // does not return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onFinish(Object object) {
        // Three outcomes: null means the request failed and shows the dialog; a reply with
        // getSuccess() false only hides the progress bar; success updates both the cache and the
        // grid.
        progressBar.setVisibility(View.GONE);
        if (object != null) {
            category = (Category) object;
            if (category.getSuccess()) {
                data = category.getData();
                if (data.getItems() != null) {
                    arrayList = data.getItems();
                }
                // This is the stored copy that BrowseCategoryActivity reads under the same key.
                tinyDB.putObject(StaticVariable.CATEGORIES, category);
                adapter.UpdateData(arrayList);
            }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.terjadi_kesalahan));
            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.gagal_memuat_kategori))
                    .setCancelable(false)
                    .setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getData();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

}
