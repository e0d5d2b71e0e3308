/*
 * Shows one product passed in as JSON through the launching intent, lets the user pick a size, and
 * adds the chosen size and quantity to a shared cart. onCreate loads the saved cart from shared
 * preferences, fills the header and the size list from the intent JSON, then requests extra images
 * with Volley for the image pager. Picking a row in CustomProductAdapter copies that size's price,
 * stock and ID into activity fields, and the add-to-cart path and quantity dialog read those
 * fields. The cart itself lives in CommonVariable.arraycart with running totals, is written back
 * to preferences after each add, and drives the toolbar badge through notificationCountCart.
 */
package com.renvirel.novumsofttech;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renvirel.novumsofttech.notification.NotificationCountSetClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSpecification extends AppCompatActivity
{
    /**
     * ID of the selected size's stock record, set whenever a size row is bound as selected or
     * clicked, and copied into the cart entry as "stockQtyID".
     */
    private String StockQtyID="";
    /**
     * Stock count of the selected size; stays -1 until a size row is bound as selected, and caps
     * the quantity dialog's plus button.
     */
    int stockQty=-1;
    RecyclerView myRecyclerView;
    private Context mContext;
    private CustomProductAdapter myAdapter;
    private ProgressDialog progress;
    SharedPreferences sharedpreferences;
    JSONObject jsonObjectProduct;
    TextView txt_product_specification_title,txt_desc,txt_productDiscPrice,txt_discount,txt_mrpPrice,txt_stock;
    ImageView[] dots;
    private String finalDisc="";
    int dotCount;
    private  String sku;
    LinearLayout silderDot;
    /**
     * Static, so the cart badge count is shared by every instance of this screen; it is read in
     * onPrepareOptionsMenu.
     */
    static  int notificationCountCart;
    ViewPager viewPager;
    JSONObject jsoncart;
    /**
     * Stock count of the selected size, copied from the same value as stockQty; a value of 0 makes
     * the add-to-cart button show "Out of Stock" instead of opening the flow.
     */
    int stockStatus;
    JSONArray jsonArrayPrice,jsonGetExtraImages;
    private String productPrice,productDisc,productMrpPrice,product_size;
    float GrossAmt;
    RelativeLayout btn_AddtoCart;
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_specification);
        initToolBar();
        mContext = this;
        customProductList = new ArrayList<>();
        // Runs before any view lookup so the cart array and badge count are in place before the
        // menu and the duplicate check use them.
        read_Stored_Order_From_Memory();

        myRecyclerView = findViewById(R.id.custom_product_recycler_view);
        txt_product_specification_title = findViewById(R.id.product_specification_title);
        txt_productDiscPrice = findViewById(R.id.productspec_pricediscount);
        txt_stock=findViewById(R.id.txt_stock);
        txt_discount = findViewById(R.id.product_specification_discount);
        txt_mrpPrice = findViewById(R.id.mrpPrice);
        txt_desc = findViewById(R.id.txt_product_spec_desc);
        viewPager = findViewById(R.id.viewPager_product_spec);
        silderDot = findViewById(R.id.SilderDot1);
        btn_AddtoCart = findViewById(R.id.btn_addToCart);
        // readDataProduct sets sku, which getExtraImages puts into the request URL, so this order
        // must stay.
        readDataProduct();
        getExtraImages();

        btn_AddtoCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(stockStatus==0)
                {
                    showToast("Out of Stock");
                }
                else {
                    addtoCart();
                }
            }
        });

    }

    /**
     * Builds the quantity dialog; saving turns the product JSON and the selected size fields into
     * one cart line, adds it to the shared cart, updates totals and badge, and persists the cart.
     */
    void addTocartDialog()
    {

        final Dialog myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.dialog_quantity);
        final TextView txt_quantity =myDialog.findViewById(R.id.txt_quantity);
        RelativeLayout btn_plus = myDialog.findViewById(R.id.img_plus);
        RelativeLayout btn_minus = myDialog.findViewById(R.id.img_minus);
        TextView txt_delete= myDialog.findViewById(R.id.txt_delete);
        TextView txt_save = myDialog.findViewById(R.id.txt_save);

        txt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.cancel();
            }
        });

        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The fields copied here must already be set by a selected size row in the
                // adapter, otherwise the size, price and stock ID come from their initial values.
                try {
                    jsoncart = new JSONObject();
                    jsoncart.put("sku", jsonObjectProduct.getString("sku"));
                    jsoncart.put("name", jsonObjectProduct.getString("name"));
                    jsoncart.put("qty", jsonObjectProduct.getString("qty"));
                    jsoncart.put("description", jsonObjectProduct.getString("description"));
                    jsoncart.put("imagepath", jsonObjectProduct.getString("imagepath"));
                    jsoncart.put("discount", jsonObjectProduct.getString("discount"));
                    jsoncart.put("catid", CommonVariable.selectedCatId);
                    jsoncart.put("productCost", productMrpPrice);
                    jsoncart.put("weight", product_size);
                    // Placeholder amount; it is overwritten below with the discounted price times
                    // the chosen quantity.
                    jsoncart.put("amt", GrossAmt);
                    jsoncart.put("stockQty",jsonObjectProduct.getString("stockQty"));
                    jsoncart.put("stockQtyID",StockQtyID);

                        // Example: discount "10", MRP "250" and quantity 3 give finalPrice "225.0"
                        // and amt 675.0, which is also what totalBill grows by.
                        String finalPrice = calculate_Discount(jsonObjectProduct.getString("discount"), productMrpPrice);
                        int qty = Integer.parseInt(txt_quantity.getText().toString());
                        float amount = Float.parseFloat(finalPrice) * qty;
                        jsoncart.put("amt", amount);
                        jsoncart.put("qty", txt_quantity.getText().toString());
                        jsoncart.put("stock", stockQty);

                        JSONObject orderData = new JSONObject();
                        orderData.put("orderitem", jsoncart);
                        CommonVariable.arraycart.put(orderData);
                        // The product count grows by one per cart line, not by quantity, matching
                        // calculate_Bill which counts array entries.
                        CommonVariable.totalProductIncart = CommonVariable.totalProductIncart + 1;
                        float currentProductCost = (Integer.parseInt(txt_quantity.getText().toString())) * Float.parseFloat(finalPrice);
                        CommonVariable.totalBill = CommonVariable.totalBill + currentProductCost;

                        // Badge is refreshed before persisting; store_Order_TO_Local_Memory writes
                        // the whole array, including the entry just added.
                        countCart();
                        showToast("Added to cart");
                        store_Order_TO_Local_Memory();
                        myDialog.cancel();

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


        btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blocks going past the selected size's stock; with stockQty 2 and the field
                // showing 2 the toast appears. While stockQty is still -1 every press shows the
                // toast.
                try {
                    if(Integer.parseInt(txt_quantity.getText().toString())>= stockQty){
                        showToast("Sorry Only quantity of "+stockQty+" is available.");
                        return;
                    }

                    int current_value = Integer.parseInt(txt_quantity.getText().toString());
                    current_value++;
                    txt_quantity.setText(current_value + "");
                }
                catch (Exception  e)
                {
                    e.printStackTrace();
                }}
        });

        // Decrements but never below 1, so a saved line always has a positive quantity.
        btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int current_value = Integer.parseInt(txt_quantity.getText().toString());
                    if (current_value > 1) {
                        current_value--;
                    }

                    txt_quantity.setText(current_value + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        myDialog.show();
    }

    /**
     * Hides the button when the product-level "stock" is "0"; otherwise a line with the same SKU
     * and size string leads to the already-in-cart alert instead of the quantity dialog.
     */
    void addtoCart()
    {
        try {
            if(jsonObjectProduct.getString("stock").equals("0"))
            {

                btn_AddtoCart.setVisibility(View.GONE);
            }
            else {
                if (check_Item_In_Cart(sku,product_size)) {
                    showAlertAlreadyCart();
                } else {
                        addTocartDialog();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
    /**
     * Rebuilds the bill total and line count from scratch from each entry's "amt", so the totals
     * match whatever the shared cart array holds when this screen resumes; a line with an
     * unparsable amount stops the loop and leaves partial totals.
     */
    void calculate_Bill() {
        try {
            CommonVariable.totalBill=0;
            CommonVariable.totalProductIncart =0;
            for (int i = 0; i < CommonVariable.arraycart.length(); i++) {
                Float amount = Float.parseFloat(CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("amt"));
                CommonVariable.totalProductIncart =CommonVariable.totalProductIncart +1;
                CommonVariable.totalBill = CommonVariable.totalBill + amount;
            }
            notificationCountCart = CommonVariable.totalProductIncart;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Price after applying a percentage discount to the base cost
    String calculate_Discount(String discount, String basecost) {
        String price = "";
        try {
            int disc = Integer.parseInt(discount);
            float mrp = Float.parseFloat(basecost);
            float discountRs = (disc * mrp) / 100;
            float netCost = mrp - discountRs;
            price = netCost + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return price;
    }
    /**
     * Saves the entire cart array as JSON text under the key "Object";
     * read_Stored_Order_From_Memory reads the same key back.
     */
    void store_Order_TO_Local_Memory() {

        try {
            sharedpreferences = getSharedPreferences(Settings.MyPREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("Object", CommonVariable.arraycart.toString());
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the shared cart array only when a saved value exists, and sets the badge to the
     * number of saved lines; with nothing saved the in-memory cart is left as it is.
     */
    void read_Stored_Order_From_Memory() {

        try {
            SharedPreferences sp = getApplicationContext().getSharedPreferences(Settings.MyPREFERENCES, Context.MODE_PRIVATE);
            String object = sp.getString("Object", null);

            if (object != null) {
                CommonVariable.arraycart = new JSONArray(object);
                notificationCountCart = CommonVariable.arraycart.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A line matches only when both SKU and the combined size string (size plus unit, such as
     * "500" and "g" giving "500g") are equal, so the same product in another size counts as a new
     * line.
     */
    boolean check_Item_In_Cart(String selectedSKU,String product_weight) {
        boolean status = false;
        try {
            for(int i=0;i< CommonVariable.arraycart.length();i++){

                String sku = CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("sku");
                String weight = CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("weight");
                if(selectedSKU.equals(sku)&&product_weight.equals(weight))
                {
                    status=true;
                    break;
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * "Yes" opens the cart screen instead of adding again; "No" has an empty handler and only
     * closes the alert.
     */
    void showAlertAlreadyCart() {
        new AlertDialog.Builder(mContext)
                .setMessage("Item Already in cart. Do you wish to add more ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent cartIntent = new Intent(mContext, CartActivity.class);
                        startActivity(cartIntent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the menu so the badge picks up the count that calculate_Bill sets below.
        invalidateOptionsMenu();
        calculate_Bill();
    }
    /**
     * Copies the running line count into the badge field and forces onPrepareOptionsMenu to run
     * again.
     */
    void countCart() {
        notificationCountCart = CommonVariable.totalProductIncart;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.shop_drawer , menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu call and writes the current count onto the cart
        // icon.
        MenuItem item = menu.findItem(R.id.action_cart);
        NotificationCountSetClass.setAddToCart(getApplicationContext(), item, notificationCountCart);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item )
    {
        if (item.getItemId() == R.id.action_cart){
            Intent i = new Intent(getApplicationContext(), CartActivity.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * One entry per size from "wtunitArray", in reverse order of the JSON array because each entry
     * is inserted at the front.
     */
    List<CustomProduct> customProductList;

    /**
     * Parses the "productObject" extra, fills title and description, and turns each "wtunitArray"
     * entry into a CustomProduct with its discounted price; nothing is filled when the extra
     * bundle is missing.
     */
    void readDataProduct()
    {
        Bundle extras = getIntent()
                .getExtras();
        if (extras != null)
        {
            try {

                jsonObjectProduct=new JSONObject(extras.getString("productObject"));
                sku = jsonObjectProduct.getString("sku");
                txt_product_specification_title.setText(""+jsonObjectProduct.getString("name"));
                txt_desc.setText(""+jsonObjectProduct.getString("description"));

                jsonArrayPrice=jsonObjectProduct.getJSONArray("wtunitArray");

                if(jsonArrayPrice.length()>0)
                {


                    customProductList = new ArrayList<>();

                    for(int i=0;i<jsonArrayPrice.length();i++){

                        CustomProduct customProduct = new CustomProduct();

                        JSONObject jsonPrice=jsonArrayPrice.getJSONObject(i);
                        customProduct.productSize=jsonPrice.getString("wt");
                        customProduct.productMRP=jsonPrice.getString("mrp");
                        customProduct.productUnit=jsonPrice.getString("unit");
                        customProduct.stockQtyID=jsonPrice.getString("ID");
                        customProduct.stockQty=jsonPrice.getInt("inStockqty");
                        productPrice=jsonPrice.getString("mrp");
                        productDisc=jsonObjectProduct.getString("discount");
                        finalDisc=calculate_Discount(productDisc,productPrice);
                        customProduct.productDiscPrice=finalDisc;

                        // These header texts are rewritten on every loop pass, so they end up
                        // showing the last array entry, which is also list position 0 and the row
                        // selected first.
                        if(jsonObjectProduct.getString("discount").equals("0"))
                        {
                            txt_mrpPrice.setVisibility(View.GONE);
                            txt_discount.setVisibility(View.GONE);
                            txt_productDiscPrice.setText("₹ "+finalDisc);
                        }
                        else
                        {
                            txt_productDiscPrice.setText("₹ "+finalDisc);
                            txt_mrpPrice.setText("₹ "+jsonPrice.getString("mrp"));
                            txt_mrpPrice.setPaintFlags(txt_mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            txt_discount.setText(jsonObjectProduct.getString("discount")+"% OFF");
                        }

                        // Inserting at index 0 reverses the array order, so the last JSON entry
                        // becomes the default selected row.
                        customProductList.add(0,customProduct);
                    }


                    if(customProductList.size()>0){


                        // The adapter's default selection of position 0 is what first fills the
                        // size, price and stock fields that add-to-cart uses.
                        myAdapter = new CustomProductAdapter(customProductList);
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL, false);
                        myRecyclerView.setLayoutManager(mLayoutManager);
                        myRecyclerView.setAdapter(myAdapter);
                        myRecyclerView.setFocusable(false);
                        myRecyclerView.setNestedScrollingEnabled(false);
                        myRecyclerView.setHasFixedSize(true);
                        myRecyclerView.smoothScrollToPosition(0);
                        myRecyclerView.invalidate();

                    }
                    else{
                        showToast("No data to display");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    void  getExtraImages()
    {
        // Spaces and newlines are replaced with %20 so a SKU containing them still forms a usable
        // URL.
        String  finalURL=Settings.url+"getExtraImages"+"&sku="+sku ;
        finalURL=finalURL.replaceAll(" ","%20");
        finalURL=finalURL.replaceAll("\n","%20");
        callServer(finalURL);

    }
    /**
     * Shows a blocking progress dialog, sends a GET through Volley and, on a response whose URL
     * names getExtraImages, shows the images only when "status_code" is "0"; both the success and
     * error paths dismiss the dialog.
     */
    void callServer(final String finalURL)
    {
        start_Progress_Dialog();
        StringRequest stringRequest=new StringRequest(Request.Method.GET, finalURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{


                            JSONObject jsonObject= new JSONObject(response);

                            // The handler is chosen by the URL text, so other endpoints sent
                            // through this method would parse but do nothing.
                            if(finalURL.contains("getExtraImages"))
                            {

                                try
                                {

                                    if(jsonObject.getString("status_code").equals("0"))
                                    {
                                        jsonGetExtraImages=jsonObject.getJSONArray("imagesData");

                                        if(jsonGetExtraImages!=null)
                                        {
                                            displayImages(jsonGetExtraImages);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        stop_Progress_Dialog();




                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stop_Progress_Dialog();
                // The error's own message is shown as the toast text; showToast prefixes it with
                // an empty string, so a null message prints as "null".
                showToast(error.getMessage());
            }
        }
        );

        // Every call goes through the app's one request queue.
        RequestQueue requestQueue = CommonVariable.requestQueue(this);
        requestQueue.add(stringRequest);

    }


    /**
     * Builds one indicator dot per pager page and keeps exactly one marked as active by resetting
     * all dots to inactive on every page change.
     */
    void displayImages(JSONArray jsonArray)
    {
        ProductSpecsAdapter viewPagerAdapter = new ProductSpecsAdapter(getApplicationContext(), jsonArray);
        viewPager.setAdapter(viewPagerAdapter);
        dotCount = viewPagerAdapter.getCount();
        dots = new ImageView[dotCount];

        for(int i = 0; i < dotCount; i++){

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.inactive_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(8, 0, 8, 0);

            silderDot.addView(dots[i], params);

        }

        // The first dot starts with the hide_dot drawable; only after a page change does the
        // active_dot drawable appear.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.hide_dot));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                for(int i = 0; i< dotCount; i++){
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.inactive_dot));
                }

                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.active_dot));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * The dialog cannot be dismissed by the user, so only stop_Progress_Dialog closes it.
     */
    void start_Progress_Dialog() {

        try {
            progress = new ProgressDialog(this);
            progress.setMessage("Loading... ");
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the most recently created dialog; exceptions, such as when none was created, are
     * caught and printed.
     */
    void stop_Progress_Dialog() {

        try {
            progress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void showToast(String msg)
    {
        Toast.makeText(this.getApplicationContext(), ""+msg, Toast.LENGTH_SHORT).show();

    }


    /**
     * The navigation arrow finishes the activity, and its drawable is tinted white before it
     * becomes the up indicator.
     */
    public void initToolBar(){
        toolbar = findViewById(R.id.toolbar6);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Product Specification");
        toolbar.setNavigationOnClickListener(view -> finish());
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * One size option: size and unit are shown together, MRP and the discounted price are strings,
     * and stockQty starts at -1 until read from JSON.
     */
    public class CustomProduct {

        private String productSize;
        private String productMRP;
        private String productUnit;
        private String productDiscPrice;
        private String stockQtyID;
        private int stockQty;
        CustomProduct() {
            // Because this is an inner class, this assignment resets the activity's productPrice
            // field each time an entry is created.
            productPrice="";
            productSize="";
            productUnit="";
            productMRP="";
            stockQtyID="";
            stockQty=-1;
        }
    }

    /**
     * Lists the size options horizontally and tracks one selected row; binding or clicking the
     * selected row publishes its values into the activity's fields.
     */
    public class CustomProductAdapter extends RecyclerView.Adapter<CustomProductAdapter.MyViewHolder> {

        final List<CustomProduct> mData;
        /**
         * Starts at 0, so the first row is treated as selected before any click.
         */
        private int selectedPosition;
        CustomProductAdapter(List<CustomProduct> data) {
            mData = data;
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView getTxt_mrpPrice,txt_size,txt_price,getText_stock,getTxt_price;
            private LinearLayout linearLayout;


            public MyViewHolder(View view) {
                super(view);
                linearLayout = view.findViewById(R.id.custom_product_layout);
                txt_price = view.findViewById(R.id.custom_product_price);
                txt_size = view.findViewById(R.id.custom_product_size);
            }
        }


        @NonNull
        @Override
        public CustomProductAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_product, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            holder.txt_price.setText("₹ "+mData.get(position).productMRP);

            holder.txt_size.setText(mData.get(position).productSize+mData.get(position).productUnit);
            // Unselected rows are painted grey; the selected row sets the activity's size, price,
            // stock ID and stock fields and the stock label, so re-binding keeps them in sync with
            // the selection.
            if(position!=selectedPosition)
                holder.itemView.setBackgroundColor(Color.LTGRAY);
            else {
                try {
                    product_size=mData.get(position).productSize+mData.get(position).productUnit;
                    StockQtyID=mData.get(position).stockQtyID;
                    productMrpPrice=mData.get(position).productMRP;
                    stockQty=mData.get(position).stockQty;
                    stockStatus=mData.get(position).stockQty;

                    if(stockStatus==0)
                    {
                        txt_stock.setText("Out of Stock");
                    }
                    else
                    {
                        txt_stock.setText("Available");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.itemView.setBackgroundColor(Color.parseColor("#790604"));
            }
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        StockQtyID=mData.get(position).stockQtyID;
                        stockQty=mData.get(position).stockQty;
                        stockStatus=mData.get(position).stockQty;

                        // Repaints the previously selected row through notifyItemChanged so it
                        // binds as unselected, while this row is coloured straight away.
                        if (selectedPosition != holder.getLayoutPosition()) {
                            int previousItem = selectedPosition;
                            selectedPosition = holder.getLayoutPosition();
                            notifyItemChanged(previousItem);
                            holder.itemView.setBackgroundColor(Color.parseColor("#790604"));
                        }

                        // These lookups go through the activity, so they fetch the page header
                        // views, not views inside the row.
                        holder.getText_stock=findViewById(R.id.txt_stock);
                        holder.getTxt_price=findViewById(R.id.productspec_pricediscount);
                        holder.getTxt_mrpPrice=findViewById(R.id.mrpPrice);
                        holder.getTxt_mrpPrice.setText("₹ "+mData.get(position).productMRP);
                        holder.getTxt_price.setText("₹ "+mData.get(position).productDiscPrice) ;


                        // Size and MRP are updated here as well, so the next add-to-cart uses the
                        // size just clicked.
                        product_size=mData.get(position).productSize+mData.get(position).productUnit;
                        productMrpPrice=mData.get(position).productMRP;
                        if(stockStatus==0)
                        {
                            holder.getText_stock.setText("Out of Stock");
                        }
                        else
                        {
                            holder.getText_stock.setText("Available");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });



        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

    }


}
