/*
 * Opens the payment page in a WebView after emptying the saved cart, and leads back to the shop
 * screen on exit. onCreate checks connectivity first; only with a connection does it clear
 * CommonVariable.arraycart and its stored copy, set up the WebView and load
 * CommonVariable.pay_url. The WebChromeClient and the WebViewClient share progressBar to show page
 * loading. Both the up arrow and the back key start ShopDrawerActivity and finish this activity.
 */
package com.renvirel.novumsofttech;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

public class PaymentActivity extends AppCompatActivity {
    /**
     * Name of the preferences file whose "Object" key holds the cart as JSON text.
     */
    public static final String MyPREFERENCES = "MyOrder";
    SharedPreferences sharedpreferences;
    Toolbar toolbar;
    WebView webviewPayment;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initToolBar();
        // Without a connection nothing is cleared or loaded; only a toast shows, and progressBar
        // stays unset.
        if (isNetworkAvailable()) {
            // The cart is emptied before the page loads, whatever the outcome of the payment.
            store_Order_TO_Local_Memory();
            progressBar = findViewById(R.id.progressBar);
            try {
                webviewPayment = findViewById(R.id.webviewpayment);
                webviewPayment.getSettings().setJavaScriptEnabled(true);
                webviewPayment.getSettings().setDomStorageEnabled(true);
                webviewPayment.getSettings().setLoadWithOverviewMode(true);
                webviewPayment.getSettings().setUseWideViewPort(true);
                webviewPayment.getSettings().setCacheMode(
                        WebSettings.LOAD_NO_CACHE);
                webviewPayment.getSettings().setSupportMultipleWindows(true);
                // Lets the page's scripts open new windows without a user gesture.
                webviewPayment.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                webviewPayment.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        progressBar.setProgress(progress);
                        // At 100 the bar is hidden; onPageStarted shows it again from 0 for the
                        // next page.
                        if (progress == 100) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }// End of the onProgresschanged
                });

                webviewPayment.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                                                            String url) {
                        // Every navigation loads in this same WebView, and returning true tells
                        // WebView the link was handled, so no outside browser opens.
                        view.loadUrl(url);
                        return true;
                    }// End of method shouldOverrideUrlLoading

                    @Override
                    public void onPageStarted(WebView view, String url,
                                              Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.VISIBLE);
                    }// End of the onPageStarted

                    public void onReceivedSslError(WebView view,
                                                   SslErrorHandler handler) {
                        Log.e("Error", "Exception caught!");
                        handler.cancel(); // Reject the page on SSL certificate errors
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view,url);
                    }

                });
                webviewPayment.loadUrl(CommonVariable.pay_url);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "No network check Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    //function to clear the cart and save the empty cart to shared preferences
    void store_Order_TO_Local_Memory() {
        try {
            // Replaces the shared cart with an empty array and stores its text "[]" under
            // "Object"; commit writes to disk before returning.
            CommonVariable.arraycart = new JSONArray();
            sharedpreferences= getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("Object", CommonVariable.arraycart.toString());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //function to check the network connection
    private boolean isNetworkAvailable()
    {
        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
        return connectionDetector.isConnectingToInternet();
    }

    //Method to initialize the toolbar component
    public void initToolBar() {
        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Payment Details");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removes six keys from each entry's orderitem object; an entry without
                    // orderitem throws, is printed and skipped, and the loop goes on.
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

                    // Then opens ShopDrawerActivity and finishes this activity, so the payment
                    // page leaves the back stack.
                    Intent mainIntent = new Intent(getApplicationContext(), ShopDrawerActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            });
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Method to perform activity on back button press
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the shop screen is started afterwards
        // and finish is called again, so leaving always lands on ShopDrawerActivity.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), ShopDrawerActivity.class));
        finish();
    }
}
