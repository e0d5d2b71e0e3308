/*
 * Shows a two-column grid of products fetched from the server, either for the category passed in
 * the launch extras or for a typed search. Each response is parsed in full into tempProductData,
 * and allProductData, which the adapter shares, is filled 20 rows at a time as the outer
 * NestedScrollView reaches its bottom. The cart is a JSON array string kept in shared preferences
 * and copied into CommonVariable.arraycart. Its entries are summed for the footer and counted for
 * the toolbar badge each time the screen resumes. Tapping a product opens ProductSpecification
 * with the raw JSON object at the same index in jsonArrayProducts.
 */
package com.renvirel.novumsofttech;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renvirel.novumsofttech.notification.NotificationCountSetClass;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuActivity extends AppCompatActivity {


    //  This part is for cart showing  at menu
    Toolbar toolbar;
    /**
     * Badge count for the cart menu item. It is set from the stored cart's length and from
     * calculate_Bill, and read in onPrepareOptionsMenu. Being static, it is shared by every
     * instance of this activity.
     */
    static int notificationCountCart = 0;
    MenuItem nav_cart;

    /**
     * Rows now shown in the grid. The adapter holds this same list object, so appending to it and
     * calling notifyDataSetChanged grows the grid.
     */
    ArrayList<ProductDetails> allProductData;
    LinearLayout footerLayout;
    EditText edit_query;
    private RecyclerView vertical_recycler_view;

    /**
     * Every row parsed from the latest response; it is replaced on each response and pages are
     * copied out of it.
     */
    ArrayList<ProductDetails> tempProductData;
    /**
     * Page size: the first page and each later scroll page add at most this many rows.
     */
    int totalItemsToLoad = 20;

    /**
     * Raw product array from the latest response. Its indexes line up with tempProductData and
     * allProductData, so a grid position also indexes this array.
     */
    JSONArray jsonArrayProducts;
    /**
     * Start index in tempProductData of the most recently appended page. It is reset to 0 per
     * response and advanced by one page before each loadDataProducts call.
     */
    int offset;

    /**
     * Initializing variables defined
     **/
    private Context mContext;
    private ProgressDialog progress;
    TextView textviewItemCountFotter, txtTotalAmount;

    LinearLayout layoutNoProduct;


    // For Pagination
    boolean loadingMoreData = true;
    /**
     * Scratch values the scroll listener reads from gridLayoutManager before deciding whether to
     * append a page.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Rebuilt for every non-empty response, so the scroll listener always reads the manager of the
     * current grid.
     */
    GridLayoutManager gridLayoutManager;
    
    FloatingActionButton fab;

    /**
     * Null until the first non-empty response builds one, which is why onResume checks it.
     */
    private VerticalAdapter verticalAdapter;

    private ImageView imageViewSearch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        initToolBar();

        layoutNoProduct = findViewById(R.id.layoutNoProduct);

        Bundle bundle = getIntent().getExtras();
        // Both values default to -1. "categoryID" is read only when "type" is 1, and both go
        // unchanged into loadProducts, so a launch without extras asks for searchby=-1&ID=-1.
        int categoryID = -1, type = -1;

        if (bundle != null) {
            type = bundle.getInt("type");

            if (type == 1) {
                categoryID = bundle.getInt("categoryID");
            }
        }


        fab = findViewById(R.id.fab);


        allProductData = new ArrayList<>();
        tempProductData = new ArrayList<>();

        mContext = this;

        if (isNetworkAvailable()) {
            // The cart starts as an empty array so calculate_Bill has something to loop over when
            // nothing is saved; read_Stored_Order_From_Memory replaces it if preferences hold an
            // order.
            CommonVariable.arraycart = new JSONArray();

            progress = new ProgressDialog(mContext);


            textviewItemCountFotter = findViewById(R.id.textviewItemCountFotter);
            txtTotalAmount = findViewById(R.id.textviewTotalAmt);

            imageViewSearch = findViewById(R.id.imageViewSearch);
            edit_query = findViewById(R.id.edit_query);

            textviewItemCountFotter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goCart = new Intent(mContext, CartActivity.class);
                    startActivity(goCart);
                }
            });

            txtTotalAmount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goCart = new Intent(mContext, CartActivity.class);
                    startActivity(goCart);
                }
            });

            footerLayout = findViewById(R.id.footerLayout);

            vertical_recycler_view = findViewById(R.id.vertical_recycler_view_pro);
            vertical_recycler_view.setNestedScrollingEnabled(false);
            final NestedScrollView mNestedScrollView = findViewById(R.id.mNestedScrollView);


            // The RecyclerView has nested scrolling turned off and is laid out in full inside the
            // NestedScrollView, so paging has to watch the outer view. The support library's
            // listener works on every API level.
            mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The last child is the scrolled content. The bottom is reached when scrollY
                    // is at least the content height minus the viewport height: with content 3000
                    // and viewport 1200, that is from 1800 on. Only downward scrolls count.
                    View view = v.getChildAt(v.getChildCount() - 1);
                    if (view != null) {
                        if (scrollY >= (view.getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY) {

                            visibleItemCount = gridLayoutManager.getChildCount();
                            totalItemCount = gridLayoutManager.getItemCount();
                            pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();


                            if (loadingMoreData) {
                                // Only appends when the grid also reports its last item within
                                // first visible position plus visible child count, and paging is
                                // still on.
                                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                    showToast("Loading new data..");
                                    start_Progress_Dialog();
                                    // The offset moves before loadDataProducts reads it: with 45
                                    // rows, the first scroll sets it to 20 and adds rows 20 to 39.
                                    offset = offset + totalItemsToLoad;
                                    loadDataProducts();
                                }
                            }
                        }
                    }
                }
            });


            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outer view is scrolled, since it, not the RecyclerView, holds the scroll
                    // position.
                    mNestedScrollView.scrollTo(0, 0);
                }
            });


            // Loads the saved cart into CommonVariable.arraycart and the badge count before the
            // product request goes out.
            read_Stored_Order_From_Memory();
            loadProducts(type, categoryID);

        } else {
            // Returning here leaves the search icon and field without listeners, and no product
            // request is made.
            Toast.makeText(mContext, "No network check Internet connection", Toast.LENGTH_SHORT).show();
            // search views are not initialized without network
            return;
        }



        imageViewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty text is refused; a query of spaces passes here and becomes empty
                // after the trim in loadProductsBySearch.
                if (edit_query.getText().toString().isEmpty()) {
                    showToast("Please enter query to search.");
                } else {
                    loadProductsBySearch();
                    // Sends Done to the field after the request starts. The listener below returns
                    // false for Done, so TextView's default Done handling runs and hides the soft
                    // keyboard.
                    edit_query.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
            }
        });

        edit_query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search key, marking it handled without starting a
                // search; searching runs only from the icon.
                return actionId == EditorInfo.IME_ACTION_SEARCH;
            }
        });

    }


    //  This part is for cart showing  at menu

    public void initToolBar() {
        // Makes the toolbar the action bar with the title "Products"; its back arrow just finishes
        // this activity.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//enables back button
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Products");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        // SRC_ATOP keeps the arrow's shape and paints it white.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shop_drawer, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs after every invalidateOptionsMenu, so the badge shows whatever
        // notificationCountCart holds at that moment.
        nav_cart = menu.findItem(R.id.action_cart);
        NotificationCountSetClass.setAddToCart(mContext, nav_cart, notificationCountCart);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_cart) {
            Intent goCart = new Intent(mContext, CartActivity.class);
            startActivity(goCart);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds rows when returning from another screen.
        if (verticalAdapter != null)
            verticalAdapter.notifyDataSetChanged();


        // The stored copy of the cart is read first, so the totals and the badge count come from
        // it, and invalidateOptionsMenu makes onPrepareOptionsMenu redraw the badge.
        read_Stored_Order_From_Memory();

        // calculate_Bill also overwrites notificationCountCart with its own entry count before
        // invalidateOptionsMenu redraws the badge.
        calculate_Bill();
        invalidateOptionsMenu();


    }

    private boolean isNetworkAvailable() {
        return new ConnectionDetector(mContext).isConnectingToInternet();
    }

    void read_Stored_Order_From_Memory() {
        try {

            // The cart is saved as a JSON array string under the key "Object".
            SharedPreferences preferencesCart = mContext.getSharedPreferences(Settings.MyPREFERENCES, Context.MODE_PRIVATE);
            String responseJsonStr = preferencesCart.getString("Object", null);

            // A missing key leaves arraycart and the count as they were. A parse failure throws
            // before the assignment, so the old values stay then too.
            if (responseJsonStr != null) {

                CommonVariable.arraycart = new JSONArray(responseJsonStr);

                notificationCountCart = CommonVariable.arraycart.length();

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void calculate_Bill() {
        try {

            // Totals restart at zero on each call, so repeated resumes do not add up.
            CommonVariable.totalBill = 0;
            CommonVariable.totalProductIncart = 0;
            for (int i = 0; i < CommonVariable.arraycart.length(); i++) {
                JSONObject jsonObjectdata = CommonVariable.arraycart.getJSONObject(i);

                JSONObject jsonObjectOrder = jsonObjectdata.getJSONObject("orderitem");

                String orderAmount = jsonObjectOrder.getString("amt");


                // A missing "orderitem" or "amt", or a non-numeric amount, throws and ends the
                // loop. The totals are then left partly summed and the labels are not updated.
                Float amt = Float.parseFloat(orderAmount);
                CommonVariable.totalProductIncart = CommonVariable.totalProductIncart + 1;

                CommonVariable.totalBill = CommonVariable.totalBill + amt;


            }

            // Example: entries with amounts "120.5" and "30" give "Total ₹ 150.50" and "Products
            // (2)". The count is one per cart entry, not per unit.
            txtTotalAmount.setText("Total \u20B9 " + String.format("%.2f", CommonVariable.totalBill));
            textviewItemCountFotter.setText("Products (" + CommonVariable.totalProductIncart + ")");

            notificationCountCart = CommonVariable.totalProductIncart;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void start_Progress_Dialog() {
        try {
            // Indeterminate and not cancelable by back or outside touch, so it stays until
            // stop_Progress_Dialog dismisses it.
            progress.setMessage("Loading Wait... ");
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void stop_Progress_Dialog() {
        try {
            progress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showToast(String message) {
        // The concatenation always yields a String; a null message, such as a Volley error without
        // text, shows as "null".
        Toast.makeText(mContext, "" + message, Toast.LENGTH_SHORT).show();
    }

    class ProductDetails {
        /**
         * Display fields for one grid cell. They default to empty strings, so a product without
         * units shows only the currency sign as its price.
         */
        private String mrpPrice = "";
        private String productDiscount = "";
        private String pimageUrl = "";
        private String pname = "";
    }


    void loadProducts(int searchBy, int ID) {


        // Example: type 1 and category 7 append "getCategoryProductlist&searchby=1&ID=7" to
        // Settings.url.
        String url = Settings.url + "getCategoryProductlist" + "&searchby=" + searchBy + "&ID=" + ID;

        // The numbers appended here hold no spaces or newlines, so these replacements only touch
        // the Settings.url part.
        url = url.replaceAll(" ", "%20");
        url = url.replaceAll("\n", "%20");


        callServer(url);
    }


    void loadProductsBySearch() {

        String url;
        // Uri.encode already turns spaces into %20, so "red apple" becomes "red%20apple" and the
        // replacements below find none in the query.
        url = Settings.url + "getProductlistBySearch" + "&searchby=" + Uri.encode(edit_query.getText().toString().trim());

        url = url.replaceAll(" ", "%20");
        url = url.replaceAll("\n", "%20");


        callServer(url);

    }

    void callServer(final String finalURL) {

        // Shown for every request; the success and error handling below dismiss it.
        start_Progress_Dialog();


        StringRequest stringRequest = new StringRequest(Request.Method.GET, finalURL,
                new Response.Listener<String>() {

                    @SuppressLint("RestrictedApi")
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObjectMain = new JSONObject(response);

                            // Both callers build URLs with one of these names, so category and
                            // search responses are parsed the same way.
                            if (finalURL.contains("getCategoryProductlist") || finalURL.contains("getProductlistBySearch")) {

                                try {

                                    // getJSONArray throws when "proData" is missing or is not an
                                    // array. The inner catch prints it, the grid keeps its old
                                    // rows, and the dialog is dismissed below.
                                    jsonArrayProducts = jsonObjectMain.getJSONArray("proData");


                                    if (jsonArrayProducts != null) {


                                        vertical_recycler_view.setVisibility(View.VISIBLE);
                                        fab.setVisibility(View.VISIBLE);
                                        layoutNoProduct.setVisibility(View.GONE);

                                        // A fresh list per response, so rows from an earlier
                                        // category or search never mix in.
                                        tempProductData = new ArrayList<>();

                                        for (int i = 0; i < jsonArrayProducts.length(); i++) {


                                            JSONObject jsonObjectProduct = jsonArrayProducts.getJSONObject(i);

                                            ProductDetails productDetails = new ProductDetails();

                                            productDetails.pname = jsonObjectProduct.getString("name");

                                            productDetails.pimageUrl = jsonObjectProduct.getString("imagepath");
                                            productDetails.productDiscount = jsonObjectProduct.getString("discount");


                                            JSONArray wtUnitArray = jsonObjectProduct.getJSONArray("wtunitArray");

                                            // Each unit overwrites mrpPrice, so the price shown is
                                            // the last unit's mrp; an empty wtunitArray leaves it
                                            // "".
                                            for (int j = 0; j < wtUnitArray.length(); j++) {

                                                JSONObject jsonObjectWeightUnit = wtUnitArray.getJSONObject(j);
                                                productDetails.mrpPrice = jsonObjectWeightUnit.getString("mrp");

                                            }

                                            tempProductData.add(productDetails);
                                        }

                                        // For the first page, more than 20 rows shows the first 20
                                        // and keeps paging on, while 20 or fewer shows all and
                                        // turns paging off. With 45 rows, rows 0 to 19 appear
                                        // first.
                                        if (tempProductData.size() > 0) {

                                            allProductData.clear();
                                            // A new response starts paging again from its first row.
                                            offset = 0;
                                            loadingMoreData = true;
                                            if (tempProductData.size() > totalItemsToLoad) {
                                                for (int i = 0; i < totalItemsToLoad; i++) {
                                                    allProductData.add(tempProductData.get(i));
                                                }

                                            } else {

                                                for (int i = 0; i < tempProductData.size(); i++) {
                                                    allProductData.add(tempProductData.get(i));
                                                }

                                                loadingMoreData = false;
                                            }

                                            // A new adapter over the shared allProductData and a
                                            // new two-column manager are attached for each
                                            // non-empty response.
                                            verticalAdapter = new VerticalAdapter(allProductData);


                                            gridLayoutManager = new GridLayoutManager(mContext, 2);
                                            vertical_recycler_view.setLayoutManager(gridLayoutManager);
                                            vertical_recycler_view.setAdapter(verticalAdapter);


                                        } else {
                                            // No item to show
                                            vertical_recycler_view.setVisibility(View.GONE);
                                            // An empty result hides the grid and the top button,
                                            // shows the empty-state layout and detaches the
                                            // adapter.
                                            fab.setVisibility(View.GONE);
                                            layoutNoProduct.setVisibility(View.VISIBLE);
                                            vertical_recycler_view.setAdapter(null);


                                        }




                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                stop_Progress_Dialog();
                            }


                        } catch (JSONException e) {
                            // Reached when the response body is not a JSON object.
                            e.printStackTrace();
                            stop_Progress_Dialog();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or server error the dialog is dismissed and Volley's message is
                // shown.
                stop_Progress_Dialog();
                showToast(error.getMessage());
            }
        });


        // Volley delivers these listeners on the main thread, which is why they touch views
        // directly.
        RequestQueue queue = CommonVariable.requestQueue(mContext);
        queue.add(stringRequest);

    }

    public class VerticalAdapter extends RecyclerView.Adapter<VerticalAdapter.MyViewHolder> {

        ArrayList<ProductDetails> allProductData;

        VerticalAdapter(ArrayList<ProductDetails> productArrayList) {
            // Keeps the reference, not a copy, so rows appended by loadDataProducts appear after
            // notifyDataSetChanged.
            this.allProductData = productArrayList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_product_view, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {


            // Only the exact text "0" hides the badge; "15" shows as "15 %OFF".
            if (allProductData.get(position).productDiscount.equals("0")) {
                holder.txtDiscount.setVisibility(View.GONE);
            } else {
                holder.txtDiscount.setVisibility(View.VISIBLE);
                holder.txtDiscount.setText(allProductData.get(position).productDiscount + " %OFF");
            }


            holder.txtViewTitle.setText(allProductData.get(position).pname);
            holder.txtViewPrice.setText("\u20B9" + allProductData.get(position).mrpPrice);

            // Picasso loads asynchronously; fit sizes the image to the view and centerInside keeps
            // all of it visible.
            Picasso.get()
                    .load(allProductData.get(position).pimageUrl)
                    .fit().centerInside()
                    .into(holder.imgViewIcon);


            holder.Layout_Product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // Grid rows are a prefix of proData in the same order, so the bound
                        // position picks the matching raw object. It is passed on in full as the
                        // string extra "productObject".
                        JSONObject jsonObjectdata = jsonArrayProducts.getJSONObject(position);

                        Intent intent = new Intent(mContext, ProductSpecification.class);
                        intent.putExtra("productObject", jsonObjectdata.toString());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            // Grows as loadDataProducts appends pages to the shared list.
            return allProductData.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView txtViewTitle;
            TextView txtViewPrice;

            ImageView imgViewIcon;
            LinearLayout Layout_Product;
            TextView txtDiscount;

            MyViewHolder(View view) {
                super(view);


                txtDiscount = view.findViewById(R.id.txtDiscount);
                txtViewTitle = view.findViewById(R.id.title);
                txtViewPrice = view.findViewById(R.id.price);
                imgViewIcon = view.findViewById(R.id.icon);
                // itemView is the view handed to super, so this is the same lookup as the others.
                Layout_Product = itemView.findViewById(R.id.parent_layout);


            }
        }
    }



    void loadDataProducts() {

        // Takes a full page when more than 20 rows remain past offset; otherwise it takes the rest
        // and stops paging. With 40 rows, offset 20 gives 40 < 40 as false, so rows 20 to 39 are
        // added and no later scroll asks again.
        if ((offset + totalItemsToLoad) < tempProductData.size()) {

            for (int i = offset; i < offset + totalItemsToLoad; i++) {
                allProductData.add(tempProductData.get(i));
            }

        } else {

            for (int i = offset; i < tempProductData.size(); i++) {
                allProductData.add(tempProductData.get(i));
            }

            loadingMoreData = false;
        }

        // Rebinds the whole grid, then dismisses the dialog the scroll listener showed.
        verticalAdapter.notifyDataSetChanged();


        stop_Progress_Dialog();

    }

}
