/*
 * Robolectric tests of the account screens, driven through real clicks: sign-up with its field
 * checks and OTP step, login and the remembered user, past orders with their detail view, and
 * logout. Every test starts from ShopHost.start() and reaches each screen as a user would, through
 * the drawer menu and links, taking the next screen from the one before with ShopHost.follow.
 * Results that appear only after the backend replies are awaited with ShopHost.until, while the
 * checks a screen makes on its own are read straight after the click.
 */
package com.renvirel.novumsofttech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        ShopHost.start();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitForToast(String text) {
        // Waits for a toast with exactly this text, for messages that come only after the backend
        // answers rather than straight after a click.
        ShopHost.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ShopDrawerActivity openShop() {
        // setup() drives the activity through create, start and resume, so its drawer and views
        // are ready to click.
        return Robolectric.buildActivity(ShopDrawerActivity.class).setup().get();
    }

    /**
     * Reaches sign-up as a user does: the drawer's login entry first, then the new-account link on
     * the login screen.
     */
    private static SignupActivity openSignup() {
        ShopDrawerActivity shop = openShop();
        ShopHost.choose(shop, R.id.nav_login);
        LoginActivity login = ShopHost.follow(shop, LoginActivity.class);
        login.findViewById(R.id.txt_new_account).performClick();
        return ShopHost.follow(login, SignupActivity.class);
    }

    /**
     * Fills every sign-up field; only the mobile number and the two passwords vary, so each test
     * can trip exactly one check.
     */
    private static void fillSignup(SignupActivity signup, String mobile, String pass, String confirm) {
        type(signup, R.id.input_username, "Asha Patil");
        type(signup, R.id.input_mobileno, mobile);
        type(signup, R.id.input_sigunup_password, pass);
        type(signup, R.id.input_conf_password, confirm);
        type(signup, R.id.input_city, "Dhule");
        type(signup, R.id.input_district, "Dhule");
        type(signup, R.id.input_state, "Maharashtra");
    }

    @Test
    public void signUpWithThePrintedOtpCreatesTheAccountAndOpensLogin() {
        SignupActivity signup = openSignup();
        View submit = signup.findViewById(R.id.button_signup);
        // The submit button stays hidden until checkBox1 is ticked, and ticking it shows the
        // button.
        assertEquals(View.GONE, submit.getVisibility());
        ((CheckBox) signup.findViewById(R.id.checkBox1)).setChecked(true);
        assertEquals(View.VISIBLE, submit.getVisibility());

        // The stand-in takes the password only from the POST body, so sign-up and login fail if it is sent in the URL.
        fillSignup(signup, "9000000001", "Mango#20&24", "Mango#20&24");
        submit.performClick();
        // A valid form does not create the account yet: it reveals the OTP layout, and the account
        // exists only after the OTP for this number is entered.
        assertEquals(View.VISIBLE, signup.findViewById(R.id.layout_otp).getVisibility());
        type(signup, R.id.txt_otp, ShopHost.otpFor("9000000001"));
        signup.findViewById(R.id.button_signup_otp).performClick();

        ShopHost.follow(signup, LoginActivity.class);
        // Reaching the shop greeting by logging in with the same mobile number and password shows
        // that the account was stored with that password.
        ShopDrawerActivity shop = ShopHost.follow(ShopHost.logIn("9000000001", "Mango#20&24"), ShopDrawerActivity.class);
        assertEquals("Hi, Asha Patil", ShopHost.text(shop, R.id.textViewUserFullName));
    }

    @Test
    public void signUpChecksItsFieldsBeforeAskingForAnOtp() {
        SignupActivity signup = openSignup();
        ((CheckBox) signup.findViewById(R.id.checkBox1)).setChecked(true);
        View submit = signup.findViewById(R.id.button_signup);

        // With every field blank, the form stops at its first check and reports it in a snackbar.
        submit.performClick();
        assertEquals("All fields are mandatory !!", ShopHost.snackbarText(signup));

        // Nine digits fail the mobile check, which is reported as a toast.
        fillSignup(signup, "900000000", "secret", "secret");
        submit.performClick();
        assertEquals("Invalid Mobile Number", ShadowToast.getTextOfLatestToast());

        fillSignup(signup, "9000000002", "secret", "secrets");
        submit.performClick();
        // A password mismatch is set as an error on the confirm field itself, and the OTP layout
        // stays hidden, so no OTP is asked for.
        assertEquals("Password does not match", ((EditText) signup.findViewById(R.id.input_conf_password)).getError().toString());
        assertEquals(View.GONE, signup.findViewById(R.id.layout_otp).getVisibility());
    }

    @Test
    public void signUpRefusesAWrongOtpAndAKnownNumber() {
        SignupActivity signup = openSignup();
        ((CheckBox) signup.findViewById(R.id.checkBox1)).setChecked(true);
        fillSignup(signup, "9000000003", "secret", "secret");
        signup.findViewById(R.id.button_signup).performClick();
        String otp = ShopHost.otpFor("9000000003");
        // Either way, the typed code differs from the real one.
        type(signup, R.id.txt_otp, otp.equals("1234") ? "4321" : "1234");
        signup.findViewById(R.id.button_signup_otp).performClick();
        waitForToast("Invalid OTP");
        // No started activity means the wrong OTP kept the user on the sign-up screen.
        assertNull(shadowOf(signup).peekNextStartedActivity());

        // Registers the number through the backend first, so the form meets a number that is
        // already known.
        ShopHost.signUp("9000000004", "Ravi", "secret");
        fillSignup(signup, "9000000004", "secret", "secret");
        signup.findViewById(R.id.button_signup).performClick();
        waitForToast("An account already exists for this mobile number");
        // A known number stops before the OTP step, and the OTP button never appears.
        assertEquals(View.GONE, signup.findViewById(R.id.button_signup_otp).getVisibility());
    }

    @Test
    public void signUpLinksOpenTheTermsAndPrivacyPages() {
        SignupActivity signup = openSignup();

        signup.findViewById(R.id.textView_terms_conditions).performClick();
        // Both links fire ACTION_VIEW intents for pages under Settings.website_url, and the
        // intents are read back in click order.
        Intent terms = shadowOf(signup).getNextStartedActivity();
        signup.findViewById(R.id.textView_privacy_policy).performClick();
        Intent privacy = shadowOf(signup).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Settings.website_url + "terms_conditions.html", terms.getDataString());
        assertEquals(Settings.website_url + "privacy_policy.html", privacy.getDataString());
    }

    @Test
    public void logInGreetsTheUserAndKeepsThemForTheNextStart() {
        ShopDrawerActivity shop = ShopHost.shopLoggedInAs("9000000005", "Meena");

        assertEquals("Hi, Meena", ShopHost.text(shop, R.id.textViewUserFullName));
        Menu menu = ((NavigationView) shop.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_logout).isVisible());
        assertFalse(menu.findItem(R.id.nav_login).isVisible());
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences(Settings.MY_PREFS_USER, Context.MODE_PRIVATE);
        // Logging in leaves no userPassword entry in the user preferences.
        assertFalse(user.contains("userPassword"));

        // As after a restart of the app: only the stored preferences remain.
        Settings.loggedUserId = "";
        Settings.loggedUserFullName = "";
        // The new shop fills the greeting and Settings.loggedUserId back from the stored user
        // preferences alone.
        assertEquals("Hi, Meena", ShopHost.text(openShop(), R.id.textViewUserFullName));
        assertEquals("9000000005", Settings.loggedUserId);
    }

    @Test
    public void logInChecksItsFieldsAndRefusesAWrongPassword() {
        // Blank fields end in a snackbar and a nine-digit number in a toast, and both are read at
        // once after the click.
        LoginActivity blank = ShopHost.logIn("", "");
        assertEquals("All fields are mandatory !!", ShopHost.snackbarText(blank));

        ShopHost.logIn("900000000", "secret");
        assertEquals("Invalid Mobile Number", ShadowToast.getTextOfLatestToast());

        ShopHost.signUp("9000000006", "Kiran", "secret");
        LoginActivity wrong = ShopHost.logIn("9000000006", "guess");
        // A wrong password for a real account gives a toast, opens nothing and leaves
        // Settings.loggedUserId empty.
        waitForToast("Invalid mobile number or password");
        assertNull(shadowOf(wrong).peekNextStartedActivity());
        assertEquals("", Settings.loggedUserId);
    }

    @Test
    public void myOrdersListsTheUsersOrdersAndShowsTheLinesOfOne() {
        ShopDrawerActivity shop = ShopHost.shopLoggedInAs("9000000007", "Sunil");
        // Places one order for this user directly at the backend: one line of 3 at 200 less 10 per
        // cent is 540, plus 20 delivery makes 560 in all.
        ShopHost.backend("placeOrder", "orderdata",
                "[{\"orderitem\":{\"name\":\"Kaju Katli\",\"qty\":\"3\",\"productCost\":\"200\",\"discount\":\"10\",\"weight\":\"250g\",\"amt\":540.0}}]",
                "name", "Sunil", "contact", "9000000007", "email", "s@example.com", "address", "Lane 4", "city", "Dhule",
                "state", "Maharashtra", "pin", "424001", "amt", "560", "amtwords", "Five Hundred Sixty",
                "deliverycharges", "20", "totaldiscount", "0", "paytype", "0", "caller", "mobile", "uid", "9000000007");

        ShopHost.choose(shop, R.id.nav_order_status);
        MyOrderActivity orders = ShopHost.follow(shop, MyOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.vertical_recycler_view_myorderdesc);
        // The list gets its adapter once the orders have loaded, so the test waits for it before
        // counting.
        ShopHost.until(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // The thread count is sampled after the list has loaded, so the detail fetch and the
        // return to the list must add no threads.
        long networkThreads = ShopHost.networkThreads();
        View order = ShopHost.row(list, 0);
        assertEquals("Name: Sunil", ((TextView) order.findViewById(R.id.myOrdertxtCustName)).getText().toString());
        assertEquals("Pincode: 424001", ((TextView) order.findViewById(R.id.myOrdertxtPincode)).getText().toString());
        assertEquals("Status: Pending", ((TextView) order.findViewById(R.id.myOrdertxtOrderStatus)).getText().toString());

        order.findViewById(R.id.btnmyorderViewDetails).performClick();
        RecyclerView lines = orders.findViewById(R.id.vertical_recycler_view_myorder);
        View line = ShopHost.row(lines, 0);
        assertEquals("Kaju Katli", ((TextView) line.findViewById(R.id.myOrdertitle)).getText().toString());
        assertEquals("Qty : 3", ((TextView) line.findViewById(R.id.myOrdercarttextviewqtytext)).getText().toString());
        // The detail footer shows the order's item total, delivery charge and bill: 540 + 20 =
        // 560.
        assertEquals("₹  540", ShopHost.text(orders, R.id.track_txt_noOfItemsPriceDetails));
        assertEquals("₹  20", ShopHost.text(orders, R.id.track_txt_orderDeliveryCharge));
        assertEquals("₹ 560", ShopHost.text(orders, R.id.btn_track_TotalBill));

        // Back from the details returns to the order list inside the same activity rather than
        // closing it.
        orders.onBackPressed();
        assertEquals(View.GONE, orders.findViewById(R.id.linearLayout).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(orders.isFinishing());
        ShopHost.row(list, 0);
        // Each fetch goes through the app's one request queue, and starts no threads of its own.
        assertEquals(networkThreads, ShopHost.networkThreads());
    }

    @Test
    public void myOrdersNeedsALoginAndShowsTheEmptyViewWithoutOrders() {
        ShopDrawerActivity guest = openShop();
        ShopHost.choose(guest, R.id.nav_order_status);
        // A guest who chooses My Orders gets a toast, and no activity is started.
        assertEquals("Please login first ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guest).getNextStartedActivity());

        ShopDrawerActivity shop = ShopHost.shopLoggedInAs("9000000008", "Neha");
        ShopHost.choose(shop, R.id.nav_order_status);
        MyOrderActivity orders = ShopHost.follow(shop, MyOrderActivity.class);
        View empty = orders.findViewById(R.id.txt_orderEmpty);
        // A user without orders gets the empty-list text, which shows only once the reply is in.
        ShopHost.until(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void logOutForgetsTheUserAndRestartsTheShop() {
        ShopDrawerActivity shop = ShopHost.shopLoggedInAs("9000000009", "Pooja");

        ShopHost.choose(shop, R.id.nav_logout);

        // Logout clears the user preferences entirely and opens a new shop with no greeting and
        // the login entry back in the drawer.
        assertEquals("Logged out successfully !!", ShadowToast.getTextOfLatestToast());
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences(Settings.MY_PREFS_USER, Context.MODE_PRIVATE);
        assertTrue(user.getAll().isEmpty());
        ShopDrawerActivity restarted = ShopHost.follow(shop, ShopDrawerActivity.class);
        assertEquals("", ShopHost.text(restarted, R.id.textViewUserFullName));
        assertTrue(((NavigationView) restarted.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_login).isVisible());
    }
}
