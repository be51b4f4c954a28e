/*
 * Shows a paged list of featured products under a banner slider, filled first from the TinyDB
 * cache and then from the network. onCreateView builds the list, its footer spinner and the slider
 * header, then starts the banner request. setData, when page is 1, shows the cached first page and
 * requests page 1. onFinish fills or extends the adapter and decides whether more pages remain.
 * The scroll listener asks for the next page at the list bottom, and pull-to-refresh restarts from
 * page 1; page, loadingmore, isFinishLoad and isLoadFailed carry this paging state between the
 * callbacks, and both requests are cancelled when the view is destroyed.
 */
package com.peldemex.diskonan.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import peldemex.diskonan.connection.ConnectionHelper;
import peldemex.diskonan.connection.RequesMode;
import peldemex.diskonan.connection.RequestListener;
import peldemex.diskonan.database.TinyDB;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.adapter.ProductsAdapter;
import com.peldemex.diskonan.staticpackage.StaticVariable;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.util.ArrayList;

import model.apique.diskonan.banner.Banner;
import model.apique.diskonan.product.Item;
import model.apique.diskonan.product.Product;

public class FeaturedFragment extends BaseFragment implements RequestListener, BaseSliderView.OnSliderClickListener{
    /**
     * Items of the first page; it is replaced on each page-1 response, while later pages go
     * straight into the adapter.
     */
    ArrayList<Item> arrayList = new ArrayList<>();
    ListView listProduct;
    ProgressBar progressBar, headerProgressBar;
    ProductsAdapter productsAdapter;
    /**
     * page is the next page to request, set to the server's page plus one after each success;
     * totalData is the server's item total.
     */
    int page = 1, totalData;
    /**
     * isFinishLoad is false while a product request is in flight and true once it returns, so
     * pull-to-refresh can't start a second request.
     */
    boolean isFinishLoad, isLoadPage;
    // Set by a failed later page; the user's next scroll, not a relayout, asks for it again.
    boolean isLoadFailed;
    SwipeRefreshLayout swipeRefreshLayout;
    TinyDB tinyDB;
    /**
     * footer shows a spinner while a later page loads; header holds the banner slider and is
     * attached to the list only once banners arrive, from cache or network.
     */
    View footer, header;
    /**
     * Gates the scroll-triggered fetch; it is true only while the adapter holds fewer items than
     * the server total, or from the user's first scroll after a failed later page.
     */
    boolean loadingmore;
    SliderLayout sliderProduct;
    /**
     * Kept so a running banner request can be cancelled before a new one starts or when the view
     * is destroyed.
     */
    ConnectionHelper<Banner> bannerHelper;

