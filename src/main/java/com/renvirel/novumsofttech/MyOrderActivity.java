/*
 * Shows the logged-in user's orders and, for a chosen order, its line items and bill totals, in
 * one screen that switches between two modes. onCreate calls switch_Activities, which sets which
 * layouts are visible and sends a GET through callServer. The response handler tells the two
 * requests apart by the URL text and stores the orderData array in descarray or orderItems. The
 * fill methods then attach adapters that read those shared arrays by position. Tapping View
 * Details in an order row copies that order's invoice and amounts into fields and switches to
 * detail mode; back or up returns to the list and fetches it again.
 */
package com.renvirel.novumsofttech;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Price-summary views of the detail panel; they are written by the line-item adapter while it
     * binds rows, not by callServer.
     */
    TextView txt_noOfitem, txt_shippingDetails, txt_noOfitemPrice, txt_totalDiscount, txt_track_TotalBill;
    TextView txtLine, txt_orderEmpty;
    RelativeLayout layoutOrderDetails;
    LinearLayout linearLayoutPrice, layoutTotalDisc, layoutDeliveryCharge;
    ImageView orderEmpty;
    private ProgressDialog progress;

    private RecyclerView vertical_recycler_view, vertical_recycler_view_desc;
    private VerticalAdapter verticalAdapter;
    private VerticalAdapterOrderDesc verticalOrderDesc;
    /**
     * Holds only index strings so each adapter knows how many rows to show; each fill method
     * replaces it, while an adapter keeps the list it was given.
     */
    private ArrayList<String> verticalList;

    Context mContext;
    /**
     * Invoice number and totals of the order picked with View Details; they stay "" and -1 until a
     * button is tapped, and viewMyOrderParticulars sends inpInvoiceNo.
     */
    String inpInvoiceNo = "";
    int totalDiscount = -1, deliveryCharges = -1, billAmt = -1;
    /**
     * Server arrays shared with the adapters: descarray feeds the order rows and orderItems feeds
     * the line items, both read by position while binding.
     */
    JSONArray orderItems = null, descarray = null;
    int activityNumber = 0;

    //activityNumber:
    //0 -- All My Orders
    //1 -- One Order View

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        mContext = this;

        initToolBar();

        layoutOrderDetails = findViewById(R.id.linearLayout);
        txt_orderEmpty = findViewById(R.id.txt_orderEmpty);
        orderEmpty = findViewById(R.id.img_orderEmpty);
        layoutDeliveryCharge = findViewById(R.id.layoutDeliveryCharge);
        layoutTotalDisc = findViewById(R.id.layoutTotalDisc);
        linearLayoutPrice = findViewById(R.id.linearLayoutPrice);
        txtLine = findViewById(R.id.txtLine);
        txt_track_TotalBill = findViewById(R.id.btn_track_TotalBill);
        txt_noOfitemPrice = findViewById(R.id.track_txt_noOfItemsPriceDetails);
        txt_noOfitem = findViewById(R.id.track_txt_noOfItem);
        txt_totalDiscount = findViewById(R.id.txt_totalDiscount);
        txt_shippingDetails = findViewById(R.id.track_txt_orderDeliveryCharge);
        vertical_recycler_view = findViewById(R.id.vertical_recycler_view_myorder);
        vertical_recycler_view_desc = findViewById(R.id.vertical_recycler_view_myorderdesc);

        // Starts in list mode with the detail panel hidden; only mode 1 in switch_Activities shows
        // it.
        layoutOrderDetails.setVisibility(View.GONE);

        // With an empty user id no request is made, so the screen stays blank and no spinner
        // appears.
        if (!Settings.loggedUserId.isEmpty()) {
            activityNumber=0;
            switch_Activities();
        }
    }

    /**
     * If no dialog has been created yet, progress is null and cancel throws; the catch prints the
     * error and the method returns normally.
     */
    void stop_Progress_Dialog() {
        try {
            progress.cancel();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void start_Progress_Dialog() {
        // A new dialog is built on every call and the field then points to the newest one, so
        // stop_Progress_Dialog cancels only that dialog.
        try {
            progress = new ProgressDialog(MyOrderActivity.this);
            progress.setMessage("Loading Wait... ");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            // Back presses and outside touches cannot dismiss it, so it goes away only through
            // stop_Progress_Dialog.
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Orders");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The up arrow behaves like the back key: from detail mode it returns to the list, and
        // from the list it closes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activityNumber==1) {
                    activityNumber=0;
                    switch_Activities();
                }
                else
                    finish();
            }
        });
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        // SRC_ATOP paints white only over the arrow's opaque pixels, so the icon keeps its shape.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    public void onBackPressed() {
        // Going back to mode 0 runs switch_Activities, so the order list is requested from the
        // server again instead of being reused.
        if(activityNumber==1) {
            activityNumber=0;
            switch_Activities();
        }
        else if(activityNumber==0)
            super.onBackPressed();
    }

    void fill_Cart_List() {
        try {
            // Three items give "0", "1" and "2", that is three rows; the strings themselves are
            // never read during binding.
            verticalList = new ArrayList<>();

            for (int i=0; i < orderItems.length(); i++)
                verticalList.add(""+i);

            verticalAdapter = new VerticalAdapter(verticalList);
            LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(MyOrderActivity.this, LinearLayoutManager.VERTICAL, false);
            vertical_recycler_view.setLayoutManager(verticalLayoutManager);
            vertical_recycler_view.setAdapter(verticalAdapter);
            // The spinner is stopped as soon as the adapter is set; onResponse calls
            // stop_Progress_Dialog again afterwards on the same dialog.
            stop_Progress_Dialog();
        }
        catch (Exception e) {
            stop_Progress_Dialog();
            e.printStackTrace();
        }
    }

    void fill_Desc_List() {
        try {
            // Same steps as fill_Cart_List, but the row count comes from descarray for the order
            // list.
            verticalList = new ArrayList<>();

            for (int i=0; i < descarray.length(); i++)
                verticalList.add(""+i);

            verticalOrderDesc = new VerticalAdapterOrderDesc(verticalList);
            LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(MyOrderActivity.this, LinearLayoutManager.VERTICAL, false);
            vertical_recycler_view_desc.setLayoutManager(verticalLayoutManager);
            vertical_recycler_view_desc.setAdapter(verticalOrderDesc);
            stop_Progress_Dialog();
        }
        catch (Exception e) {
            stop_Progress_Dialog();
            e.printStackTrace();
        }
    }

    //  ****** VERTICAL ADAPTER STARTED ****** //

    public class VerticalAdapter extends RecyclerView.Adapter<VerticalAdapter.MyViewHolder> {

        private List<String> verticalList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txtViewTitle, txtViewPrice, txtamtSubTotal, txtQuantity, txtWeight, myOrderpriceDicount;
            LinearLayout layout;
            public MyViewHolder(View view) {
                super(view);
                txtamtSubTotal = view.findViewById(R.id.amtSubTotal);
                txtViewTitle = view.findViewById(R.id.myOrdertitle);
                txtViewPrice = view.findViewById(R.id.myOrderprice);
                txtWeight = view.findViewById(R.id.myOrderpweight);
                myOrderpriceDicount = view.findViewById(R.id.myOrderpriceDicount);
                txtQuantity = view.findViewById(R.id.myOrdercarttextviewqtytext);
                layout = view.findViewById(R.id.linearLayout1);
            }
        }


        public VerticalAdapter(List<String> verticalList) {
            this.verticalList = verticalList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vertical_myorder_view, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            try {
                // Row data comes from orderItems at the same position, not from verticalList.
                JSONObject j = orderItems.getJSONObject(position);

                holder.txtQuantity.setText("Qty : "+j.getString("quantity"));
                holder.txtViewPrice.setText("₹ " + j.getString("mrp"));

                // The discount is compared as text, so only the exact string "0" hides the badge;
                // "10" shows "10% OFF".
                if(j.getString("discount").equals("0")) {
                    holder.myOrderpriceDicount.setVisibility(View.GONE);
                }
                else {
                    holder.myOrderpriceDicount.setVisibility(View.VISIBLE);
                    holder.myOrderpriceDicount.setText(j.getString("discount") + "% OFF");
                }
                holder.txtWeight.setText(j.getString("weight"));
                holder.txtViewTitle.setText(j.getString("desc"));
                holder.txtamtSubTotal.setText("Subtotal: ₹" + j.getString("amount"));

                // Each bind rewrites the activity-level summary views with the chosen order's
                // values, so every row repeats the same writes.
                if (deliveryCharges == 0) {
                    layoutDeliveryCharge.setVisibility(View.GONE);
                }
                else {
                    layoutDeliveryCharge.setVisibility(View.VISIBLE);
                    txt_shippingDetails.setText("₹  " + deliveryCharges);
                }

                txt_totalDiscount.setText("₹ "+totalDiscount);

                // The item total is the bill minus delivery, so the shown total equals billAmt: a
                // bill of 500 with delivery 40 gives items ₹ 460 and total ₹ 500.
                int totalitems = billAmt - deliveryCharges;

                txt_noOfitemPrice.setText("₹  " + totalitems);
                int totalamount = deliveryCharges + totalitems;
                txt_track_TotalBill.setText("₹ " +totalamount );

            }
            catch (Exception e) {
                // A missing key stops filling this row partway and only prints the error.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return verticalList.size();
        }
    }

    //  ****** VERTICAL ADAPTER STOPPED ****** //


    //  ****** VERTICAL for DESCRIPTION ADAPTER STARTED ****** //

    public class VerticalAdapterOrderDesc extends RecyclerView.Adapter<VerticalAdapterOrderDesc.MyViewHolderDesc> {

        private List<String> verticalList;


        class MyViewHolderDesc extends RecyclerView.ViewHolder {
            TextView[] myOrderDesc;
            Button btnViewDetails;
            MyViewHolderDesc(View view) {
                super(view);
                try {
                    // Slots 0 to 8 are filled; if a lookup throws, the catch also stops the
                    // spinner.
                    myOrderDesc = new TextView[11];
                    myOrderDesc[0] = view.findViewById(R.id.myOrdertxtInvoiceNo);
                    myOrderDesc[1] = view.findViewById(R.id.myOrdertxtOrderDate);
                    myOrderDesc[2] = view.findViewById(R.id.myOrdertxtCustName);
                    myOrderDesc[3] = view.findViewById(R.id.myOrdertxtCustContact);
                    myOrderDesc[4] = view.findViewById(R.id.myOrdertxtCustAddress);
                    myOrderDesc[5] = view.findViewById(R.id.myOrdertxtPincode);
                    myOrderDesc[6] = view.findViewById(R.id.myOrdertxtCity);
                    myOrderDesc[7] = view.findViewById(R.id.myOrdertxtAmount);
                    myOrderDesc[8] = view.findViewById(R.id.myOrdertxtOrderStatus);

                    btnViewDetails = view.findViewById(R.id.btnmyorderViewDetails);
                }
                catch (Exception e) {
                    stop_Progress_Dialog();
                    e.printStackTrace();
                }
            }
        }


        VerticalAdapterOrderDesc(List<String> verticalList) {
            this.verticalList = verticalList;
        }

        @Override
        public MyViewHolderDesc onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vertical_order_view, parent, false);
            return new MyViewHolderDesc(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolderDesc holder, final int position) {
            try {
                // Final so the click listener below can read this row's object when tapped.
                final JSONObject j = descarray.getJSONObject(position);

                holder.myOrderDesc[0].setText("Invoice No: "+j.getString("invoiceno"));
                holder.myOrderDesc[1].setText("Invoice Date: "+j.getString("date"));
                holder.myOrderDesc[2].setText("Name: "+j.getString("customer"));
                holder.myOrderDesc[3].setText("Contact: "+j.getString("contact"));
                holder.myOrderDesc[4].setText("Address: "+j.getString("address"));
                holder.myOrderDesc[5].setText("Pincode: "+j.getString("pin"));
                holder.myOrderDesc[6].setText("City: "+j.getString("city"));
                holder.myOrderDesc[7].setText("Amount: ₹"+j.getString("amount"));

                String status = j.getString("status");
                // Codes 1 to 4 get named labels; any other value shows Pending.
                if(status.equals("1"))
                    holder.myOrderDesc[8].setText("Status: Order Accepted");
                else if(status.equals("2"))
                    holder.myOrderDesc[8].setText("Status: Order Rejected");
                else if(status.equals("3"))
                    holder.myOrderDesc[8].setText("Status: Order Dispatched");
                else if(status.equals("4"))
                    holder.myOrderDesc[8].setText("Status: Order Delivered");
                else
                    holder.myOrderDesc[8].setText("Status: Pending");

                // A new listener is set on each bind, so a recycled holder opens the order now
                // bound to it.
                holder.btnViewDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Fields are set one by one. If a later getInt throws, the earlier
                            // fields keep their new values, the view does not switch and the
                            // retry toast shows.
                            inpInvoiceNo = j.getString("invoiceno");
                            billAmt = j.getInt("amount");
                            totalDiscount = j.getInt("totaldiscount");
                            deliveryCharges = j.getInt("deliverycharges");

                            activityNumber=1;
                            switch_Activities();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            showToast("Please try again later.");
                        }
                    }
                });
            }
            catch (Exception e) {
                stop_Progress_Dialog();
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return verticalList.size();
        }
    }

    /**
     * Mode 0 shows the order list and fetches orders; mode 1 shows the detail panel and line items
     * and fetches the chosen invoice. Any other value changes nothing.
     */
    public void switch_Activities() {
        try {
            switch (activityNumber) {
                case 0:
                    layoutOrderDetails.setVisibility(View.GONE);
                    vertical_recycler_view_desc.setVisibility(View.VISIBLE);
                    viewMyOrders();
                    break;

                case 1:
                    layoutOrderDetails.setVisibility(View.VISIBLE);
                    vertical_recycler_view_desc.setVisibility(View.GONE);
                    vertical_recycler_view.setVisibility(View.VISIBLE);
                    viewMyOrderParticulars();
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void viewMyOrders() {
        String finalURL = Settings.url+"viewMyOrders&uid="+ Settings.loggedUserId.trim();
        // Spaces and newline characters become %20, for example "a b" becomes "a%20b"; other
        // characters are sent as they are.
        finalURL = finalURL.replaceAll(" ", "%20").replaceAll("\\n", "%20");
        callServer(finalURL);
    }

    void viewMyOrderParticulars() {
        String finalURL = Settings.url+"viewParticularOrder&invoiceno="+inpInvoiceNo;
        finalURL = finalURL.replaceAll(" ", "%20").replaceAll("\\n", "%20");
        callServer(finalURL);
    }
    /**
     * Starts the spinner, then queues the GET; the callbacks run later, so descarray and
     * orderItems are not yet updated when callServer returns.
     */
    void callServer(final String finalURL) {
        start_Progress_Dialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, finalURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The request kind is read from the URL text; a URL naming neither request
                    // still parses the JSON but only stops the spinner.
                    if (finalURL.contains("viewMyOrders")) {
                        try {
                            descarray = obj.getJSONArray("orderData");
                            // If orderData is missing, getJSONArray throws and the catch shows the
                            // retry toast; an array that is present but empty shows the empty
                            // state instead.
                            if (descarray != null && descarray.length() > 0) {
                                orderEmpty.setVisibility(View.GONE);
                                txt_orderEmpty.setVisibility(View.GONE);
                                fill_Desc_List();
                            } else {
                                // An empty order list hides the list and reveals the empty-state
                                // image and text.
                                vertical_recycler_view_desc.setVisibility(View.GONE);
                                orderEmpty.setVisibility(View.VISIBLE);
                                txt_orderEmpty.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            showToast("Please try again later.");
                        }
                    } else if (finalURL.contains("viewParticularOrder")) {
                        try {
                            orderItems = obj.getJSONArray("orderData");
                            if (orderItems != null) {
                                try {
                                    fill_Cart_List();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            // If the line items cannot be read, the line-item list is hidden and a
                            // retry toast appears.
                            e.printStackTrace();
                            showToast("Please try again later.");
                            vertical_recycler_view.setVisibility(View.GONE);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    showToast("Please try again later.");
                }
                // Runs after either branch and after a parse error, so the spinner stops for every
                // response that reaches this listener.
                stop_Progress_Dialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors also stop the spinner, then show Volley's message.
                stop_Progress_Dialog();
                showToast(error.getMessage());
            }
        });
        // Every call goes through the app's one request queue.
        CommonVariable.requestQueue(mContext).add(stringRequest);
    }

    void showToast(String msg) {
        // Prefixing an empty string turns a null message into the text "null" instead of passing
        // null to makeText.
        Toast.makeText(MyOrderActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
    }
}
