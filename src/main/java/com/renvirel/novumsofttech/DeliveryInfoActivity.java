/*
 * Collects the customer's delivery details before checkout and passes them on through
 * CommonVariable's static fields. onCreate builds the toolbar and shows the cart's item count and
 * total, both read from CommonVariable. Tapping Place Order first asks isNetworkAvailable, then
 * runs check_Blank_Fields, and only when that reports no error opens AmountInfoActivity.
 * check_Blank_Fields copies every field into CommonVariable before it validates, so those fields
 * already hold the entered text even when the form is rejected.
 */
package com.renvirel.novumsofttech;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class DeliveryInfoActivity extends AppCompatActivity {
    Toolbar toolbar;
    EditText txtName,txtContact,txtEmail,txtAddress,txtCity,txtState,txtPincode;
    RelativeLayout btnPlaceOrder;
    private ProgressDialog progress;
    private TextView textViewTotalItems, textViewCost;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    @Override

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_info);
        initToolBar();

        txtName = findViewById(R.id.editTextCustomerName);
        txtContact = findViewById(R.id.editTextCustomerContact);
        txtEmail = findViewById(R.id.editTextCustomerEmail);
        txtAddress = findViewById(R.id.editTextCustomerAddress);
        txtCity = findViewById(R.id.editTextCity);
        txtState = findViewById(R.id.editTextState);
        txtPincode = findViewById(R.id.editTextPinCode);

        textViewTotalItems=findViewById(R.id.tv_totalitems);
        textViewCost=findViewById(R.id.tv_costdetails);
        // Both summary lines come from values already in CommonVariable, so the cart totals must
        // be set before this activity starts.
        textViewTotalItems.setText("Total Items: ("+CommonVariable.totalProductIncart+")");
        // %.2f rounds to two decimals in the default locale, so a totalBill of 1234.5 shows as "₹
        // 1234.50".
        textViewCost.setText("Total Cost: \u20B9 "+String.format("%.2f", CommonVariable.totalBill));

        btnPlaceOrder = findViewById(R.id.buttonPlaceOrder);
        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs only once a connection is reported, so an offline tap shows just
                // the toast and leaves the form untouched.
                if(isNetworkAvailable())
                {
                    // A true result means a field was flagged and already carries an error, so
                    // nothing more happens here.
                    if(check_Blank_Fields())
                    {

                    }
                    else
                    {
                        Intent amountintent= new Intent(getApplicationContext(),AmountInfoActivity.class);
                        startActivity(amountintent);
                        // Finishing removes this screen from the back stack, so going back from
                        // AmountInfoActivity skips the form; the entered values stay in
                        // CommonVariable.
                        finish();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"No network check Internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectionDetector ob = new ConnectionDetector(getApplicationContext());
        return ob.isConnectingToInternet();
    }

    /**
     * Builds a spinner that neither back nor an outside tap can close, so only
     * stop_Progress_Dialog removes it.
     */
    void start_Progress_Dialog()
    {
        try
        {
            progress = new ProgressDialog(this);
            progress.setMessage("Fetching details wait... ");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    void stop_Progress_Dialog()
    {
        try
        {
            // Any exception, such as the one thrown when progress was never created, is caught and
            // printed.
            progress.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void initToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Delivery Information");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Change navigation icon color
        Drawable d = getResources().getDrawable(R.drawable.ic_arrow_back);
        // SRC_ATOP tints the back arrow's pixels white while keeping its shape.
        d.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(d);
    }


    /**
     * Returns true when input is rejected. The blank checks run in field order, then the email
     * format, then the contact length, and only the first failing field gets focus and an error
     * message.
     */
    boolean check_Blank_Fields()
    {
        boolean anyError=false;
        try
        {

            // These assignments happen before any check, so CommonVariable is overwritten even
            // when the form then fails.
            CommonVariable.custName=txtName.getText().toString();
            CommonVariable.custContact=txtContact.getText().toString();
            CommonVariable.custEmail=txtEmail.getText().toString();
            CommonVariable.custAddress=txtAddress.getText().toString();
            CommonVariable.custCity=txtCity.getText().toString();
            CommonVariable.custState=txtState.getText().toString();
            CommonVariable.custPincode=txtPincode.getText().toString();

            // equals("") does not trim, so a field holding only spaces counts as filled.
            if(CommonVariable.custName.equals(""))
            {
                anyError=true;
                txtName.requestFocus();
                txtName.setError("Blank Field");
            }

            else if(CommonVariable.custContact.equals(""))
            {
                anyError=true;
                txtContact.requestFocus();
                txtContact.setError("Blank Field");
            }
            else if(CommonVariable.custEmail.equals(""))
            {
                anyError=true;
                txtEmail.requestFocus();
                txtEmail.setError("Blank Field");
            }
            else if(CommonVariable.custAddress.equals(""))
            {
                anyError=true;
                txtAddress.requestFocus();
                txtAddress.setError("Blank Field");
            }
            else if(CommonVariable.custCity.equals(""))
            {
                anyError=true;
                txtCity.requestFocus();
                txtCity.setError("Blank Field");
            }
            else if(CommonVariable.custState.equals(""))
            {
                anyError=true;
                txtState.requestFocus();
                txtState.setError("Blank Field");
            }
            else if(CommonVariable.custPincode.equals(""))
            {
                anyError=true;
                txtPincode.requestFocus();
                txtPincode.setError("Blank Field");
            }

            else if(!CommonVariable.custEmail.matches(emailPattern))
            {
                anyError=true;
                txtEmail.requestFocus();
                txtEmail.setError("Invalid Email");
            }
            else if(CommonVariable.custContact.length()<10)
            {
                // Only a minimum length is checked: "12345" is rejected, while an 11-digit entry
                // passes.
                anyError=true;
                txtContact.requestFocus();
                txtContact.setError("Invalid Mobile Number");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If an exception was caught, the flag keeps the value it had when the exception was
        // thrown.
        return anyError;
    }
}