    Banner banner;
    public static FeaturedFragment newInstance() {
        FeaturedFragment fragment = new FeaturedFragment();
        return fragment;
    }
    /**
     * The latest product request, cancelled in onDestroyView so a late response does not touch
     * views that are gone.
     */
    ConnectionHelper<Product> connectionHelper;
    String parameter;
    Product product;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color),getResources().getColor(R.color.main_color),
                getResources().getColor(R.color.main_color),getResources().getColor(R.color.main_color));

        // Swipe stays disabled, with the spinner showing, until the first product response in
        // onFinish re-enables it.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(true);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // Ignored while a product request is running; otherwise banners are refetched and
                // paging restarts from page 1 with loadingmore off until the response decides
                // again.
                if(isFinishLoad){
                    getBannerData();
                    swipeRefreshLayout.setRefreshing(true);
                    arrayList = new ArrayList<>();
                    page=1;
                    loadingmore = false;
                    getData();
                }
            }
        });

        listProduct.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Re-arms loading after a failure and runs onScroll by hand, so a user already at
                // the bottom, who gets no new bottom-reaching scroll, still triggers the retry.
                if (isLoadFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    isLoadFailed = false;
                    loadingmore = true;
                    onScroll(view, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only while the first row is at the top, so a downward
                // swipe in mid-list scrolls the list instead.
                if(firstVisibleItem == 0){
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
                // The counts include header and footer rows, so this holds once the last row is
                // visible, e.g. 3 rows visible from position 20 with 23 rows in all.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if(loadingmore){
                        footer.setVisibility(View.VISIBLE);
                        Log.d("load more", "masuk sini gak sih");
                        getData();
                        // Cleared right after the request starts so further onScroll calls at the
                        // bottom send no duplicates; onFinish sets it again.
                        loadingmore = false;
                    }
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(connectionHelper!=null){
            connectionHelper.cancelRequest();
        }
        if(bannerHelper!=null){
            bannerHelper.cancelRequest();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // TinyDB keeps the last banner response and the first product page, so the screen can fill
        // before the network answers.
        tinyDB = new TinyDB(getActivity());
        View view = inflater.inflate(R.layout.fragment_list_product2, container, false);
        //inisialisasi componen
        listProduct = (ListView)view.findViewById(R.id.list_products);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        // Paging state is reset each time the view is built, since the fragment object can outlive
        // its view.
        page = 1;
        loadingmore = false;
        isFinishLoad = false;
        isLoadPage = true;
        totalData = 0;

        productsAdapter = new ProductsAdapter(getActivity(),arrayList);
        listProduct.setAdapter(productsAdapter);

        // Added before any data so the list can show a spinner at its end; it stays hidden until a
        // later page loads.
        footer = getActivity().getLayoutInflater().inflate(R.layout.layout_progress_footer,null);
        listProduct.addFooterView(footer);
        footer.setVisibility(View.GONE);

        header = getActivity().getLayoutInflater().inflate(R.layout.layout_featured_header,null);
        sliderProduct = (SliderLayout)header.findViewById(R.id.slider);
        headerProgressBar = (ProgressBar)header.findViewById(R.id.progress_bar);

        getBannerData();

        return view;
    }

    private void getBannerData(){
        // Cancels an earlier banner request so two responses can't both rebuild the slider.
        if(bannerHelper!=null){
            bannerHelper.cancelRequest();
        }
        //----- cache
        if(tinyDB.getObject(StaticVariable.URL_GETBANNERS, Banner.class)!=null){
            // Cached banners fill the slider at once; the network response below then replaces
            // them.
            banner = tinyDB.getObject(StaticVariable.URL_GETBANNERS, Banner.class);
            ArrayList<model.apique.diskonan.banner.Item> items = banner.getData().getItems();

            // Existing slides are cleared only when new ones exist, so an empty list keeps the
            // slides already shown.
            if(items.size()>0){
                sliderProduct.removeAllSliders();
            }
            for(model.apique.diskonan.banner.Item item : items){
                TextSliderView textSliderView = new TextSliderView(getActivity());
                // Each slide's bundle keeps the banner link under "extra" for onSliderClick.
                textSliderView
                        .description(item.getName())
                        .image(item.getImagePath())
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this)
                        .bundle(new Bundle());

                //add your extra information
                textSliderView.getBundle()
                        .putString("extra", item.getLink());

                sliderProduct.addSlider(textSliderView);
            }
            sliderProduct.setPresetTransformer(SliderLayout.Transformer.Stack);
            sliderProduct.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            sliderProduct.setDuration(4000);
            // Removing first keeps the header attached once even when banners load from both cache
            // and network; removing a header that is not attached just returns false.
            listProduct.removeHeaderView(header);
            listProduct.addHeaderView(header);
        }

        bannerHelper = new ConnectionHelper<Banner>(getActivity(), StaticVariable.URL_GETBANNERS, RequesMode.Get, new RequestListener() {
            @Override
            public void onFinish(Object object) {
                // The header spinner hides on any response; a null result leaves cached slides, if
                // any, in place.
                headerProgressBar.setVisibility(View.GONE);
                if(object==null){
                    Log.d("banner", "gagal parsing");
                }else{
                    banner = (Banner) object;
                    // The fresh response replaces the cache used on the next start.
                    tinyDB.putObject(StaticVariable.URL_GETBANNERS, banner);
                    ArrayList<model.apique.diskonan.banner.Item> items = banner.getData().getItems();
                    if(items.size()>0){
                        sliderProduct.removeAllSliders();
                    }
                    for(model.apique.diskonan.banner.Item item : items){
                        TextSliderView textSliderView = new TextSliderView(getActivity());
                        textSliderView
                                .description(item.getName())
                                .image(item.getImagePath())
                                .setScaleType(BaseSliderView.ScaleType.Fit)
                                .setOnSliderClickListener(FeaturedFragment.this)
                                .bundle(new Bundle());

                        //add your extra information
                        textSliderView.getBundle()
                                .putString("extra", item.getLink());

                        sliderProduct.addSlider(textSliderView);
                    }

                    sliderProduct.setPresetTransformer(SliderLayout.Transformer.Stack);
                    sliderProduct.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    sliderProduct.setDuration(4000);
                    listProduct.removeHeaderView(header);
                    listProduct.addHeaderView(header);
                }
            }
        }, new Banner());
        bannerHelper.execute();
    }

    @Override
    public void setData() {
            // Acts only on the first page, so a call after paging has advanced does not reset the
            // list.
            if(page==1){//loading data
                if(tinyDB.getObject(StaticVariable.URL_FEATURED_PRODUCTS, Product.class)!=null){
                    product = tinyDB.getObject(StaticVariable.URL_FEATURED_PRODUCTS, Product.class);
                    arrayList = product.getData().getItems();
                    // Cached items show until the network response replaces them.
                    productsAdapter.updateData(arrayList);
                }
                getData();
            }
    }

    private void getData(){
        // Marks a request in flight and clears any failure flag; page picks the page the URL asks
        // for, e.g. "?page=3".
        isFinishLoad = false;
        isLoadFailed = false;
        connectionHelper = new ConnectionHelper<>(getActivity(),StaticVariable.URL_FEATURED_PRODUCTS+"?page="+page,RequesMode.Get,this,new Product());
        connectionHelper.execute();

    }

    @Override
    public void onFinish(Object object) {
        // Every response, success or not, stops all loading indicators and re-enables
        // pull-to-refresh.
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(true);
        footer.setVisibility(View.GONE);
        isFinishLoad = true;


        if(object==null){
            Log.d("onFinish", "gagal parsing");
            // If a later page fails, page is unchanged, so the user's next scroll to the bottom
            // retries the same page. If the first page fails, paging restarts from scratch.
            if(page>1){
                isLoadFailed = true;
            }else{
                page = 1;
                loadingmore = false;
                isLoadPage = true;
                totalData = 0;
            }
        }else{
            product = (Product)object;
            if(product.getSuccess()){
                totalData = product.getData().getTotal();
                int getPage = product.getData().getPage();
                // The next request asks for the page after the one the server says it returned: a
                // response for page 2 sets page to 3.
                page = getPage + 1;

                if(totalData<=0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.produk_tidak_ditemukan), Toast.LENGTH_SHORT).show();
                }

                // Page 1 replaces the list and is the only page cached; later pages are appended.
                if(getPage==1){//page 1
                    arrayList = product.getData().getItems();
                    tinyDB.putObject(StaticVariable.URL_FEATURED_PRODUCTS, product);
                    productsAdapter.updateData(arrayList);

                } else if(getPage>1){//page 2 dan selanjutnya
                    ArrayList<Item> newItems = product.getData().getItems();
                    productsAdapter.addData(newItems);
                }

                // More pages remain while the adapter holds fewer items than the total: 20 of 45
                // keeps loading on, 45 of 45 turns it off. On an unsuccessful response loadingmore
                // is left unchanged.
                loadingmore = productsAdapter.getCount()>=product.getData().getTotal() ? false : true;
            }
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Concatenating with "" turns the bundle value into a String for Uri.parse.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(slider.getBundle().get("extra")+""));
        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            // No app opens the link, e.g. a missing one ("null"), so the tap does nothing.
        }
    }
}
