/*
 * Hosts the store's main screen: a navigation drawer whose items either put the home fragment into
 * the content frame, open other activities, or open web pages, plus a toolbar cart icon with a
 * badge count. Setup happens only when a network connection is found; otherwise just a toast
 * appears. On every resume the saved cart is reloaded from SharedPreferences to refresh the count,
 * the options menu is rebuilt to redraw the badge, and the stored user is read to choose between
 * the login and logout items. Login state lives in the static fields of Settings, shared with the
 * other activities.
 */
package com.renvirel.novumsofttech;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvirel.novumsofttech.notification.NotificationCountSetClass;

import org.json.JSONArray;

public class ShopDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Context mContext;
    /**
     * Counts back presses since the last pause; two in a row on the home screen close every
     * activity of this task via finishAffinity.
     */
    public int exitCnt=0;
    /**
     * Zero means the home screen; onBackPressed resets any other value to zero instead of counting
     * toward exit.
     */
    int currentScreen=0;
    MenuItem nav_login,nav_logout,nav_cart;
    /**
     * Static so the count read from the saved cart is kept between instances; onPrepareOptionsMenu
     * draws it as the cart badge.
     */
    static int notificationCountCart = 0;
    TextView textViewNavUserFullName;
    /**
     * Assigned only when a network was found in onCreate; displaySelectedScreen calls closeDrawers
     * on it.
     */
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_drawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext=ShopDrawerActivity.this;
        // Without a network, the drawer, menu items and header view stay null, so readUserInfo and
        // read_Stored_Order_From_Memory later end in their catch blocks, which only print the
        // exception.
        if(isNetworkAvailable()){
             drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            toggle.getDrawerArrowDrawable().setColor(Color.parseColor("#EFEFEF"));
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            Menu menu=navigationView.getMenu();
            nav_cart=menu.findItem(R.id.nav_cart);
            // Must run after drawer is assigned, because displaySelectedScreen closes the drawer
            // first; the home case only puts Menu1 in the content frame and uses none of the menu
            // items looked up below.
            displaySelectedScreen(R.id.nav_home);
            nav_login=menu.findItem(R.id.nav_login);
            nav_logout=menu.findItem(R.id.nav_logout);
            //******************* NAV HEADER *************/
            View headerView=navigationView.getHeaderView(0);
            textViewNavUserFullName=headerView.findViewById(R.id.textViewUserFullName);
            // Needs nav_login, nav_logout and the header text view, so it comes after they are
            // looked up.
            readUserInfo();

            ActionBar mActionBar = getSupportActionBar();
            if (mActionBar != null) {
                // A custom TextView replaces the default title so its colour, size and start
                // alignment can be set; the action-bar title copied in is overwritten by the fixed
                // text a few lines down.
                TextView mTitleTextView = new TextView(getApplicationContext());
                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mTitleTextView.setLayoutParams(layoutParams);
                mTitleTextView.setText(mActionBar.getTitle());
                mTitleTextView.setGravity(Gravity.START);

                mTitleTextView.setTextColor(Color.WHITE);
                mTitleTextView.setText("Fresh Bites by Royal Kitchen");
                mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);

                // Setting only DISPLAY_SHOW_CUSTOM hides the standard title and shows just the
                // custom view.
                mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                mActionBar.setCustomView(mTitleTextView);
            }
        }else{
            Toast.makeText(getApplicationContext()
                    ,"No network check Internet connection",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Example: on the home screen the first back press makes exitCnt 1 and shows the hint,
            // and a second press before any pause makes it 2, so finishAffinity closes the task.
            // onPause resets the count, so leaving and returning starts over.
            exitCnt= exitCnt+1;
            if(currentScreen !=0){
                currentScreen =0;
            }else{
                if(exitCnt >=2) {
                    finishAffinity();
                }else{
                    showToast("Press back again to exit the Store.");
                }
            }

        }
    }

    void readUserInfo(){
        try{
            textViewNavUserFullName.setText("");
            // Reads the user saved under "userEmail" and "userFullName"; the email value becomes
            // the static user id that isloggedIn checks.
            SharedPreferences prefs = getSharedPreferences(Settings.MY_PREFS_USER, Context.MODE_PRIVATE);
            String user_ID = prefs.getString("userEmail", "");
            // When no id is stored, the static fields keep their current values, so a name already
            // held in Settings still decides the menu below.
            if(!user_ID.isEmpty()){
                Settings.loggedUserId=user_ID;
                Settings.loggedUserFullName=prefs.getString("userFullName", "");
            }
            // The login and logout items are always shown opposite each other, chosen by whether a
            // full name is known.
            if(!Settings.loggedUserFullName.isEmpty()){
                textViewNavUserFullName.setText("Hi, "+Settings.loggedUserFullName);
                nav_logout.setVisible(true);
                nav_login.setVisible(false);
            }else{
                nav_login.setVisible(true);
                nav_logout.setVisible(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void showToast(String message){
        // Concatenating with an empty string turns a null message into the text "null" instead of
        // failing.
        Toast.makeText(this, ""+message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shop_drawer, menu);
        return true;
    }

    boolean isloggedIn(){
        // Logged in means a non-empty static user id, whatever the full name holds.
        if (!Settings.loggedUserId.isEmpty()){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after invalidateOptionsMenu in onResume, so the badge shows the count just read
        // from storage.
        MenuItem item = menu.findItem(R.id.action_cart);
        NotificationCountSetClass.setAddToCart(ShopDrawerActivity.this,item,notificationCountCart);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if(item.getItemId()==R.id.action_cart){
            startActivity(new Intent(mContext,CartActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    void logout(){
        // Clears the whole user preferences file and the static login fields, then ends this task
        // and starts a fresh drawer activity so every screen is rebuilt as logged out.
        SharedPreferences prefs = getSharedPreferences(Settings.MY_PREFS_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.clear();
        editor.apply();
        Settings.loggedUserFullName="";
        Settings.loggedUserId="";
        showToast("Logged out successfully !!");
        ShopDrawerActivity.this.finishAffinity();
        startActivity(new Intent(mContext,ShopDrawerActivity.class));
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Hides the soft keyboard if a text field had focus before the drawer changes screen.
        if (getCurrentFocus() != null) {
            if (getCurrentFocus() instanceof EditText) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // Handle navigation view item clicks here.
        int id = item.getItemId();
        displaySelectedScreen(id);
        return true;
    }

    private boolean displaySelectedScreen(int itemId) {
        // Stays null for every item except home; the other items start activities, show dialogs or
        // show toasts instead of replacing the content fragment.
        Fragment fragment = null;
        drawer.closeDrawers();
        switch (itemId){
            case R.id.nav_home:
                fragment = new Menu1();
                break;
            case R.id.nav_cart:
                startActivity(new Intent(ShopDrawerActivity.this,CartActivity.class));
                break;
            case R.id.nav_login:
                startActivity(new Intent(ShopDrawerActivity.this,LoginActivity.class));
                break;
            case R.id.nav_logout:
                logout();
                break;
            case R.id.nav_order_status:
                // Order status requires a stored user id; otherwise only a toast appears.
                if(isloggedIn()){
                    startActivity(new Intent(ShopDrawerActivity.this, MyOrderActivity.class));
                }else{
                    showToast("Please login first ");
                }
                 break;
            case R.id.nav_share:
                if(isNetworkAvailable()){
                    shareTextUrl();
                }else {
                    showToast("No network check Internet connection");
                }

                break;
            case R.id.nav_rate:
                if(isNetworkAvailable()){
                    // The store page is first requested through the market scheme with this app's
                    // package name.
                    final String appPackageName = mContext.getPackageName();
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException e) {
                        // No app store on the device: the same page opens in the browser.
                        openLinkbrowser(Settings.appLink);
                    }
                }else {
                    showToast("No network check Internet connection");
                }
                break;


            case R.id.nav_privacy:
                if(isNetworkAvailable()){
                    openLinkbrowser(Settings.website_url+"privacy_policy.html");
                }else {
                    showToast("No network check Internet connection");
                }

                break;
            case R.id.nav_temrs:
                if(isNetworkAvailable()){
                    openLinkbrowser(Settings.website_url+"terms_conditions.html");
                }else {
                    showToast("No network check Internet connection");
                }

                break;
            case R.id.nav_contact:
                alertContact();
                break;

        }

        //if the fragment is not null then replace it with the current Fragment
        if(fragment != null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.commit();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;

    }


    private void shareTextUrl() {
        // Builds a plain-text share containing the app link and lets the user pick the receiving
        // app from a chooser.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the chosen app's activity to be cleared if
        // this task is reset.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        String link = "Fresh Bites by Royal Kitchen online app " +
                "provides wide range of sweets and namkeen with Quality & Hygiene." +
                "\n\nDownload our app: "+ Settings.appLink;
        share.putExtra(Intent.EXTRA_SUBJECT, "Prism Prints");
        share.putExtra(Intent.EXTRA_TEXT, link);

        startActivity(Intent.createChooser(share, "Share App link!"));
    }

    void openLinkbrowser(String url){
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Hands the URL to whichever app handles ACTION_VIEW for it, normally a browser.
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    private boolean isNetworkAvailable() {
        // Uses mContext, so it relies on onCreate having set that field before the first check.
        ConnectionDetector connectionDetector=new ConnectionDetector(mContext);
        return connectionDetector.isConnectingToInternet();
    }

    void read_Stored_Order_From_Memory() {
        try {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(Settings.MyPREFERENCES, Context.MODE_PRIVATE);
            // The cart is stored as a JSON array string under "Object"; when nothing is saved, the
            // count and the drawer title keep their previous values.
            String restoredText = prefs.getString("Object", null);
            if (restoredText != null) {
                try {
                    // Example: a saved array of three items replaces the shared cart array, sets
                    // the count to 3 and titles the drawer item "Cart (3)".
                    CommonVariable.arraycart = new JSONArray(restoredText);
                    notificationCountCart= CommonVariable.arraycart.length();
                    nav_cart.setTitle("Cart ("+notificationCountCart+")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The slide animation is skipped when the pause comes from the double-back exit, that is,
        // when exitCnt has reached 2.
        if(ShopDrawerActivity.this.exitCnt <2){
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
        exitCnt=0;
    }
    @Override
    protected void onResume() {
        super.onResume();
         // Order matters: the cart count is read before the menu is invalidated, so
         // onPrepareOptionsMenu draws the new badge.
         read_Stored_Order_From_Memory();
        this.invalidateOptionsMenu();
         readUserInfo();
    }

    void alertContact(){
        // Shows a fixed contact layout in a dialog whose only button closes it.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.alert_dialog_contact, null);
        builder.setPositiveButton("Close", null);
        builder.setView(dialogLayout);
        builder.show();
    }

}
