/*
 * Shows the detail screen for the product stored under SELECTED_ITEM in TinyDB: name, discount,
 * store, an HTML description in a WebView and the product image. onCreateView fills these fields,
 * then sends a detail request whose reply sets the server-side wishlist status and overwrites the
 * item's id. setData sends a second request for related products, and onFinish puts up to five of
 * them into fixed slots. Clicks open the full image, share the product, add it to compare, toggle
 * the wishlist, or switch the screen to a related product. State shared between these paths lives
 * in item, isWishlist and featuredProduct, and onDestroy cancels both requests.
 */
package com.peldemex.diskonan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import peldemex.diskonan.connection.ConnectionHelper;
import peldemex.diskonan.connection.RequesMode;
import peldemex.diskonan.connection.RequestListener;
import peldemex.diskonan.database.TinyDB;
import peldemex.my.component.cachemanagement.FinishLoadImage;
import peldemex.my.component.cachemanagement.ImageLoader;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.activity.DetailImageActivity;
import com.peldemex.diskonan.activity.DetailProductActivity;
import com.peldemex.diskonan.helper.CompareHelper;
import com.peldemex.diskonan.helper.WishlistHelper;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import java.util.ArrayList;

import model.apique.diskonan.detailProduct.DetailProduct;
import model.apique.diskonan.product.Item;
import model.apique.diskonan.product.Product;

import net.appkraft.parallax.ParallaxScrollView;

/**
 * The suppression covers the setJavaScriptEnabled call in onCreateView. The class listens for view
 * clicks, for the related-products reply (onFinish) and for the wishlist helper's add/remove
 * result (isAddedToWishList).
 */
@SuppressLint("SetJavaScriptEnabled")
public class DeskripsiFragment extends BaseFragment implements View.OnClickListener, RequestListener,WishlistHelper.FinishAddToWishList {

    /**
     * The Bundle attached here is empty, so url and position never reach the fragment. The product
     * shown is read from TinyDB in onCreateView instead.
     */
    public static DeskripsiFragment newInstance(String url, int position){
        DeskripsiFragment deskripsiFragment = new DeskripsiFragment();
        Bundle bdl = new Bundle();
        deskripsiFragment.setArguments(bdl);
        return deskripsiFragment;
    }

    /**
     * Product on screen. It is loaded from TinyDB in onCreateView and is null before that; its id
     * is replaced when the detail reply arrives.
     */
    Item item;
    TinyDB tinyDB;
    TextView txtDiscount, txtProductName, txtStoreName;
    WebView txtProductDetail;
    ImageView imgProduct;
    RelativeLayout layoutActionBar;
    Button btnShare, btnWishlist;
    ParallaxScrollView parallax;
    ProgressBar progressBar;

    /**
     * Five fixed related-product slots: slot n shows list index n-1. They start hidden and become
     * visible only in setFeaturedItem.
     */
    LinearLayout layoutFeatured1, layoutFeatured2, layoutFeatured3, layoutFeatured4, layoutFeatured5;
    ImageView imgFeatured1, imgFeatured2, imgFeatured3, imgFeatured4, imgFeatured5;
    TextView txtFeaturedName1, txtFeaturedStore1, txtOldPrice1, txtNewPrice1;
    TextView txtFeaturedName2, txtFeaturedStore2, txtOldPrice2, txtNewPrice2;
    TextView txtFeaturedName3, txtFeaturedStore3, txtOldPrice3, txtNewPrice3;
    TextView txtFeaturedName4, txtFeaturedStore4, txtOldPrice4, txtNewPrice4;
    TextView txtFeaturedName5, txtFeaturedStore5, txtOldPrice5, txtNewPrice5;

    Button btnCompare;
    /**
     * Related-products query text, with everything except letters, digits and spaces removed. It
     * stays empty until onCreateView runs.
     */
    String keyword = "";
    /**
     * Chooses between add and remove when the wishlist button is clicked. Only the detail reply
     * and isAddedToWishList assign it.
     */
    boolean isWishlist = false;
    /**
     * Last successful related-products reply. Slot clicks index into its item list, and that is
     * safe because slots are shown only after onFinish assigns this field.
     */
    Product featuredProduct;

    WishlistHelper wishlistHelper;
    CompareHelper compareHelper;

