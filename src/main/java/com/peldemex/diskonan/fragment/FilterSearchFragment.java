/*
 * Dialog that collects search filters (parent category and subcategory, sort order, price range
 * and stores), hands the result to an EditCategorySearchListener and closes. Parent categories and
 * stores come from the TinyDB cache, while subcategories are fetched from the network whenever a
 * new parent category is picked, and onFinish fills the subcategory spinner with them. Each
 * spinner's selection listener writes into shared fields (idCategory, idParent, the label parts
 * and the chosen query fragments), and onClick reads them all to build the category parameter, the
 * query string and a display label. The pending subcategory request is cancelled on dismiss and
 * when the view is destroyed.
 */
package com.peldemex.diskonan.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import peldemex.diskonan.connection.ConnectionHelper;
import peldemex.diskonan.connection.RequesMode;
import peldemex.diskonan.connection.RequestListener;
import peldemex.diskonan.database.TinyDB;
import peldemex.my.component.MultiSpinner;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.adapter.CustomSpinnerAdapter;
import com.peldemex.diskonan.adapter.SpinnerAdapterString;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import java.util.ArrayList;

import model.apique.diskonan.category.Category;
import model.apique.diskonan.category.Item;
import model.apique.diskonan.stores.Data;

public class FilterSearchFragment extends DialogFragment implements RequestListener,View.OnClickListener {
    Spinner spinnerKriteria, spinnerUrutkan, spinnerRentangHarga;
    Spinner spinnerKategori, spinnerSubKategori;
    View view;
    /**
     * arrayList holds the cached parent categories with an "all" entry at index 0; subCategories
     * holds the current parent's children, also with an "all" entry at index 0 once loaded.
     */
    ArrayList<Item> arrayList, subCategories = new ArrayList<>();
    CustomSpinnerAdapter kategoriAdapter, subKategoriAdapter;
    ProgressBar progressBar;
    /**
     * -1 means no parent category's subcategories are loaded; the value prevents refetching
     * subcategories for the same position.
     */
    int categoryPosition = -1;
    /**
     * idCategory is the id sent with the search and idParent the chosen parent's id; both start at
     * "0", the id of the "all categories" entry. parentCategory and subCategory form the label
     * shown when at most one filter is set.
     */
    String parentCategory = "", subCategory = "", idCategory = "0";
    ConnectionHelper<Category> connectionHelper;
    EditCategorySearchListener categorySearchListener;
    Button btnKirim;
    /**
     * Each array lines up by index with the string-array resource shown in its spinner, so spinner
     * position n picks element n; a resource array longer than its Java array would make the
     * lookup throw. For sort and price range, element 0 is skipped in onClick only if it equals
     * the pilih_salah_satu string resource.
     */
    String[] arrUrutkanBerdasarkan = new String[]{"Pilih salah satu", "&orderBy=diskon&orderByCriteria=desc",
            "&orderBy=new_price&orderByCriteria=asc", "&orderBy=new_price&orderByCriteria=desc"},
            arrKriteria = new String[]{"Pilih salah satu", "desc", "asc"},
            arrRangeHarga = new String[]{"Pilih salah satu", "rangeParam=<&rangeValue=500000", "rangeFrom=500000&rangeTo=1000000",
                    "rangeFrom=1000000&rangeTo=3000000", "rangeFrom=3000000&rangeTo=5000000",
                    "rangeFrom=5000000&rangeTo=7000000", "rangeFrom=7000000&rangeTo=10000000", "rangeFrom=10000000&rangeTo=20000000",
                    "rangeParam=>&rangeValue=20000000"};
    /**
     * Hold the array elements for the current positions of the sort, criteria and price-range
     * spinners.
     */
    String urutkanBerdasarkan = "", kriteria = "", rangeHarga = "";
    TinyDB tinyDB;
    Data dataStore;
    ArrayList<model.apique.diskonan.stores.Item> stores = new ArrayList<>();
    /**
     * One flag per store, in the order of stores; null until the store spinner reports a
     * selection, and while null no store filter is added.
     */
    boolean[] selectedStore;
    MultiSpinner spinnerToko;
    /**
     * Store names for the multi-select spinner, in the same order as stores.
     */
    ArrayList<String> strings;
    String idParent = "0";

