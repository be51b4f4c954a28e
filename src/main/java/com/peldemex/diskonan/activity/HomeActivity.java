/*
 * Runs the main screen: a tabbed pager with a featured tab followed by one tab per followed
 * category read from TinyDB, a side drawer menu, a sliding search bar and a first-run tutorial
 * overlay. onCreate builds the views and pages, starts two background requests that cache store
 * and category data in TinyDB, and loads the first page after a one-second delay. Each onResume
 * rebuilds the drawer from the stored name, photo and badge count. The pager callbacks share two
 * fields that decide which page to load once swiping stops. The drawer's logout item posts a
 * request and, on success, clears sessions and TinyDB before opening login.
 */
package com.peldemex.diskonan.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import peldemex.diskonan.connection.ConnectionHelper;
import peldemex.diskonan.connection.RequesMode;
import peldemex.diskonan.connection.RequestListener;
import peldemex.diskonan.database.TinyDB;
import peldemex.my.component.badgeview.BadgeView;

import com.astuetz.PagerSlidingTabStrip;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.peldemex.diskonan.R;
import com.peldemex.diskonan.adapter.AdapterMenuListArray;
import com.peldemex.diskonan.adapter.MenuHeader;
import com.peldemex.diskonan.adapter.MenuItemInterface;
import com.peldemex.diskonan.adapter.MenuListItem;
import com.peldemex.diskonan.fragment.BaseFragment;
import com.peldemex.diskonan.fragment.FeaturedFragment;
import com.peldemex.diskonan.fragment.ListFragment;
import com.peldemex.diskonan.helper.CompareHelper;
import com.peldemex.diskonan.staticpackage.StaticVariable;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.library.ShortcutBadgeException;
import com.library.ShortcutBadger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.apique.diskonan.category.Category;
import model.apique.diskonan.category.Data;
import model.apique.diskonan.post.Post;
import model.apique.diskonan.stores.Store;

public class HomeActivity extends BaseActivity implements View.OnClickListener, OnShowcaseEventListener, ViewPager.OnPageChangeListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DialogInterface.OnCancelListener {
    ListView listMenu;
    ImageView imgUser;
    TextView txtNama, txtPemberitahuan;
    ImageButton ic_menu, ic_search;
    ViewPager viewPager;
    LinearLayout layoutSearch;
    EditText editSearch;
    PagerSlidingTabStrip tabs;
    AdapterMenuListArray menuAdapter;
    List<MenuItemInterface> menus;
    BadgeView badgeView;
    DrawerLayout mDrawerLayout;
    InputMethodManager imm;
    /**
     * Kept as a field so onCancel can cancel a logout request that is still running.
     */
    ConnectionHelper<Post> logoutConn;
    ProgressDialog progressDialog;
    TinyDB tinyDB;
    /**
     * Tab titles in pager order: index 0 is the featured tab and index i+1 is the name of followed
     * category i. getPageTitle reads this list, so it must stay the same length and order as the
     * list from getFragments.
     */
    ArrayList<String> title;
    /**
     * Followed categories loaded from TinyDB in onCreate; both the titles and the fragments are
     * built by walking its items in the same order.
     */
    Data category;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Showcase button placement: bottom-left of the parent with a 12dp margin on every side,
     * filled in onCreate and applied in showShowCase.
     */
    RelativeLayout.LayoutParams lps;
    private MyPageAdapter mPagerAdapter;
    ShowcaseView sv;
    RelativeLayout viewTutorial;
    /**
     * True while the pager is between pages or scrolling; a pending delayed page load checks it
     * and does nothing when it is set.
     */
    boolean dontLoadList=false;
    /**
     * Position last reported by onPageScrolled; it is the page loaded once scrolling goes idle.
     */
    int positionCurrent=0;