    /**
     * Only delegates to the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Helpers are built before anything else because the wishlist label check and the click
        // handlers use them; this fragment is passed as the wishlist result callback.
        compareHelper = new CompareHelper(getActivity());
        tinyDB = new TinyDB(getActivity());
        wishlistHelper = new WishlistHelper(getActivity(),this);
        // The item must already be stored under SELECTED_ITEM, or the keyword line below fails on
        // null. Example of the stripping: "Kaos Polo (Pria)!" becomes "Kaos Polo Pria".
        item = tinyDB.getObject(StaticVariable.SELECTED_ITEM, Item.class);
        // Keep only letters, digits and spaces for the related-products query
        keyword = item.getKeyword().replaceAll("[^A-Za-z0-9 ]", "");
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_deskripsi_product, container, false);

        imgProduct = (ImageView) view.findViewById(R.id.img_product);
        txtDiscount = (TextView) view.findViewById(R.id.txt_diskon);
        txtProductName = (TextView) view.findViewById(R.id.txt_productName);
        txtProductDetail = (WebView) view.findViewById(R.id.txt_productDetail);
        parallax = (ParallaxScrollView)view.findViewById(R.id.scrolview);
        layoutActionBar = (RelativeLayout) view.findViewById(R.id.layout_actionbar);
        txtStoreName = (TextView) view.findViewById(R.id.txt_storeName);

        btnWishlist = (Button) view.findViewById(R.id.btn_whishlist);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        btnShare = (Button) view.findViewById(R.id.btn_share);
        btnCompare = (Button) view.findViewById(R.id.btn_compare);

        layoutFeatured1 = (LinearLayout) view.findViewById(R.id.layout_featured1);
        layoutFeatured2 = (LinearLayout) view.findViewById(R.id.layout_featured2);
        layoutFeatured3 = (LinearLayout) view.findViewById(R.id.layout_featured3);
        layoutFeatured4 = (LinearLayout) view.findViewById(R.id.layout_featured4);
        layoutFeatured5 = (LinearLayout) view.findViewById(R.id.layout_featured5);
        // All slots are hidden up front, so nothing shows until related products arrive. A reply
        // with fewer than five items leaves the rest hidden.
        layoutFeatured1.setVisibility(View.GONE);
        layoutFeatured2.setVisibility(View.GONE);
        layoutFeatured3.setVisibility(View.GONE);
        layoutFeatured4.setVisibility(View.GONE);
        layoutFeatured5.setVisibility(View.GONE);
        imgFeatured1 = (ImageView) view.findViewById(R.id.img_featured1);
        txtFeaturedName1 = (TextView) view.findViewById(R.id.txt_featuredName1);
        txtFeaturedStore1 = (TextView) view.findViewById(R.id.txt_featuredStorename1);
        txtOldPrice1 = (TextView) view.findViewById(R.id.txt_featuredOldprice1);
        txtNewPrice1 = (TextView) view.findViewById(R.id.txt_featuredNewprice1);
        imgFeatured2 = (ImageView) view.findViewById(R.id.img_featured2);
        txtFeaturedName2 = (TextView) view.findViewById(R.id.txt_featuredName2);
        txtFeaturedStore2 = (TextView) view.findViewById(R.id.txt_featuredStorename2);
        txtOldPrice2 = (TextView) view.findViewById(R.id.txt_featuredOldprice2);
        txtNewPrice2 = (TextView) view.findViewById(R.id.txt_featuredNewprice2);
        imgFeatured3 = (ImageView) view.findViewById(R.id.img_featured3);
        txtFeaturedName3 = (TextView) view.findViewById(R.id.txt_featuredName3);
        txtFeaturedStore3 = (TextView) view.findViewById(R.id.txt_featuredStorename3);
        txtOldPrice3 = (TextView) view.findViewById(R.id.txt_featuredOldprice3);
        txtNewPrice3 = (TextView) view.findViewById(R.id.txt_featuredNewprice3);
        imgFeatured4 = (ImageView) view.findViewById(R.id.img_featured4);
        txtFeaturedName4 = (TextView) view.findViewById(R.id.txt_featuredName4);
        txtFeaturedStore4 = (TextView) view.findViewById(R.id.txt_featuredStorename4);
        txtOldPrice4 = (TextView) view.findViewById(R.id.txt_featuredOldprice4);
        txtNewPrice4 = (TextView) view.findViewById(R.id.txt_featuredNewprice4);
        imgFeatured5 = (ImageView) view.findViewById(R.id.img_featured5);
        txtFeaturedName5 = (TextView) view.findViewById(R.id.txt_featuredName5);
        txtFeaturedStore5 = (TextView) view.findViewById(R.id.txt_featuredStorename5);
        txtOldPrice5 = (TextView) view.findViewById(R.id.txt_featuredOldprice5);
        txtNewPrice5 = (TextView) view.findViewById(R.id.txt_featuredNewprice5);

        // One listener serves every clickable view, and onClick tells them apart by view id.
        layoutFeatured1.setOnClickListener(this);
        layoutFeatured2.setOnClickListener(this);
        layoutFeatured3.setOnClickListener(this);
        layoutFeatured4.setOnClickListener(this);
        layoutFeatured5.setOnClickListener(this);
        btnWishlist.setOnClickListener(this);
        imgProduct.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnCompare.setOnClickListener(this);

        // The scroll view moves the product image as the page scrolls.
        parallax.setImageViewToParallax(imgProduct);

        // The first label comes from the local check in wishlistHelper.isWished. isWishlist is not
        // set here, so until the detail reply or the wishlist callback arrives, a click takes the
        // add branch.
        if (!wishlistHelper.isWished(item)){
            btnWishlist.setText(getResources().getString(R.string.tambahkan_ke_wishlist));
        }else{
            btnWishlist.setText(getResources().getString(R.string.hapus_dari_wishlist));
        }

        txtProductName.setText(item.getName());
        // The discount value is shown as-is with a percent sign, e.g. 25 becomes "25%".
        txtDiscount.setText(item.getDiskon() + "%");
        txtStoreName.setText(getResources().getString(R.string.tersedia_di) + " " + item.getStoreName());

        // The description is treated as HTML markup and rendered by the WebView rather than a
        // TextView.
        String get_isi=item.getDescription();
        WebSettings webSettings = txtProductDetail.getSettings();
        // JavaScript inside the description HTML runs, and text uses a default font size of 17.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFontSize(17);
        // loadData takes the HTML string directly, declared as text/html in UTF-8.
        txtProductDetail.loadData(get_isi, "text/html", "UTF-8");

        // Appending an empty string turns a null path into the text "null" instead of passing null
        // to the loader.
        String imagePath = item.getImagePath() + "";

        // Both load callbacks are empty, so the main image has no loading indicator or error
        // handling.
        ImageLoader imgLoader = new ImageLoader(getActivity());
        imgLoader.DisplayImage(imagePath, imgProduct, new FinishLoadImage() {
            @Override
            public void OnStartLoadImage() {

            }

            @Override
            public void OnFinishLoadImage(int status) {

            }
        });


        // The detail URL is URL_DETAIL_PRODUCT plus the product link run through Uri.encode, which
        // escapes reserved characters so the link travels as one value. Its reply goes to this
        // anonymous listener, not to the fragment's onFinish, which keeps it apart from the
        // related-products reply.
        connectionHelper = new ConnectionHelper<>(
                getActivity(), StaticVariable.URL_DETAIL_PRODUCT + Uri.encode(item.getLink()), RequesMode.Get,
                new RequestListener() {
                    @Override
                    public void onFinish(Object object) {
                        // A null reply is ignored, so the label chosen from local state stays.
                        if (object != null) {
                            DetailProduct product = (DetailProduct) object;
                            if (product.getSuccess()) {
                                // Only the first item in the reply's list is read, for both the
                                // wishlist status and the id.
                                boolean isWishlistStatus = product.getData().getItems().get(0).isWishlistStatus();
                                isWishlist = isWishlistStatus;
                                // The server's id replaces the stored one, so later wishlist and
                                // compare calls on this item carry it.
                                item.setId(product.getData().getItems().get(0).getId());
                                // The wishlist callback is reused so the field and the button
                                // label change together.
                                isAddedToWishList(isWishlistStatus);
                            }
                        }
                    }

                }, new DetailProduct());
        connectionHelper.execute();

        return view;
    }

    /**
     * Each helper is checked for null because featuredHelper exists only after setData and
     * connectionHelper only after onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (featuredHelper!=null){
            featuredHelper.cancelRequest();
        }
        if (connectionHelper!=null){
            connectionHelper.cancelRequest();
        }
    }



    /**
     * Nothing in this class calls setData, and it needs onCreateView to have set item and keyword
     * first. Example URL: keyword "Kaos Polo" with category 12 gives URL_RELATED_PRODUCTS + "Kaos
     * Polo&category_id=12". The reply comes to this fragment's onFinish.
     */
    @Override
    public void setData() {
        featuredHelper = new ConnectionHelper<>(getActivity(),
                StaticVariable.URL_RELATED_PRODUCTS + keyword + "&category_id=" + item.getCategoryId(),
                RequesMode.Get, this, new Product());
        featuredHelper.execute();
    }

