/*
 * Shows the cart's payment summary, picks a payment type and places the order with the server.
 * onCreate asks the server for the user's past orders. The reply sets orderHistoryLength and
 * triggers calculate_Bill, which works out delivery charges, discounts, rounding and the invoice
 * amount. It writes these into the shared CommonVariable fields and turns the amount into
 * Indian-style words in amountWords. The proceed button then leads through a payment dialog and a
 * confirmation to LongOperationPlaceOrder, which sends those shared values in a single request and
 * moves to the confirmation or payment screen depending on paymentType and the reply.
 */
package com.renvirel.novumsofttech;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmountInfoActivity extends AppCompatActivity {

    /**
     * Set in onCreate and used as the context for the payment-type dialog's title view.
     */
    Context context;
    /**
     * Replaced with a fresh dialog on every start_Progress_Dialog call, so stop_Progress_Dialog
     * and onPostExecute always close the most recently shown one.
     */
    private ProgressDialog progress;
    Toolbar toolbar;
    Button btnContinue;
    TextView txtTotalItems,txtSubTotal,txtDiscAmt,txtBillAmount,txtRoundOff,txtInvoiceAmount,txtDeliveryCharges;
    LinearLayout linearLayout;
    /**
     * subtotal and deliveryCharges are overwritten by each calculate run. newDiscountAmt starts at
     * 0 and is only ever added to, and calculate_Bill runs once per viewMyOrders response.
     */
    float subtotal,deliveryCharges,totaldiscount = 0,newDiscountAmt = 0;
    String productCost = null;
    /**
     * Three states: -1 until the order-history reply arrives, 0 when the user has no past orders,
     * and 1 when they have some. The calculate methods only fill in the bill for 0 or 1.
     */
    float orderHistoryLength = -1;
    /**
     * Name of the private preferences file where store_Order_TO_Local_Memory saves the cart under
     * the key "Object".
     */
    public static final String MyPREFERENCES = "MyOrder";
    SharedPreferences sharedpreferences;

    /**
     * Index 0 is empty, so a zero units digit or an empty group adds no word.
     */
    String ones[] = {"","One","Two","Three","Four","Five",
            "Six","Seven","Eight","Nine"};
    /**
     * Place names in Indian grouping: after the last two digits comes one hundreds digit, then
     * pairs of digits for thousand, lakh and crore.
     */
    String placeNames[] = {"Hundred","Thousand","Lakh","Crore"};
    String teens[] = {"Ten","Eleven","Twelve","Thirteen","Fourteen",
            "Fifteen","Sixteen","Seventeen","Eighteen","Ninteen"};
    /**
     * Starts at twenty, so a tens digit d maps to index d - 2. For example, 73 uses tens[5].
     */
    String tens[]= {"Twenty","Thirty","Fourty","Fifty","Sixty",
            "Seventy","Eighty","Ninety"};

    /**
     * Scratch buffer that convert and its helpers build by prepending; the finished text is copied
     * into amountWords.
     */
    String amountInWords;
    /**
     * -1 until a choice is made. 0 is cash on delivery and 1 is online payment, from the dialog or
     * forced for pincodes outside the list. It is sent as paytype and also picks the branch in
     * onPostExecute.
     */
    int paymentType = -1;
    JSONArray descarray = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amount_info);
        initToolBar();
        context = AmountInfoActivity.this;
        progress = new ProgressDialog(AmountInfoActivity.this);
        txtTotalItems = findViewById(R.id.txtAmountSummaryTotalItems);
        txtSubTotal = findViewById(R.id.txtAmountSummarySubtotal);
        txtDiscAmt = findViewById(R.id.txtAmountDiscount);
        txtBillAmount = findViewById(R.id.txtAmountSummaryBillAmt);
        txtRoundOff = findViewById(R.id.txtAmountSummaryRoundOffAmt);
        txtInvoiceAmount = findViewById(R.id.txtAmountSummaryInvoiceAmt);
        txtDeliveryCharges = findViewById(R.id.txtAmountSummaryDeliveryCharges);
        // The discount row starts hidden and is only shown once the order history says this is a
        // first order.
        linearLayout = findViewById(R.id.layDisocunt);
        btnContinue = findViewById(R.id.btnAmountSummaryProceed);
        linearLayout.setVisibility(View.GONE);

        // Starts the only request whose reply fills in the bill. The summary fields stay empty
        // until it returns.
        viewMyOrders();

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network is checked at click time because placing the order needs a server
                // call.
                if(isNetworkAvailable()){
                    // Only the five listed pincodes get a choice of payment type. Every other
                    // pincode is sent as online payment (paymentType 1) without asking.
                    if (CommonVariable.custPincode.equals("424001") || CommonVariable.custPincode.equals("424002") || CommonVariable.custPincode.equals("424003") ||
                            CommonVariable.custPincode.equals("424004") || CommonVariable.custPincode.equals("424005")){
                        show_Option_Dialog(0);
                    }else {
                        paymentType = 1;
                        showAlertPayment();
                    }
                }else {
                    Toast.makeText(getApplicationContext(),"No network check Internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    void viewMyOrders(){
        // The user id is trimmed, and then spaces and newlines are turned into %20, because the id
        // is added to the query string without further encoding.
        String finalURL = Settings.url+"viewMyOrders&uid="+Settings.loggedUserId.trim();
        finalURL = finalURL.replaceAll(" ","%20");
        finalURL = finalURL.replaceAll("\n","%20");
        callServer(finalURL);
    }

    /**
     * Shows a blocking spinner and sends a Volley GET through the shared request queue. The reply
     * is handled on the main thread, where the views can be changed directly.
     */
    void callServer(final String finalURL){
        start_Progress_Dialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, finalURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The handler only acts on order-history URLs; any other URL passed
                            // here just closes the spinner.
                            if (finalURL.contains("viewMyOrders")) {
                                try {
                                    // A reply without "orderData" throws here and ends in the "try
                                    // again" toast, with no bill calculated.
                                    descarray = obj.getJSONArray("orderData");
                                    if (descarray != null && descarray.length() > 0) {
                                        // With past orders there is no first-order discount, so
                                        // the row stays hidden.
                                        orderHistoryLength = 1;
                                        linearLayout.setVisibility(View.GONE);
                                        calculate_Bill();
                                    }else {
                                        orderHistoryLength = 0;
                                        // No past orders means a possible flat 100 first-order
                                        // discount, so the row is shown. calculate_Bill hides it
                                        // again when the subtotal is under 500.
                                        linearLayout.setVisibility(View.VISIBLE);
                                        txtDiscAmt.setText("\u20B9 "+"100");
                                        calculate_Bill();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showToast("Please try again later.");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both the success path and a JSON parse failure, so the
                        // spinner never stays up after a reply arrives.
                        stop_Progress_Dialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the bill is never calculated and orderHistoryLength
                // stays -1.
                stop_Progress_Dialog();
                showToast(error.getMessage());
            }
        });
        RequestQueue rQueue = CommonVariable.requestQueue(this);
        rQueue.add(stringRequest);

    }

    void showToast(String message){
        // Adding "" in front turns a null message, as VolleyError.getMessage can give, into the
        // text "null" instead of failing.
        Toast.makeText(AmountInfoActivity.this,""+message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the same five-pincode list as the proceed button to choose between the two fee rules.
     * Any exception inside the calculation, including a bad discount value, is caught here and
     * leaves the rest of the summary unfilled.
     */
    void calculate_Bill(){
        try{
            if (CommonVariable.custPincode.equals("424001") || CommonVariable.custPincode.equals("424002") || CommonVariable.custPincode.equals("424003") ||
                    CommonVariable.custPincode.equals("424004") || CommonVariable.custPincode.equals("424005")){
                calculateForDhule();
            }else {
                calculateForOtherCity();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    void calculateForDhule(){
        float constdisc = 100;
        float bill=0,roundOffAmt=0,invoiceAmount=0;
        txtTotalItems.setText(""+CommonVariable.totalProductIncart);
        subtotal = CommonVariable.totalBill;
        txtSubTotal.setText("\u20B9 "+String.format("%.2f", subtotal));
        // Both branches also store the charge in CommonVariable.custDeliveryCharges, which the
        // order request sends as deliverycharges.
        if (CommonVariable.totalBill < 250){
            deliveryCharges = 20;
            txtDeliveryCharges.setText("\u20B9 "+String.format("%.2f", deliveryCharges));
            CommonVariable.custDeliveryCharges = deliveryCharges;
        }else if (CommonVariable.totalBill >= 250){
            deliveryCharges = 0;
            txtDeliveryCharges.setText("Free");
            CommonVariable.custDeliveryCharges = deliveryCharges;
        }
        // For example, a first order with subtotal 600: the charge is free, so bill = 600 + 0 -
        // 100 = 500.00, the invoice is 500 and the round-off is 0.00.
        if (orderHistoryLength == 0){
            if (subtotal >= 500){
                try {
                    for (int i =0 ; i < CommonVariable.arraycart.length(); i ++){
                        // productCost is kept in a field and totaldiscount is overwritten on each
                        // pass; only the running sum in newDiscountAmt is used afterwards.
                        productCost = CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("productCost");
                        totaldiscount = Float.parseFloat(calculate_Discount(CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("discount"),productCost));
                        newDiscountAmt = newDiscountAmt + totaldiscount;
                    }
                    // The flat 100 is counted in the reported discount as well as taken off the
                    // bill, so totalDiscountAmt = item discounts + 100.
                    CommonVariable.totalDiscountAmt = newDiscountAmt + constdisc;
                    bill = subtotal+deliveryCharges;
                    bill = bill - constdisc;
                    txtBillAmount.setText("\u20B9 "+String.format("%.2f",bill));
                    // Math.round rounds to the nearest whole number with halves going up. For bill
                    // 349.60 the invoice is 350 and the round-off is +0.40; for 349.40 it is 349
                    // and -0.40.
                    invoiceAmount = Math.round(bill);
                    roundOffAmt = invoiceAmount - bill;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                try {
                    for (int i =0; i < CommonVariable.arraycart.length(); i ++){
                        productCost = CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("productCost");
                        totaldiscount = Float.parseFloat(calculate_Discount(CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("discount"),productCost));
                        newDiscountAmt = newDiscountAmt + totaldiscount;
                    }
                    CommonVariable.totalDiscountAmt = newDiscountAmt;
                    // A first order under 500 does not qualify, so the discount row shown by the
                    // order-history reply is hidden again.
                    linearLayout.setVisibility(View.GONE);
                    bill = subtotal+deliveryCharges;
                    txtBillAmount.setText("\u20B9 "+String.format("%.2f",bill));
                    invoiceAmount = Math.round(bill);
                    roundOffAmt = invoiceAmount - bill;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (orderHistoryLength == 1){
            try {
                for (int i =0 ; i < CommonVariable.arraycart.length(); i ++){
                    productCost = CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("productCost");
                    totaldiscount = Float.parseFloat(calculate_Discount(CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("discount"),productCost));
                    newDiscountAmt = newDiscountAmt + totaldiscount;
                }
                CommonVariable.totalDiscountAmt = newDiscountAmt;
                bill = subtotal+deliveryCharges;
                txtBillAmount.setText("\u20B9 "+String.format("%.2f",bill));
                invoiceAmount = Math.round(bill);
                roundOffAmt = invoiceAmount - bill;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A positive round-off gets a leading "+", while negative values already carry their "-"
        // from the formatting.
        if (roundOffAmt > 0){
            txtRoundOff.setText("+"+String.format("%.2f",roundOffAmt));
        }else {
            txtRoundOff.setText(""+String.format("%.2f",roundOffAmt));
        }

        CommonVariable.invoiceAmount = invoiceAmount;
        // invoiceAmount is a float, so this shows a whole number with ".0", for example "₹ 350.0".
        txtInvoiceAmount.setText("\u20B9 "+invoiceAmount);
        // The invoice amount is cast to int and spelled out for the amtwords parameter of the
        // order request.
        amountWords = convert((int) CommonVariable.invoiceAmount);
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    void calculateForOtherCity(){
        float constdisc = 100;
        float bill=0,roundOffAmt=0,invoiceAmount=0;
        txtTotalItems.setText(""+CommonVariable.totalProductIncart);
        subtotal = CommonVariable.totalBill;
        txtSubTotal.setText("\u20B9 "+String.format("%.2f", subtotal));
        if (CommonVariable.totalBill < 250){
            deliveryCharges = 40;
            txtDeliveryCharges.setText("\u20B9 "+String.format("%.2f", deliveryCharges));
            CommonVariable.custDeliveryCharges = deliveryCharges;
        }else if (CommonVariable.totalBill >= 250){
            // The charge grows in steps of 40 for every 250 of cart value instead of becoming
            // free.
            deliveryCharges = (CommonVariable.totalBill / 250) * 40;
            txtDeliveryCharges.setText("\u20B9 "+String.format("%.2f",deliveryCharges));
            CommonVariable.custDeliveryCharges = deliveryCharges;
        }
        if (orderHistoryLength == 0){
            if (subtotal >= 500){
                try {
                    for (int i =0 ; i < CommonVariable.arraycart.length(); i ++){
                        productCost = CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("productCost");
                        totaldiscount = Float.parseFloat(calculate_Discount(CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("discount"),productCost));
                        newDiscountAmt = newDiscountAmt + totaldiscount;
                    }
                    CommonVariable.totalDiscountAmt = newDiscountAmt + constdisc;
                    bill = subtotal+deliveryCharges;
                    bill = bill - constdisc;
                    txtBillAmount.setText("\u20B9 "+String.format("%.2f",bill));
                    invoiceAmount = Math.round(bill);
                    roundOffAmt = invoiceAmount - bill;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                try {
                    for (int i =0 ; i < CommonVariable.arraycart.length(); i ++){
                        productCost = CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("productCost");
                        totaldiscount = Float.parseFloat(calculate_Discount(CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("discount"),productCost));
                        newDiscountAmt = newDiscountAmt + totaldiscount;
                    }
                    CommonVariable.totalDiscountAmt = newDiscountAmt;
                    linearLayout.setVisibility(View.GONE);
                    bill = subtotal+deliveryCharges;
                    txtBillAmount.setText("\u20B9 "+String.format("%.2f",bill));
                    invoiceAmount = Math.round(bill);
                    roundOffAmt = invoiceAmount - bill;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (orderHistoryLength == 1){
            try {
                for (int i =0 ; i < CommonVariable.arraycart.length(); i ++){
                    productCost = CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("productCost");
                    totaldiscount = Float.parseFloat(calculate_Discount(CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("discount"),productCost));
                    newDiscountAmt = newDiscountAmt + totaldiscount;
                }
                CommonVariable.totalDiscountAmt = newDiscountAmt;
                bill = subtotal+deliveryCharges;
                txtBillAmount.setText("\u20B9 "+String.format("%.2f",bill));
                invoiceAmount = Math.round(bill);
                roundOffAmt = invoiceAmount - bill;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (roundOffAmt > 0){
            txtRoundOff.setText("+"+String.format("%.2f",roundOffAmt));
        }else {
            txtRoundOff.setText(""+String.format("%.2f",roundOffAmt));
        }

        CommonVariable.invoiceAmount = invoiceAmount;
        txtInvoiceAmount.setText("\u20B9 "+invoiceAmount);
        amountWords = convert((int) CommonVariable.invoiceAmount);
    }

    /**
     * Takes an integer percentage and a decimal cost and returns discount * cost / 100 as text.
     * For example, "10" and "250" give "25.0". If either value fails to parse it returns "", which
     * the callers' Float.parseFloat rejects with a NumberFormatException that only calculate_Bill
     * catches.
     */
    String calculate_Discount(String discount,String cost){
        String discountAmt = "";
        try {
            discountAmt = ""+Integer.parseInt(discount) * Float.parseFloat(cost) / 100;
        }catch (Exception e){
            e.printStackTrace();
        }
        return discountAmt;
    }


    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    void show_Option_Dialog(int format){
        TextView text1 = new TextView(context);
        text1.setText("Select Payment Type");
        text1.setPadding(20, 30, 20, 30);
        text1.setTextSize(20F);
        // A custom title view gives the header the primary colour with white text instead of the
        // default dialog title.
        text1.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        text1.setTextColor(Color.WHITE);
        if (format == 0){
            final  String[] options = {"Cash On Delivery","Online Payment","Exit"};
            AlertDialog.Builder builder = new AlertDialog.Builder(AmountInfoActivity.this);
            builder.setCustomTitle(text1);
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0){
                        paymentType = 0;
                        showAlertPayment();
                    }else if (i == 1){
                        paymentType = 1;
                        showAlertPayment();
                    }
                }
            });
            builder.show();
        }
    }


    /**
     * A final yes/no check before the order is sent. "No" only closes the dialog, so the user can
     * pick again.
     */
    void showAlertPayment(){
        new android.support.v7.app.AlertDialog.Builder(AmountInfoActivity.this)
                .setTitle("Confirm order")
                .setMessage("Do you wish to place order ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new task instance is created on every confirmation, because an
                        // AsyncTask can only be executed once.
                        new LongOperationPlaceOrder().execute("");
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private boolean isNetworkAvailable(){
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        return cd.isConnectingToInternet();
    }


    /**
     * Spells n from the right in Indian grouping: the last two digits, then one hundreds digit,
     * then two-digit groups for thousand, lakh and crore, each prepended to the text so far. For
     * example, 123456 gives "Fifty Six", then "and Fifty Six", then "Four Hundred and Fifty Six",
     * then "Twenty Three Thousand …", and finally "One Lakh Twenty Three Thousand Four Hundred and
     * Fifty Six". Zero returns "". n must not be negative, because a negative remainder would be
     * used as an array index.
     */
    public String convert(int n)
    {
        amountInWords = "";
        int counter = 1;
        int placeval, no;
        while (n != 0)
        {
            switch (counter)
            {
                case 1:
                    // "and" is added only when something above the last two digits exists and
                    // those two digits are not both zero. So 105 reads "One Hundred and Five",
                    // while 100 gets no "and".
                    placeval = n % 100;
                    addWordsBelowHundred(placeval);
                    if (n > 100 && placeval != 0)
                    {
                        prepend("and ");
                    }
                    n /= 100;
                    break;

                case 2:
                    no = n % 10;
                    if (no != 0)
                    {
                        // Parts are prepended, so this order produces "<digit> Hundred " with the
                        // spaces on both sides of the place name.
                        prepend(" ");
                        prepend(placeNames[0]);
                        prepend(" ");
                        addWordsBelowHundred(no);
                    }
                    n /= 10;
                    break;

                case 3:
                    no = n % 100;
                    if(no!=0)
                    {
                        prepend(" ");
                        prepend(placeNames[1]);
                        prepend(" ");
                        addWordsBelowHundred(no);
                    }
                    n /= 100;
                    break;

                case 4:
                    no = n % 100;
                    if (no != 0)
                    {
                        prepend(" ");
                        prepend(placeNames[2]);
                        prepend(" ");
                        addWordsBelowHundred(no);
                    }
                    n /= 100;
                    break;

                case 5:
                    no = n % 100;
                    if(no != 0)
                    {
                        prepend(" ");
                        prepend(placeNames[3]);
                        prepend(" ");
                        addWordsBelowHundred(no);
                    }
                    n /= 100;
                    break;

                default:
                    break;
            }
            // counter picks which group the next digits belong to, while n loses the digits
            // already spelled. Together they keep each digit in one place.
            counter++;
        }
        return amountInWords;
    }

    /**
     * Prepends the words for 0 to 99. A number under 10 maps straight to ones, 10 to 19 to teens,
     * and 20 and up to a tens word plus an optional units word. For example, 73 prepends "Three",
     * then " ", then "Seventy", giving "Seventy Three".
     */
    public void addWordsBelowHundred(int no)
    {
        int digit, i1;
        if (no < 10)
        {
            prepend(ones[no]);
        }
        if (no > 9 && no < 20)
        {
            prepend(teens[no-10]);
        }
        if (no > 19)
        {
            digit = no % 10;
            if (digit == 0)
            {
                i1 = no / 10;
                prepend(tens[i1 - 2]);
            }else
            {
                i1 = no / 10;
                prepend(ones[digit]);
                prepend(" ");
                prepend(tens[i1 - 2]);
            }
        }
    }

    /**
     * Holds the last convert result and is what the order request sends as amtwords.
     */
    String amountWords = "";

    // Words are built right to left, so each new part goes in front.
    public void prepend(String s)
    {
        amountInWords = s + amountInWords;
    }

    void stop_Progress_Dialog(){
        try {
            // cancel is wrapped so that calling it on an already closed dialog or a finished
            // activity only logs an error.
            progress.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void start_Progress_Dialog(){
        try {
            progress = new ProgressDialog(this);
            progress.setMessage("Loading Wait... ");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            // Not cancelable, so the user can't leave the spinner while a request or calculation
            // is still running.
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Places the order on a background thread. onPreExecute shows the spinner, doInBackground
     * sends the request and keeps the parsed reply in jsonObject, and onPostExecute acts on the
     * reply on the main thread. jsonObject stays null after any failure.
     */
    public class LongOperationPlaceOrder extends AsyncTask<String, Void, String> {
        JSONObject jsonObject = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            start_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... strings) {

            // These keys are removed from every cart item in the shared CommonVariable.arraycart
            // itself, so orderdata carries only the remaining item fields and the cart stays
            // stripped afterwards.
            for (int i = 0; i < CommonVariable.arraycart.length(); i++) {
                try {
                    CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").remove("imagepath");
                    CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").remove("isActive");
                    CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").remove("description");
                    CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").remove("stock");
                    CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").remove("wtunitArray");
                    CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").remove("catid");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Every order detail goes in the query string, with text values passed through
            // Uri.encode. Amounts and the discount come from the values calculate_Bill last stored
            // in CommonVariable.
            String urlString = Settings.url + "placeOrder&orderdata=" + Uri.encode(CommonVariable.arraycart.toString())
                    + "&name=" + Uri.encode(CommonVariable.custName) + "&contact=" + Uri.encode(CommonVariable.custContact) + "&email="
                    + Uri.encode(CommonVariable.custEmail) + "&address=" + Uri.encode(CommonVariable.custAddress) + "&city=" + Uri.encode(CommonVariable.custCity)
                    + "&state=" + Uri.encode(CommonVariable.custState) + "&pin=" + Uri.encode(CommonVariable.custPincode) + "&amt=" + CommonVariable.invoiceAmount + "&amtwords="
                    + Uri.encode(amountWords) + "&deliverycharges=" + CommonVariable.custDeliveryCharges+ "&totaldiscount=" + CommonVariable.totalDiscountAmt+ "&paytype="
                    + paymentType+ "&caller=mobile&uid=" + Settings.loggedUserId;
            try {
                // Uri.encode already escapes spaces in the encoded values; this replacement covers
                // the parts that are added unencoded, such as Settings.url.
                URL url = new URL(urlString.replaceAll(" ", "%20"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // The method is POST, but no body is written; the server gets everything from the
                // URL.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");

                StringBuilder sb = new StringBuilder();
                // Reading the response stream is what sends the request. A non-2xx status makes
                // getInputStream throw, which leaves jsonObject null.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String json;


                    while ((json = br.readLine()) != null) {
                        sb.append(json + "\n");
                    }
                } finally {
                    connection.disconnect();
                }
                jsonObject = new JSONObject(sb.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread after the background step, so closing the spinner and
            // starting the next screen happen here.
            progress.dismiss();
            if (jsonObject != null){
                try {
                    String msg = jsonObject.getString("status_message");
                    String statusCode = jsonObject.getString("status_code");
                    // A status_code of "0" means success. Any other code just shows the server's
                    // message and stays on this screen.
                    if (statusCode.equals("0")){
                        if (paymentType == 0){
                            // For cash on delivery, the order only counts as placed when the
                            // message matches "Order placed", ignoring case. Only then is the
                            // order id stored for OrderConfirmation.
                            if (msg.equalsIgnoreCase("Order placed")){
                                CommonVariable.orderInvoiceNumber = jsonObject.getString("orderid");
                                Toast.makeText(AmountInfoActivity.this,""+msg,Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(),OrderConfirmation.class);
                                startActivity(intent);
                                finish();
                            }else {
                                Toast.makeText(AmountInfoActivity.this,""+msg,Toast.LENGTH_SHORT).show();
                            }
                        }else if (paymentType == 1){
                            // Online payment takes the server's pay_url, empties the saved cart
                            // and opens PaymentActivity. finish removes this summary from the back
                            // stack.
                            CommonVariable.pay_url = jsonObject.getString("pay_url");
                            store_Order_TO_Local_Memory();
                            Intent intent = new Intent(getApplicationContext(),PaymentActivity.class);
                            startActivity(intent);
                            finish();
                        }else if (paymentType == 2){
                            if (msg.equalsIgnoreCase("Order placed")){
                                CommonVariable.orderInvoiceNumber = jsonObject.getString("orderid");
                                Toast.makeText(AmountInfoActivity.this,""+msg,Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(),OrderConfirmation.class);
                                startActivity(intent);
                                finish();
                            }else {
                                Toast.makeText(AmountInfoActivity.this,""+msg,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        Toast.makeText(AmountInfoActivity.this,""+msg,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                showToast("Please try again later.");
            }
        }
    }


    /**
     * Replaces the shared cart with an empty array and writes that empty array "[]" under the key
     * "Object". commit writes synchronously, so the empty cart is saved before the next screen
     * starts.
     */
    void store_Order_TO_Local_Memory(){
        try {
            CommonVariable.arraycart  = new JSONArray();
            sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("Object", CommonVariable.arraycart.toString());
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Must run after setContentView, because it looks up the toolbar from the layout. The back
     * arrow ends this activity without placing an order.
     */
    public void initToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Payment Summary");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        // The up arrow drawable is tinted white with SRC_ATOP so it shows against the toolbar
        // colour.
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }
}