    public FilterSearchFragment() {
        // Required empty public constructor
    }
    /**
     * Only this constructor sets the listener that onClick reports to.
     */
    @SuppressLint("ValidFragment")
    public FilterSearchFragment(EditCategorySearchListener categorySearchListener) {
        this.categorySearchListener = categorySearchListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists by onStart, so its size is set here: full width, height
        // fitting the content.
        Dialog d = getDialog();
        if (d != null)
        {
            d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tinyDB = new TinyDB(getActivity());
        // The no-title feature must be requested before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.fragment_filter_dialog, container);

        spinnerKategori = (Spinner)view.findViewById(R.id.spinner_kategori);
        spinnerSubKategori = (Spinner)view.findViewById(R.id.spinner_subkategori);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);

        btnKirim = (Button)view.findViewById(R.id.btn_submit);

        spinnerKriteria = (Spinner)view.findViewById(R.id.spinner_kriteria);
        spinnerUrutkan = (Spinner)view.findViewById(R.id.spinner_urutkanberdasarkan);
        spinnerRentangHarga = (Spinner)view.findViewById(R.id.spinner_rangeharga);
        spinnerToko = (MultiSpinner)view.findViewById(R.id.spinner_toko);


        btnKirim.setOnClickListener(this);

        // Parent categories come only from the cache under StaticVariable.CATEGORIES; the dummy at
        // index 0 with id "0" stands for all categories.
        Category category = tinyDB.getObject(StaticVariable.CATEGORIES,Category.class);
        arrayList = category.getData().getItems();
        Item itemDummy = new Item();
        itemDummy.setId("0");
        itemDummy.setName("Semua kategori");
        arrayList.add(0,itemDummy);

        kategoriAdapter = new CustomSpinnerAdapter(getActivity(),R.layout.layout_spinner_item,arrayList);
        spinnerKategori.setAdapter(kategoriAdapter);

        subKategoriAdapter = new CustomSpinnerAdapter(getActivity(),R.layout.layout_spinner_item,subCategories);
        spinnerSubKategori.setAdapter(subKategoriAdapter);

        SpinnerAdapterString adapterUrutkan = new SpinnerAdapterString(getActivity(),R.layout.layout_spinner_item,getResources().getStringArray(R.array.arr_urutkanberdasarkan));
        spinnerUrutkan.setAdapter(adapterUrutkan);

        SpinnerAdapterString adapterKriteria = new SpinnerAdapterString(getActivity(),R.layout.layout_spinner_item,getResources().getStringArray(R.array.arr_kriteria));
        spinnerKriteria.setAdapter(adapterKriteria);

        SpinnerAdapterString adapterRangeHarga = new SpinnerAdapterString(getActivity(),R.layout.layout_spinner_item,getResources().getStringArray(R.array.arr_range_harga));
        spinnerRentangHarga.setAdapter(adapterRangeHarga);

        // With no cached stores the list stays empty and the store spinner offers no choices.
        if(tinyDB.getObject(StaticVariable.URL_GETSTORES,Data.class)!=null){
            dataStore = tinyDB.getObject(StaticVariable.URL_GETSTORES,Data.class);
            stores = dataStore.getItems();
        }
        strings = new ArrayList<>();
        for (int i = 0; i < stores.size(); i++) {
            strings.add(stores.get(i).getName());
        }

        spinnerToko.setItems(strings, getResources().getString(R.string.semua_toko), new MultiSpinner.MultiSpinnerListener(){
            @Override
            public void onItemsSelected(boolean[] selected) {
                // Kept for onClick, where index i refers to stores.get(i).
                selectedStore = selected;
            }
        });

        spinnerKategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                parentCategory = arrayList.get(position).getName();
                idCategory = arrayList.get(position).getId();
                idParent = arrayList.get(position).getId();
                // A fetch runs only for a newly chosen parent other than "all"; picking the same
                // position again keeps the loaded subcategories. The subcategory spinner is
                // emptied while the request runs.
                if(categoryPosition!=position && position!=0){
                    subKategoriAdapter.updateData(new ArrayList<Item>());
                    String idCategory = arrayList.get(position).getId();
                    getSubCategories(idCategory);
                    categoryPosition = position;
                }

                // Choosing "all" clears the subcategory label and list and resets
                // categoryPosition, so any parent picked next is fetched again.
                if(position == 0){
                    subCategory = "";
                    categoryPosition = -1;
                    subCategories = new ArrayList<>();
                    subKategoriAdapter.updateData(subCategories);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerSubKategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // Position 0 is the "all" dummy added in onFinish, so it falls back to the parent
                // id; any other position sets the subcategory id and adds " > name" to the label.
                if(position>0){
                    idCategory = subCategories.get(position).getId();
                    subCategory = " > "+subCategories.get(position).getName();
                } else {
                    subCategory = "";
                    idCategory = idParent;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerUrutkan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
               // The position indexes the parallel array, e.g. position 2 stores
               // "&orderBy=new_price&orderByCriteria=asc".
               urutkanBerdasarkan = arrUrutkanBerdasarkan[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerKriteria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                kriteria = arrKriteria[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerRentangHarga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // E.g. position 2 stores "rangeFrom=500000&rangeTo=1000000", which onClick
                // prefixes with "&range=new_price&".
                rangeHarga = arrRangeHarga[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps a late subcategory response from touching views that are gone.
        if(connectionHelper!=null){
            connectionHelper.cancelRequest();
        }
    }

    private void getSubCategories(String parentId){
        progressBar.setVisibility(View.VISIBLE);

        // The parent id is appended directly to the category-list URL, and this fragment receives
        // the response in onFinish.
        connectionHelper = new ConnectionHelper<>(getActivity(),StaticVariable.URL_LIST_CATEGORIES+parentId,RequesMode.Get,this,new Category());
        connectionHelper.execute();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the dialog, by submit or otherwise, cancels the pending subcategory request too.
        if(connectionHelper!=null){
            connectionHelper.cancelRequest();
        }
    }

    @Override
    public void onFinish(Object object) {
        progressBar.setVisibility(View.GONE);
        // A failed request leaves the subcategory spinner empty; an unsuccessful response leaves
        // it as the category listener cleared it.
        if(object==null){
            subCategories = new ArrayList<>();
            subKategoriAdapter.updateData(subCategories);
        } else {
            Category cat =(Category)object;
            if(cat.getSuccess()){
                subCategories = cat.getData().getItems();
                Item itemDummy = new Item();
                itemDummy.setId("0");
                itemDummy.setName("Semua kategori");
                // The "all" dummy at index 0 lets the subcategory spinner fall back to the parent
                // category.
                subCategories.add(0,itemDummy);
                subKategoriAdapter.updateData(subCategories);
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                String parameter = "";
                String category_id = "", rangeParameter="", order="", storeIdParameter="";
                //multiselect spinner pilih toko
                String selectedStoreIDs = "";//parameter untuk api & untuk text filters search
                // isSkip1M becomes true when at least one store is left unselected, so choosing
                // every store adds no filter to the count.
                boolean isSkip1M;
                // Only the size of arrfilters is read: each entry marks one active filter,
                // whatever string it holds.
                ArrayList<String> arrfilters = new ArrayList<>();
                isSkip1M = false;
                if(selectedStore!=null){
                    // Expects selectedStore to have one flag per store. Each chosen id is added
                    // after a comma: ids 3 and 7 give ",3,7", so the parameter becomes
                    // "&storeIds=,3,7".
                    for(int i=0; i<stores.size(); i++){
                        if(selectedStore[i]){
                            selectedStoreIDs = selectedStoreIDs+","+stores.get(i).getId();
                        } else {
                            isSkip1M = true;
                        }
                    }
                    Log.d("selected StoreIDs", selectedStoreIDs);
                    if(!selectedStoreIDs.isEmpty()){//storeIds as a comma-separated string
                        storeIdParameter = "&storeIds="+selectedStoreIDs;

                        if(isSkip1M){
                            // Counts the store filter; order is still empty here, since only the
                            // entry, not its text, matters.
                            arrfilters.add(order);
                        }
                    }
                }

                //urutkan berdasarkan
                if(!urutkanBerdasarkan.equals(getResources().getString(R.string.pilih_salah_satu))){
                    // Any sort choice other than the placeholder becomes the start of the query
                    // string and counts as a filter.
                    order = urutkanBerdasarkan;
                    arrfilters.add(order);
                }
                //by range harga
                if(!rangeHarga.equals(getResources().getString(R.string.pilih_salah_satu))){
                    // E.g. range position 1 gives
                    // "&range=new_price&rangeParam=<&rangeValue=500000".
                    rangeParameter = "&range=new_price&"+rangeHarga;
                    arrfilters.add(rangeParameter);
                }
                //by category
                if(idCategory.equals(idParent)){
                    // idCategory equals idParent unless a real subcategory is chosen; then the
                    // parent id is sent, "0" for all categories, and no filter is counted.
                    category_id = "&parentCategoryIds="+idParent;
                } else {
                    category_id = "&category_id="+idCategory;
                    // A chosen subcategory counts as one filter.
                    arrfilters.add(order);
                }

                //*parameter
                parameter = order + rangeParameter + storeIdParameter;
                String categories = "";
                // With two or more filters the label is the count plus the filter string, e.g. "2
                // " followed by R.string.filter for sort plus range; otherwise it is the category
                // label, the parent name followed by " > " and the subcategory name when one is
                // chosen.
                if(arrfilters.size()>1){
                    categories = arrfilters.size()+" "+getResources().getString(R.string.filter);
                }else{
                    categories = parentCategory + subCategory;
                }
                // Sends the category parameter (either "&parentCategoryIds=" or "&category_id="
                // with an id), the label and the query string.
                categorySearchListener.onFinishEditCategorySearch(category_id, categories, parameter);
                dismiss();
                break;
        }
    }
    /**
     * Receives the result of onClick: category parameter, display label and the remaining query
     * string.
     */
    public interface EditCategorySearchListener{
        void onFinishEditCategorySearch(String idCategory, String categoryName, String parameter);
    }
}