    /**
     * featuredHelper carries the related-products request and connectionHelper carries the
     * product-detail request; onDestroy cancels both.
     */
    ConnectionHelper<Product> featuredHelper;
    ConnectionHelper<DetailProduct> connectionHelper;

    /**
     * Handles only the related-products reply. The progress bar is hidden first, whatever the
     * outcome.
     */
    @Override
    public void onFinish(Object object) {
        progressBar.setVisibility(View.GONE);
        if (object == null){
            // A failed request is only logged; the slots stay hidden.
            Log.d("featured", "error");
        }
        else {
            featuredProduct = (Product) object;
            if (featuredProduct.getSuccess()){
                // An empty item list skips setFeaturedItem, leaving every slot as onCreateView hid
                // it.
                if (featuredProduct.getData().getItems().size()>0){
                    setFeaturedItem(featuredProduct.getData().getItems());
                }
            }
        }
    }

    /**
     * Dispatches on view id. The wishlist and featured cases rely on state set by the network
     * replies.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_product:
                // The image path is handed to DetailImageActivity through TinyDB under
                // IMAGE_SELECTED, not as an intent extra.
                tinyDB.putString(StaticVariable.IMAGE_SELECTED, item.getImagePath());
                Intent intent = new Intent(getActivity(),
                        DetailImageActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_share:
                // Any exception while building or starting the share is caught and ignored, so a
                // failure does nothing visible.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Diskonan");
                    // For a product named "Sepatu Lari" the text begins with a newline, then Cek
                    // "Sepatu Lari" di, then another newline, followed by the address with the raw
                    // product link appended.
                    String sAux = "\nCek \"" + item.getName() + "\" di\n";
                    sAux = sAux + "https://shop.example/search/shop-item.php?link="+item.getLink();
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "Bagikan"));
                } catch(Exception e) {
                }
                break;
            case R.id.btn_compare:
                // The current item is handed to the compare helper as is, including any id set by
                // the detail reply.
                compareHelper.addProduct(item);
                break;
            case R.id.btn_whishlist:
                // Toggles based on isWishlist. The helper reports the result through
                // isAddedToWishList, which updates both the field and the label.
                if (!isWishlist){
                    wishlistHelper.addWish(item);
                }else {
                    wishlistHelper.removeWish(item);
                }
                break;
            case R.id.layout_featured1:
                // Replaces the stored selection with related item 0, so the new
                // DetailProductActivity shows that product. finish then closes the current screen,
                // and Back does not return to it.
                tinyDB.putObject(StaticVariable.SELECTED_ITEM, featuredProduct.getData().getItems().get(0));
                Intent intent1 = new Intent(getActivity(), DetailProductActivity.class);
                getActivity().startActivity(intent1);
                // Custom transition animations replace the default ones for this switch to the
                // next product.
                getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
                getActivity().finish();
                break;
            case R.id.layout_featured2:
                // Same as slot 1, using related item 1.
                tinyDB.putObject(StaticVariable.SELECTED_ITEM, featuredProduct.getData().getItems().get(1));
                Intent intent2 = new Intent(getActivity(), DetailProductActivity.class);
                getActivity().startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
                getActivity().finish();
                break;
            case R.id.layout_featured3:
                // Same as slot 1, using related item 2.
                tinyDB.putObject(StaticVariable.SELECTED_ITEM, featuredProduct.getData().getItems().get(2));
                Intent intent3 = new Intent(getActivity(), DetailProductActivity.class);
                getActivity().startActivity(intent3);
                getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
                getActivity().finish();
                break;
            case R.id.layout_featured4:
                // Same as slot 1, using related item 3.
                tinyDB.putObject(StaticVariable.SELECTED_ITEM, featuredProduct.getData().getItems().get(3));
                Intent intent4 = new Intent(getActivity(), DetailProductActivity.class);
                getActivity().startActivity(intent4);
                getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
                getActivity().finish();
                break;
            case R.id.layout_featured5:
                // Same as slot 1, using related item 4.
                tinyDB.putObject(StaticVariable.SELECTED_ITEM, featuredProduct.getData().getItems().get(4));
                Intent intent5 = new Intent(getActivity(), DetailProductActivity.class);
                getActivity().startActivity(intent5);
                getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
                getActivity().finish();
                break;
            default:
                break;
        }
    }



    /**
     * Fills slot n only when the list has more than n-1 items; items past the fifth are ignored.
     * Example: a list of 3 shows slots 1 to 3 and hides slots 4 and 5.
     */
    private void setFeaturedItem(ArrayList<Item> featuredList){
        if (featuredList.size() > 0) {
            layoutFeatured1.setVisibility(View.VISIBLE);
            // A new ImageLoader is created per slot, and its load callbacks are left empty.
            ImageLoader imgLoader = new ImageLoader(getActivity());
            imgLoader.DisplayImage(featuredList.get(0).getImagePath(), imgFeatured1, new FinishLoadImage() {
                @Override
                public void OnStartLoadImage() {

                }

                @Override
                public void OnFinishLoadImage(int status) {

                }
            });
            txtFeaturedName1.setText(featuredList.get(0).getName());
            txtFeaturedStore1.setText(getResources().getString(R.string.tersedia_di) + " " +
                    featuredList.get(0).getStoreName());
            // An old price of exactly "0" hides the strike-through view; its text is still set
            // below.
            if (featuredList.get(0).getOldPrice().equals("0")) {
                txtOldPrice1.setVisibility(View.GONE);
            }

            // Double.parseDouble throws NumberFormatException on a non-numeric price. Example:
            // "150000" parses to 150000.0, which is formatted by priceWithoutDecimal and prefixed
            // with "Rp. ".
            txtOldPrice1.setText("Rp. " + StaticVariable.priceWithoutDecimal(
                    Double.parseDouble(featuredList.get(0).getOldPrice())));
            // The strike-through flag is ORed into the existing paint flags, keeping the other
            // flags.
            txtOldPrice1.setPaintFlags(txtOldPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txtNewPrice1.setText("Rp. " + StaticVariable.priceWithoutDecimal(
                    Double.parseDouble(featuredList.get(0).getNewPrice())));
        }else {
            layoutFeatured1.setVisibility(View.GONE);
        }

        // Slot 2 needs at least two items and follows the same steps with index 1.
        if (featuredList.size() > 1) {
            layoutFeatured2.setVisibility(View.VISIBLE);
            ImageLoader imgLoader = new ImageLoader(getActivity());
            imgLoader.DisplayImage(featuredList.get(1).getImagePath(), imgFeatured2, new FinishLoadImage() {
                @Override
                public void OnStartLoadImage() {

                }

                @Override
                public void OnFinishLoadImage(int status) {

                }
            });
            txtFeaturedName2.setText(featuredList.get(1).getName());
            txtFeaturedStore2.setText(getResources().getString(R.string.tersedia_di) + " " +
                    featuredList.get(1).getStoreName());
            if (featuredList.get(1).getOldPrice().equals("0")) {
                txtOldPrice2.setVisibility(View.GONE);
            }

            txtOldPrice2.setText("Rp. " + StaticVariable.priceWithoutDecimal(
                    Double.parseDouble(featuredList.get(1).getOldPrice())));
            txtOldPrice2.setPaintFlags(txtOldPrice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txtNewPrice2.setText("Rp. " + StaticVariable.priceWithoutDecimal(
                    Double.parseDouble(featuredList.get(1).getNewPrice())));
        }else {
            layoutFeatured2.setVisibility(View.GONE);
        }

        // Slot 3 needs at least three items and uses index 2.
        if (featuredList.size() > 2) {
            layoutFeatured3.setVisibility(View.VISIBLE);
            ImageLoader imgLoader = new ImageLoader(getActivity());
            imgLoader.DisplayImage(featuredList.get(2).getImagePath(), imgFeatured3, new FinishLoadImage() {
                @Override
                public void OnStartLoadImage() {

                }

                @Override
                public void OnFinishLoadImage(int status) {

                }
            });
            txtFeaturedName3.setText(featuredList.get(2).getName());
            txtFeaturedStore3.setText(getResources().getString(R.string.tersedia_di) + " " +
                    featuredList.get(2).getStoreName());
            if (featuredList.get(2).getOldPrice().equals("0")) {
                txtOldPrice3.setVisibility(View.GONE);
            }

            txtOldPrice3.setText("Rp. " + StaticVariable.priceWithoutDecimal(
                    Double.parseDouble(featuredList.get(2).getOldPrice())));
            txtOldPrice3.setPaintFlags(txtOldPrice3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txtNewPrice3.setText("Rp. " + StaticVariable.priceWithoutDecimal(
                    Double.parseDouble(featuredList.get(2).getNewPrice())));
        }else {
            layoutFeatured3.setVisibility(View.GONE);
        }

        // Slot 4 needs at least four items and uses index 3.
        if (featuredList.size() > 3) {
            layoutFeatured4.setVisibility(View.VISIBLE);
            ImageLoader imgLoader = new ImageLoader(getActivity());
            imgLoader.DisplayImage(featuredList.get(3).getImagePath(), imgFeatured4, new FinishLoadImage() {
                @Override
                public void OnStartLoadImage() {

                }

                @Override
                public void OnFinishLoadImage(int status) {

                }
            });
            txtFeaturedName4.setText(featuredList.get(3).getName());
            txtFeaturedStore4.setText(getResources().getString(R.string.tersedia_di) + " " +
                    featuredList.get(3).getStoreName());
            if (featuredList.get(3).getOldPrice().equals("0")) {
                txtOldPrice4.setVisibility(View.GONE);
            }

            txtOldPrice4.setText("Rp. " + StaticVariable.priceWithoutDecimal(
                    Double.parseDouble(featuredList.get(3).getOldPrice())));
            txtOldPrice4.setPaintFlags(txtOldPrice3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txtNewPrice4.setText("Rp. " + StaticVariable.priceWithoutDecimal(
                    Double.parseDouble(featuredList.get(3).getNewPrice())));
        }else {
            layoutFeatured4.setVisibility(View.GONE);
        }

        // Slot 5 needs at least five items and uses index 4; any further items are not shown.
        if (featuredList.size() > 4) {
            layoutFeatured5.setVisibility(View.VISIBLE);
            ImageLoader imgLoader = new ImageLoader(getActivity());
            imgLoader.DisplayImage(featuredList.get(4).getImagePath(), imgFeatured5, new FinishLoadImage() {
                @Override
                public void OnStartLoadImage() {

                }

                @Override
                public void OnFinishLoadImage(int status) {

                }
            });
            txtFeaturedName5.setText(featuredList.get(4).getName());
            txtFeaturedStore5.setText(getResources().getString(R.string.tersedia_di) + " " +
                    featuredList.get(4).getStoreName());
            if (featuredList.get(4).getOldPrice().equals("0")) {
                txtOldPrice5.setVisibility(View.GONE);
            }

            txtOldPrice5.setText("Rp. " + StaticVariable.priceWithoutDecimal(
                    Double.parseDouble(featuredList.get(4).getOldPrice())));
            txtOldPrice5.setPaintFlags(txtOldPrice3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txtNewPrice5.setText("Rp. " + StaticVariable.priceWithoutDecimal(
                    Double.parseDouble(featuredList.get(4).getNewPrice())));
        }else {
            layoutFeatured5.setVisibility(View.GONE);
        }
    }

    /**
     * Called by WishlistHelper after an add or remove, and by the detail reply with the server's
     * status. True sets the remove label and false sets the add label, so the next click does the
     * opposite.
     */
    @Override
    public void isAddedToWishList(boolean isAdded) {
        Log.d("isAddedToWishList", "" + isAdded);
        isWishlist = isAdded;
        if (isAdded){
            btnWishlist.setText(getResources().getString(R.string.hapus_dari_wishlist));
        }else {
            btnWishlist.setText(getResources().getString(R.string.tambahkan_ke_wishlist));
        }
    }
}
