/*
 * Confirms a placed order. onCreate prints the invoice number held in
 * CommonVariable.orderInvoiceNumber. It then replaces the shared cart CommonVariable.arraycart
 * with an empty array and saves that under the "Object" key of the Settings.MyPREFERENCES
 * preferences, so the cart in memory and in storage agree. The toolbar's up arrow and the back key
 * both end in openShop, which returns to ShopDrawerActivity.
 */
package com.renvirel.novumsofttech;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * Shown once a cash-on-delivery order is placed: gives its invoice number and empties the cart.
 */
public class OrderConfirmation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);
        initToolBar();
        TextView txtOrderConfirmation = findViewById(R.id.txtOrderConfirmation);
        txtOrderConfirmation.setText("Order placed\nInvoice No: " + CommonVariable.orderInvoiceNumber);

        // The order is with the shop now, so the cart starts empty again.
        CommonVariable.arraycart = new JSONArray();
        // commit writes before it returns, so anything that reads the "Object" preference right
        // after this screen opens already sees an empty array.
        getSharedPreferences(Settings.MyPREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("Object", CommonVariable.arraycart.toString()).commit();
    }

    public void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Order Confirmation");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShop();
            }
        });
        // The arrow drawable is tinted white; SRC_ATOP keeps the arrow's shape and swaps only its
        // colour.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        openShop();
    }

    void openShop() {
        startActivity(new Intent(getApplicationContext(), ShopDrawerActivity.class));
        // finish takes this screen off the back stack, so backing out of the shop does not return
        // to a finished order.
        finish();
    }
}