    @Override
    protected void onStart() {
        super.onStart();
        // The client connects here and disconnects in onStop, so it is only connected while the
        // screen is visible.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guards the case where the field is not yet set, since onResume reads TinyDB straight
        // away.
        if(tinyDB==null){tinyDB = new TinyDB(this);}
        // Resets the ISINDETAIL flag every time this screen comes back to the front.
        tinyDB.putBoolean(StaticVariable.ISINDETAIL, false);
        // Rebuilding the drawer on every resume picks up name, photo and badge-count changes made
        // while other screens were open.
        setMenuItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Facebook SDK is set up before super.onCreate and before any layout or login code
        // runs.
        FacebookSdk.sdkInitialize(this);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        super.onCreate(savedInstanceState);
        tinyDB = new TinyDB(this);
        setContentView(R.layout.activity_home);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.harap_tunggu));
        progressDialog.setOnCancelListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
        listMenu = (ListView) findViewById(R.id.list_menu);
        txtNama = (TextView) findViewById(R.id.txt_name);
        txtPemberitahuan= (TextView)findViewById(R.id.txt_notification);
        ic_menu = (ImageButton) findViewById(R.id.ic_menu);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
        ic_search = (ImageButton) findViewById(R.id.ic_search);
        editSearch = (EditText) findViewById(R.id.edit_search);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        imgUser= (ImageView)findViewById(R.id.img_profile);
        badgeView = new BadgeView(this, ic_menu);
        imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

        // The title list and getFragments both iterate these items, so tab i+1 gets category i's
        // name and a ListFragment for category i's id.
        category = tinyDB.getObject(StaticVariable.FOLOWEDCATEGORY, Data.class);
        title = new ArrayList<>();
        // Index 0 matches the FeaturedFragment that getFragments adds first.
        title.add("Featured Product");

        for (int i = 0; i < category.getItems().size(); i++) {
            title.add(category.getItems().get(i).getName());
        }

        findViewById(R.id.ic_btn_search).setOnClickListener(this);
        ic_search.setOnClickListener(this);
        ic_menu.setOnClickListener(this);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(AppIndex.API).build();

        // Only the keyboard's search action starts a search; any other action returns false so the
        // default editor handling still runs.
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        float scale = getResources().getDisplayMetrics().density;
        // Converts 12dp to pixels; for example, a density of 2.0 gives a 24-pixel margin.
        int dpAsPixels = (int) (12 * scale);
        lps.setMargins(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);

        // Exactly one fragment per entry in title: the featured fragment, then one per followed
        // category.
        List<BaseFragment> fragments = getFragments();
        mPagerAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(this);
        tabs.setIndicatorColorResource(R.color.orange);

        // The first page gets no idle scroll event of its own, so it is loaded once here after one
        // second; if setData throws, the activity finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mPagerAdapter.getItem(0).setData();
                } catch (Exception e) {
                    finish();
                }
            }
        }, 1000);

        // Fetches the store list. Only a non-null, successful result is written, and it is stored
        // under the URL constant itself as the key; any other result leaves the cached value
        // unchanged.
        new ConnectionHelper<Store>(this, StaticVariable.URL_GETSTORES, RequesMode.Get, new RequestListener() {
            @Override
            public void onFinish(Object object) {
                if (object != null) {
                    Store store = (Store) object;
                    if (store.getSuccess()) {
                        if (tinyDB != null) {
                            tinyDB.putObject(StaticVariable.URL_GETSTORES, store.getData());
                        }
                    }
                }
            }
        }, new Store() ).execute();

        // Fetches the parent categories and caches the whole response under CATEGORIES, only when
        // the request succeeds. The local variable named category hides the field of the same name
        // inside this listener.
        new ConnectionHelper<Category>(this, StaticVariable.URL_PARENTCATEGORIES, RequesMode.Get, new RequestListener() {
            @Override
            public void onFinish(Object object) {
                if (object != null) {
                    Category category = (Category) object;
                    if (category.getSuccess()) {
                        if (tinyDB != null) {
                            tinyDB.putObject(StaticVariable.CATEGORIES, category);
                        }
                    }
                }
            }
        }, new Category() ).execute();
        setTutorialAnimation();

    }

    private void setTutorialAnimation(){
        viewTutorial = (RelativeLayout) findViewById(R.id.layout_tutorial);
        // On a first launch, ISOPENED is still false, so the overlay stays visible with an
        // animated hand. Pressing close hides it and sets the flag, which keeps it hidden on later
        // launches.
        if(tinyDB.getBoolean(StaticVariable.ISOPENED)){
            viewTutorial.setVisibility(View.GONE);
        }else {
            Button btn = (Button)findViewById(R.id.btn_close_tutorial);
            ImageView imgHand= (ImageView)findViewById(R.id.img_hand);
            imgHand.startAnimation(StaticVariable.selectAnimation(this, R.anim.anim_hand));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewTutorial.setVisibility(View.GONE);
                    tinyDB.putBoolean(StaticVariable.ISOPENED, true);
                }
            });
        }
    }

    /**
     * Uses isShown as its only state. A visible bar slides out and the keyboard is hidden; a
     * hidden bar slides in, takes focus and asks for the keyboard. Back press and both search
     * icons all route here.
     */
    private void toogleSearch() {
        if (layoutSearch.isShown()) {
            layoutSearch.startAnimation(StaticVariable.selectAnimation(this, R.anim.abc_slide_out_top));
            layoutSearch.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
        } else {
            layoutSearch.startAnimation(StaticVariable.selectAnimation(this, R.anim.abc_slide_in_top));
            layoutSearch.setVisibility(View.VISIBLE);
            editSearch.requestFocus();
            imm.showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Targets the given view by its id, registers this activity for the showcase events, then
     * moves the showcase button to the lps position.
     */
    private void showShowCase(View v) {
        ViewTarget target = new ViewTarget(v.getId(), this);
        sv = new ShowcaseView.Builder(this, true)
                .setTarget(target)
                .setContentTitle(getResources().getString(R.string.showcase_title))
                .setContentText(getResources().getString(R.string.showcase_description))
                .setStyle(R.style.CustomShowcaseTheme2)
                .setShowcaseEventListener(this)
                .hideOnTouchOutside()
                .build();
        sv.setButtonPosition(lps);
    }

    /**
     * Logs the typed keyword to Flurry, then passes it to SearchActivity only through TinyDB under
     * KEYWORD_SEARCH, not as an intent extra.
     */
    private void performSearch() {
        Map<String, String> productParams = new HashMap<String, String>();
        productParams.put("keyword", ""+editSearch.getText().toString());
        FlurryAgent.logEvent("Product_search", productParams);
        tinyDB.putString(StaticVariable.KEYWORD_SEARCH, editSearch.getText().toString());
        Intent searchIntent = new Intent(this, SearchActivity.class);
        startActivity(searchIntent);
    }

    @Override
    public void onBackPressed() {
        // Back closes things in a fixed order: the open drawer first, then a visible search bar,
        // and only then the default back behaviour.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (layoutSearch.isShown()) {
            toogleSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The hardware menu key toggles the drawer and is always consumed; every other key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // show (or hide, if the current state is open) the menu
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // The two search ids share one branch. The notification text only reaches this method
        // because setMenuItem registers this activity as its click listener.
        switch (v.getId()) {
            case R.id.ic_btn_search:
            case R.id.ic_search:
                toogleSearch();
                break;
            case R.id.ic_menu:
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.txt_notification:
                Intent intent=new Intent(this,PemberitahuanActivity.class);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Stops the pending logout request, if one was started, when the progress dialog is
        // cancelled.
        if (logoutConn != null) {
            logoutConn.cancelRequest();
        }
    }

    /**
     * The showcase callbacks are required by the listener interface and do nothing here.
     */
    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {

    }

    /**
     * When scrolling settles, waits one second and then loads page positionCurrent, unless
     * scrolling started again in that time. For example, after a swipe to tab 2 the last
     * onPageScrolled reports position 2 with offset 0, so getItem(2).setData() runs one second
     * later. Any non-idle state sets dontLoadList so pending loads are skipped, and a failing load
     * finishes the activity.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!dontLoadList) {
                        try {
                            mPagerAdapter.getItem(positionCurrent).setData();
                        } catch (Exception e) {
                            finish();
                        }
                    }
                }
            }, 1000);
        }else {
            dontLoadList=true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the leftmost visible page. A zero offset means the pager rests exactly on
        // that page, which is the only case that allows a load.
        positionCurrent=position;
        if(positionOffset!=0 || positionOffsetPixels!=0) {
            dontLoadList=true;
        }else {
            dontLoadList=false;
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Serves a fixed, ready-built fragment list. The activity also calls getItem directly to reach
     * those same instances and call setData on them.
     */
    private class MyPageAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragments;

        public MyPageAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public BaseFragment getItem(int position) {
            // A position outside the list returns null instead of throwing.
            BaseFragment fragment=null;
            try {
                fragment= fragments.get(position);
            }catch (Exception e){
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes title with the pager position, which relies on title having one entry per
            // fragment.
            return title.get(position);
        }

    }

    /**
     * Each ListFragment is given its category index, that category's id and false.
     */
    private List<BaseFragment> getFragments() {
        List<BaseFragment> fList = new ArrayList<>();
        fList.add(FeaturedFragment.newInstance());
        for(int i=0; i<category.getItems().size(); i++) {
            fList.add(ListFragment.newInstance(i, category.getItems().get(i).getId(), false));
        }
        return fList;
    }

    private void setMenuItem(){
        String nama =tinyDB.getString(StaticVariable.MY_NAME);
        String imgProfile = ""+tinyDB.getString(StaticVariable.MY_PHOTO);
        Picasso.with(this).load(imgProfile).placeholder(R.drawable.no_image).into(imgUser);
        txtNama.setText(nama.toUpperCase(Locale.US));

        // Badge count stored in TinyDB drives both the badge on the menu button and the
        // notification text below the name.
        int pesan = tinyDB.getInt(StaticVariable.BADGE_COUNT);
        CompareHelper compareHelper = new CompareHelper(this);
        String s=compareHelper.getItems().size()+" item ";

        String jmlPesan;
        // The menu button's badge is shown only for a positive stored count. Zero or a negative
        // count hides it and shows the no-message text.
        if(pesan>0){
            badgeView.setText(String.valueOf(pesan));
            badgeView.show();
            jmlPesan=pesan+" "+getResources().getString(R.string.pemberitahuan_prefix);
        }else {
            jmlPesan=getResources().getString(R.string.tidak_ada_pesan);
            badgeView.increment(0);
            badgeView.hide();
        }

        txtPemberitahuan.setText(jmlPesan);

        // The drawer positions are fixed: 0 and 4 are headers, 1 to 3 are wishlist, favourite
        // categories and browse, and 5 to 8 are settings, share, feedback and logout. onItemClick
        // switches on these exact indices, so adding or reordering entries here means updating
        // that switch too. Clicks on the headers match no case and do nothing.
        menus = new ArrayList<>();
        menus.add(new MenuHeader(getResources().getString(R.string.menu_utama), this));
        menus.add(new MenuListItem(getResources().getString(R.string.daftar_wishlist), R.drawable.ic_wishlist,this));
        menus.add(new MenuListItem(getResources().getString(R.string.kategori_favorit), R.drawable.ic_fav_category,this));
        menus.add(new MenuListItem(getResources().getString(R.string.jelajahi_kategori), R.drawable.ic_categories,this));
        menus.add(new MenuHeader(getResources().getString(R.string.menu_lainnya), this));
        menus.add(new MenuListItem(getResources().getString(R.string.pengaturan),R.drawable.ic_setting,this));
        menus.add(new MenuListItem(getResources().getString(R.string.bagikan),R.mipmap.ic_share,this));
        menus.add(new MenuListItem(getResources().getString(R.string.feedback),R.mipmap.ic_feedback,this));
        menus.add(new MenuListItem(getResources().getString(R.string.logout),R.drawable.ic_signout,this));

        menuAdapter = new AdapterMenuListArray(this, menus);
        listMenu.setAdapter(menuAdapter);

        // Sends clicks on the notification text to onClick, which opens PemberitahuanActivity.
        txtPemberitahuan.setOnClickListener(this);
        listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 1:
                        Intent intentWishlist = new Intent(getApplicationContext(),WishlistActivity.class);
                        startActivity(intentWishlist);
                        break;
                    case 2:
                        Intent intentCategory = new Intent(getApplicationContext(),CategoryActivity.class);
                        startActivity(intentCategory);
                        break;
                    case 3:
                        Intent intentBrowseCategory = new Intent(getApplicationContext(),BrowseCategoryActivity.class);
                        startActivity(intentBrowseCategory);
                        break;
                    case 5:
                        Intent intentSetting = new Intent(getApplicationContext(),SettingActivity.class);
                        startActivity(intentSetting);
                        break;
                    case 6:
                        try{
                            // Shares a plain-text message through the system chooser. Any
                            // exception while doing so is caught and ignored.
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_SUBJECT, "Diskonan");
                            String sAux = "Banyak diskon menarik di\n";
                            sAux = sAux + "https://play.google.com/store/apps/details?id=com.peldemex.diskonan\n\n";
                            i.putExtra(Intent.EXTRA_TEXT, sAux);
                            startActivity(Intent.createChooser(i, "Bagikan"));
                        }catch (Exception e){}
                        break;
                    case 7:
                        StaticVariable.sendEmail(HomeActivity.this);
                        break;
                    case 8:
                        // The dialog stays up until onFinish runs, and it is dismissed whatever
                        // the result.
                        progressDialog.show();
                        logoutConn = new ConnectionHelper<Post>(HomeActivity.this, StaticVariable.URL_LOGOUT, RequesMode.Post, new RequestListener() {
                            @Override
                            public void onFinish(Object object) {
                                progressDialog.dismiss();
                                if (object != null) {
                                    Post post = (Post) object;
                                    if (post.getSuccess()) {
                                        //Hapus badge dari icon launcher
                                        try {
                                            ShortcutBadger.setBadge(getApplicationContext(), 0);
                                        } catch (ShortcutBadgeException e) {
                                            e.printStackTrace();
                                        }

                                        //Keluar dari google Plus
                                        if (mGoogleApiClient.isConnected()) {

                                            // Clears the saved default account, then disconnects
                                            // and reconnects, so the client comes back without a
                                            // signed-in account.
                                            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                                            mGoogleApiClient.disconnect();
                                            mGoogleApiClient.connect();
                                        }

                                        //Keluar dari facebook
                                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                        if (accessToken != null) {
                                            LoginManager.getInstance().logOut();
                                        }

                                        Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
                                        // These flags empty the task so that login becomes the
                                        // only screen. TinyDB is cleared just before it starts,
                                        // which removes the stored name, photo, badge count,
                                        // followed categories and tutorial flag.
                                        intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        tinyDB.clear();
                                        startActivity(intentLogin);
                                    }
                                }
                            }
                        }, new Post());
                        logoutConn.execute();
                        break;
                }
            }
        });

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects straight away whenever the connection is suspended.
        mGoogleApiClient.connect();
    }

    /**
     * Connection failures are ignored, so the client simply stays disconnected until the next
     * onStart.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
