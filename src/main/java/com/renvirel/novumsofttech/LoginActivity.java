/*
 * Signs a user in by mobile number and password against the server at Settings.url. The Login
 * button runs CheckBlankFields; if that passes, login builds the request URL and callServer posts
 * it through Volley behind a progress dialog. On a success status, the response listener fills
 * Settings' logged-in fields, saves the number and name with storeUserInfo and opens
 * ShopDrawerActivity. start_Progress_Dialog and stop_Progress_Dialog share the progress field,
 * which every path through callServer clears once the request settles.
 */
package com.renvirel.novumsofttech;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.renvirel.novumsofttech.snackbar.ColoredSnackbar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    Button btnLogin;
    EditText txtUsername,txtPassword;
    TextView txt_new_Account;
    Toolbar toolbar;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolBar();
        txt_new_Account=findViewById(R.id.txt_new_account);
        txtUsername=findViewById(R.id.input_userid_login);
        txtPassword=findViewById(R.id.input_password);

        btnLogin=findViewById(R.id.button_login);

        // The sign-up link finishes this activity, so going back from SignupActivity does not
        // return here.
        txt_new_Account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signupIntent=new Intent(getApplicationContext(), SignupActivity.class);
                startActivity(signupIntent);
                finish();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // login runs only when CheckBlankFields returns false; any exception from
                    // either step is printed and the tap is ignored.
                    if (!CheckBlankFields(v)) {
                        login();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when input is rejected. An empty username or password shows an info snackbar;
     * otherwise a trimmed username that isn't exactly 10 characters shows a toast.
     */
    boolean CheckBlankFields(View v) {

        boolean anyError = false;
        String password = txtPassword.getText().toString().trim();
        if (txtUsername.getText().toString().trim().isEmpty() || password.isEmpty()) {
            anyError = true;
            showSnackBar(v, "All fields are mandatory !!", 0);
        }
        else if (txtUsername.getText().toString().trim().length() != 10) {
            // The length rule is exact: "98765" and "98765432101" are both rejected, "9876543210"
            // passes.
            Toast.makeText(this,"Invalid Mobile Number", Toast.LENGTH_SHORT).show();
            anyError = true;
        }

        return anyError;
    }

    void login() {
        // Uri.encode already turns spaces and newlines in the user ID into escape codes, so the
        // two replacements only alter such characters in Settings.url itself.
        String finalURL = (Settings.url + "userLogin" + "&userID=" + Uri.encode(txtUsername.getText().toString().trim())).replaceAll(" ", "%20").replaceAll("\n", "%20");

        callServer(finalURL);
    }

    void callServer(final String finalURL) {

        // The dialog is shown before the request is queued; both the response and error listeners
        // call stop_Progress_Dialog, so it closes on every outcome.
        start_Progress_Dialog();
        // The password goes in the POST body, not in the URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, finalURL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that isn't valid JSON lands in the JSONException handler and
                            // shows the retry toast.
                            JSONObject jobj = new JSONObject(response);
                            // Only replies for URLs containing "userLogin" are handled; the one
                            // URL login builds always does.
                            if (finalURL.contains("userLogin")) {

                                try {
                                    // Status "0" means success; any other code shows the server's
                                    // status_message and leaves the form as is.
                                    if (jobj.getString("status_code").equals("0")) {
                                        showToast(jobj.getString("status_message"));
                                        // Username and password are read again from the fields
                                        // when the reply arrives, so edits made in the meantime
                                        // are what end up stored.
                                        Settings.loggedUserId = txtUsername.getText().toString().trim();
                                        Settings.loggedUserPassword = txtPassword.getText().toString().trim();
                                        // getString throws if "name" is missing, which the inner
                                        // catch turns into the retry toast, but only after the
                                        // success message has already been shown.
                                        Settings.loggedUserFullName = jobj.getString("name");
                                        storeUserInfo();
                                        Intent shopIntent = new Intent(getApplicationContext(), ShopDrawerActivity.class);
                                        startActivity(shopIntent);
                                    } else {
                                        showToast(jobj.getString("status_message"));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    showToast("Please try again later.");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("Please try again later.");
                        }
                        stop_Progress_Dialog();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                stop_Progress_Dialog();
                // Volley errors may have no message; showToast's string concatenation then
                // displays "null".
                showToast(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body, sending the trimmed password as
                // the single "pass" field.
                return Collections.singletonMap("pass", txtPassword.getText().toString().trim());
            }
        };
        RequestQueue requestQueue = CommonVariable.requestQueue(this);
        requestQueue.add(stringRequest);
    }

    void storeUserInfo() {
        // MODE_PRIVATE keeps the preferences file readable only by this app; apply writes it in
        // the background without blocking.
        SharedPreferences.Editor editor = getSharedPreferences(Settings.MY_PREFS_USER, Context.MODE_PRIVATE).edit();
        editor.putString("userEmail", txtUsername.getText().toString().trim());
        editor.putString("userFullName", Settings.loggedUserFullName);
        // The password is not kept on the device; one stored by an earlier version is removed.
        editor.remove("userPassword");
        editor.apply();
    }

    void showSnackBar(View view, String message, int style) {

        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction("Action", null);

        // Only styles 0 and 1 are handled; any other value builds the snackbar but never shows it.
        switch (style) {
            case 0:
                ColoredSnackbar.info(snackbar).show();
                break;
            case 1:
                ColoredSnackbar.alert(snackbar).show();
                break;
        }
    }

    void showToast(String message) {
        // Prefixing "" turns a null message into the text "null" rather than throwing.
        Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Non-cancelable, so the user can't dismiss it while the request is pending; each call creates
     * a new dialog and overwrites progress.
     */
    void start_Progress_Dialog() {
        try {
            progress = new ProgressDialog(this);
            progress.setMessage("Login... ");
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
            // dismiss on a null progress throws, which is caught and printed.
            progress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar's back arrow simply finishes the activity, and the arrow icon is tinted white.
     */
    public void initToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Login");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Change navigation icon color
        Drawable d = getResources().getDrawable(R.drawable.ic_arrow_back);
        d.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(d);
    }
}
