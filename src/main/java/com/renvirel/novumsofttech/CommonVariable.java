package com.renvirel.novumsofttech;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;

/**
 * This is shared static state that lives for the whole process. Any screen can read or change the
 * cart and totals.
 */
public class CommonVariable {
    public static String selectedCatId;
    public static  int type = 0;
    /**
     * This stays null until it is assigned or restored from storage.
     */
    public static JSONArray arraycart;
    /**
     * This is the sum of every line's net price × quantity.
     */
    public static float totalBill;
    public static int totalProductIncart;
    public static String custName;
    public static String custAddress;
    public static String custCity;
    public static String custState;
    public static String custPincode;
    public static String custContact;
    public static String custEmail;
    public static float custDeliveryCharges;
    public static float invoiceAmount;
    public static float totalDiscountAmt;

    public static  String orderInvoiceNumber = "";
    public static String pay_url = "";

    private static RequestQueue requestQueue;

    /**
     * This is the one request queue of the app, made on first use from the application context,
     * so that no screen starts worker threads of its own or is held by them after it closes.
     */
    public static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

}
