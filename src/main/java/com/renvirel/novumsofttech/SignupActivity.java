/*
 * Registers a new user in two server round trips. After the terms box is ticked and the form
 * validates, a GET request with the generateSignUpOtp action asks for an OTP for the 10-digit
 * mobile number, and the OTP field and button appear. The OTP is then sent with the profile fields
 * in the URL and the password in a POST body. A single callServer method sends both requests
 * through the shared Volley queue and picks how to handle each reply by looking for the action
 * name in the URL. A status_code of "0" means success, and a successful verification opens the
 * login screen.
 */
package com.renvirel.novumsofttech;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renvirel.novumsofttech.snackbar.ColoredSnackbar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

public class SignupActivity extends AppCompatActivity {
    Button btnSubmit,btnSubmitOtp;
    EditText txtName,txtUserId,txtPwd,txtConfirmPwd,txtCity,
            txtDistrict,txtState,txtOTP;
    /**
     * The OTP input and its submit button stay hidden until an OTP has been requested.
     */
    LinearLayout layoutOtp;
    CheckBox checkBox;
    Toolbar toolbar;
    RelativeLayout layoutSignUp;
    ProgressDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initToolBar();
        txtName=   findViewById(R.id.input_username);
        txtUserId=   findViewById(R.id.input_mobileno);
        txtPwd=  findViewById(R.id.input_sigunup_password);
        txtConfirmPwd=  findViewById(R.id.input_conf_password);
        txtCity= findViewById(R.id.input_city);
        txtDistrict= findViewById(R.id.input_district);
        txtState= findViewById(R.id.input_state);
        txtOTP= findViewById(R.id.txt_otp);
        btnSubmit=  findViewById(R.id.button_signup);
        btnSubmitOtp=  findViewById(R.id.button_signup_otp);
        checkBox=  findViewById(R.id.checkBox1);
        layoutOtp=  findViewById(R.id.layout_otp);
        layoutSignUp=  findViewById(R.id.layout_signup);
        // The form's submit button starts hidden too; ticking the checkbox reveals it, so the
        // terms must be accepted before any request can be made.
        btnSubmit.setVisibility(View.GONE);
        layoutOtp.setVisibility(View.GONE);
        btnSubmitOtp.setVisibility(View.GONE);
        TextView textViewTerms=findViewById(R.id.textView_terms_conditions);
        textViewTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable()){
                    openLinkbrowser(Settings.website_url+"terms_conditions.html");
                }else {
                    showToast("No network check Internet connection");
                }
            }
        });

        TextView textViewPrivacyPolicy=findViewById(R.id.textView_privacy_policy);
        textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable()){
                    openLinkbrowser(Settings.website_url+"privacy_policy.html");
                }else {
                    showToast("No network check Internet connection");
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    btnSubmit.setVisibility(View.VISIBLE);
                }else{
                    btnSubmit.setVisibility(View.GONE);
                }
            }
        });
        btnSubmit.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Validation runs in order and stops at the first failure: empty profile fields,
                // then mobile length, then password and confirmation, then whether the two match.
                if(txtName.getText().toString().isEmpty()||
                        txtUserId.getText().toString().isEmpty() ||
                        txtCity.getText().toString().isEmpty() ||
                        txtDistrict.getText().toString().isEmpty() ||
                        txtState.getText().toString().isEmpty()
                ){
                    showSnackBar(v,"All fields are mandatory !!",1);
                }else if(txtUserId.length()!=10){
                    showToast("Invalid Mobile Number");
                }else if (txtPwd.getText().toString().trim().isEmpty()){
                    showToast("Please Enter Password");
                }else if (txtConfirmPwd.getText().toString().trim().isEmpty()){
                    showToast("Please Enter Confirm Password");
                }else{
                    if(check_Password()){
                        // Any exception while building or queueing the request is printed, and the
                        // form stays as it is.
                        try {
                            generateOtp();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                }
            }
        });
        btnSubmitOtp.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (txtOTP.getText().toString().trim().isEmpty()) {
                    showToast("Please enter valid OTP");
                } else {
                    submitOtp();
                }
            }
        });
    }

    void generateOtp() {
        // The user id is URL-encoded before it is appended to the generateSignUpOtp action.
        String finalURL=Settings.url+"generateSignUpOtp&userID="+
                Uri.encode(txtUserId.getText().toString().trim());
        finalURL=finalURL.replaceAll(" ", "%20");
        finalURL=finalURL.replaceAll("\n", "%20");
        // The OTP area is shown before the reply arrives; the response handler hides it again if
        // the server reports failure or the reply is not JSON.
        btnSubmitOtp.setVisibility(View.VISIBLE);
        layoutOtp.setVisibility(View.VISIBLE);
        callServer(finalURL);
    }

    void submitOtp() {
        // Every profile field is trimmed and encoded into the query; the password is not part of
        // this URL.
        String finalURL=Settings.url+"verifySignUpOtp&userID="+
                Uri.encode(txtUserId.getText().toString().trim())+
                "&name="+Uri.encode(txtName.getText().toString().trim())+
                "&otp="+Uri.encode(txtOTP.getText().toString().trim())+
                "&city="+Uri.encode(txtCity.getText().toString().trim())+
                "&district="+Uri.encode(txtDistrict.getText().toString().trim())+
                "&state="+Uri.encode(txtState.getText().toString().trim())
        ;
        finalURL=finalURL.replaceAll(" ", "%20");
        finalURL=finalURL.replaceAll("\n", "%20");
        callServer(finalURL);
    }

    void callServer(final String finalURL) {
        // Each call opens a new modal progress dialog; both the response listener and the error
        // listener dismiss it.
        start_Progress_Dialog();
        // verifySignUpOtp carries the password in the POST body, not in the URL.
        StringRequest stringRequest = new StringRequest(finalURL.contains("verifySignUpOtp") ? Request.Method.POST : Request.Method.GET, finalURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Each reply is routed by which action name the URL contains; a URL
                            // with neither is parsed and then ignored.
                            if(finalURL.contains("generateSignUpOtp")){
                                try {
                                    String status_code=obj.getString("status_code");
                                    // On success the OTP button stays and the form button is
                                    // hidden; any other code restores the form and hides the OTP
                                    // area. The server's message is shown either way.
                                    if(status_code.equals("0")){
                                        showToast(obj.getString("status_message"));
                                        btnSubmitOtp.setVisibility(View.VISIBLE);
                                        btnSubmit.setVisibility(View.GONE);

                                    }else{
                                        btnSubmitOtp.setVisibility(View.GONE);
                                        layoutOtp.setVisibility(View.GONE);
                                        btnSubmit.setVisibility(View.VISIBLE);
                                        showToast(obj.getString("status_message"));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else if(finalURL.contains("verifySignUpOtp")){
                                try {
                                    String status_code=obj.getString("status_code");
                                    if(status_code.equals("0")){
                                        showToast(obj.getString("status_message"));
                                        //call main login activity
                                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                        startActivity(intent);

                                    }else{
                                        showToast(obj.getString("status_message"));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("Please try again later.");
                            if(finalURL.contains("generateSignUpOtp")){
                                btnSubmitOtp.setVisibility(View.GONE);
                                layoutOtp.setVisibility(View.GONE);
                            }
                        }
                        // This line is reached after either branch, because the catch above does
                        // not rethrow, so the dialog closes once any reply arrives.
                        stop_Progress_Dialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stop_Progress_Dialog();
                // A Volley error's message can be null, and showToast then shows the text "null".
                showToast(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Supplies the trimmed password under "pass"; Volley reads this only when building
                // the body of the POST verification request.
                return Collections.singletonMap("pass", txtPwd.getText().toString().trim());
            }
        };
        RequestQueue requestQueue = CommonVariable.requestQueue(SignupActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * A status of 0 shows an info-styled snackbar and 1 an alert-styled one; any other value
     * builds the snackbar but never shows it.
     */
    void showSnackBar(View view,String message,int status){
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null);

        switch (status){
            case 0:
                ColoredSnackbar.info(snackbar).show();
                break;
            case 1:
                ColoredSnackbar.alert(snackbar).show();
                break;
        }

    }

    void start_Progress_Dialog(){
        try {
            // A new dialog replaces the field on each call, so stop_Progress_Dialog only dismisses
            // the most recent one.
            progress = new ProgressDialog(SignupActivity.this);
            progress.setMessage("Signing in... ");
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void stop_Progress_Dialog(){
        try{
            // If no dialog was ever created, the resulting exception is only printed.
            progress.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    void openLinkbrowser(String url){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    boolean check_Password(){
        // Compares the untrimmed texts, so the two fields must match exactly, spaces included; on
        // a mismatch the error is shown on the confirmation field.
        boolean flag=true;
        if (txtPwd.getText().toString().equals(txtConfirmPwd.getText().toString())) {
            flag=true;
        } else {
            flag=false;
            txtConfirmPwd.setError("Password does not match");
        }
        return flag;
    }
    private boolean isNetworkAvailable() {
        ConnectionDetector connectionDetector=new ConnectionDetector(this.getApplicationContext());
        return connectionDetector.isConnectingToInternet();
    }

    void showToast(String message){
        Toast.makeText(this.getApplicationContext(), ""+message, Toast.LENGTH_SHORT).show();
    }

    public void initToolBar() {
        toolbar =   findViewById(R.id.toolbar4);
        setSupportActionBar(toolbar);

        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Signup");

        // The toolbar's navigation icon only finishes this screen, returning to whatever started
        // it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The back-arrow drawable is tinted white with SRC_ATOP before it is set as the Up
        // indicator.
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

    }


}
