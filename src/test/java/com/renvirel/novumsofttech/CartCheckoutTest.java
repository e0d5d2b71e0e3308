/*
 * Robolectric tests of buying: adding a product from its details, editing the cart, the login and
 * minimum-amount checks at checkout, the delivery form, the bill with its delivery charge and
 * first-order discount, and both ways to pay. The cart lives as a JSON array under the "Object"
 * key of Settings.MyPREFERENCES. Tests seed it with storeCart and line, and read it back with
 * storedCart to see what the screens wrote. billFor walks the whole route from a logged-in shop to
 * a loaded bill, so each bill test only chooses its cart, user and pincode. Each test logs in with
 * its own mobile number, and whether the discount applies depends on that user's past orders.
 */
package com.renvirel.novumsofttech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {

    /**
     * Paired with DELIVERY_VALUES by index: field i takes value i.
     */
    private static final int[] DELIVERY_FIELDS = {R.id.editTextCustomerName, R.id.editTextCustomerContact,
            R.id.editTextCustomerEmail, R.id.editTextCustomerAddress, R.id.editTextCity, R.id.editTextState,
            R.id.editTextPinCode};
    /**
     * The address holds & and #; the cash-on-delivery test checks that the backend stores it
     * unchanged.
     */
    private static final String[] DELIVERY_VALUES = {"Asha Patil", "9876543210", "asha@example.com", "Flat 2 & 3, Lane #4",
            "Dhule", "Maharashtra", "424001"};

    @Before
    public void setUp() {
        ShopHost.start();
    }

    /** A cart line as ProductSpecification stores it. */
    private static JSONObject line(String sku, String name, String weight, int qty, int cost, int discount, int stock) {
        try {
            // amt is the discounted line total. cost * (100 - discount) is an integer product,
            // which is then divided by 100f: 200 at 10 off for 3 gives 18000 / 100f = 180.0, and
            // 180.0 times 3 = 540.0.
            JSONObject item = new JSONObject().put("sku", sku).put("name", name).put("weight", weight)
                    .put("qty", String.valueOf(qty)).put("productCost", String.valueOf(cost))
                    .put("discount", String.valueOf(discount)).put("amt", cost * (100 - discount) / 100f * qty)
                    .put("stock", stock).put("imagepath", Settings.website_url + "images/" + sku + ".png")
                    .put("description", "");
            // Each line is wrapped under "orderitem", which is how the tests read lines back with
            // getJSONObject("orderitem").
            return new JSONObject().put("orderitem", item);
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and neither can occur here,
            // so the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences cartPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Settings.MyPREFERENCES, Context.MODE_PRIVATE);
    }

    private static void storeCart(JSONObject... lines) {
        // commit writes synchronously, so the next activity that is built reads this cart.
        cartPreferences().edit().putString("Object", new JSONArray(Arrays.asList(lines)).toString()).commit();
    }

    private static JSONArray storedCart() throws JSONException {
        return new JSONArray(cartPreferences().getString("Object", null));
    }

    /**
     * Fires the toolbar's cart action as its menu would, then takes the cart screen it opens.
     */
    private static CartActivity openCart(ShopDrawerActivity shop) {
        ((Toolbar) shop.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_cart, 0);
        return ShopHost.follow(shop, CartActivity.class);
    }

    /**
     * Logs in to a new shop, opens the stored cart and presses checkout, which must pass the login
     * and minimum-amount checks to reach the delivery form.
     */
    private static DeliveryInfoActivity checkout(String userID) {
        CartActivity cart = openCart(ShopHost.shopLoggedInAs(userID, "Asha"));
        cart.findViewById(R.id.buttonCheckout).performClick();
        return ShopHost.follow(cart, DeliveryInfoActivity.class);
    }

    /** Goes from the stored cart through checkout and delivery details to the bill summary. */
    private static AmountInfoActivity billFor(String userID, String pincode) {
        DeliveryInfoActivity delivery = checkout(userID);
        for (int i = 0; i < DELIVERY_FIELDS.length; i++) {
            ((EditText) delivery.findViewById(DELIVERY_FIELDS[i])).setText(DELIVERY_VALUES[i]);
        }
        ((EditText) delivery.findViewById(R.id.editTextPinCode)).setText(pincode);
        // Proceeds with the pincode set just above, which replaces the one from the loop; the bill
        // differs between local and other pincodes.
        delivery.findViewById(R.id.buttonPlaceOrder).performClick();
        AmountInfoActivity bill = ShopHost.follow(delivery, AmountInfoActivity.class);
        // The invoice amount is filled in only when the bill has been worked out, so waiting for
        // it means every figure is ready.
        ShopHost.until(() -> !ShopHost.text(bill, R.id.txtAmountSummaryInvoiceAmt).isEmpty());
        return bill;
    }

    private static void placeOrderOf(String userID) {
        // Places a 110 order for the user directly at the backend, so this user's later bill is
        // not a first order.
        ShopHost.backend("placeOrder", "orderdata", "[{\"orderitem\":{\"name\":\"Jalebi\",\"qty\":\"1\",\"productCost\":\"90\",\"discount\":\"0\",\"weight\":\"250g\",\"amt\":90.0}}]",
                "name", "Asha", "pin", "424001", "amt", "110", "deliverycharges", "20", "totaldiscount", "0", "paytype", "0", "uid", userID);
    }

    private static void confirmOrder() {
        // Both payment routes end in this confirmation dialog, and its positive button places the
        // order.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you wish to place order ?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static ProductSpecification openProduct(int position) {
        ShopDrawerActivity home = Robolectric.buildActivity(ShopDrawerActivity.class).setup().get();
        // Position is the index in the home product row; the tests use 0 for Kaju Katli and 25 for
        // a product with nothing in stock.
        ShopHost.row(home.findViewById(R.id.horizontal_recycler_view_product), position).performClick();
        return ShopHost.follow(home, ProductSpecification.class);
    }

    @Test
    public void addToCartStoresTheChosenSizeAndQuantityOnce() throws Exception {
        ProductSpecification details = openProduct(0);
        // Row 1 of the size list is the 250g size, which has 12 in stock.
        ShopHost.row(details.findViewById(R.id.custom_product_recycler_view), 1).findViewById(R.id.custom_product_layout).performClick();

        details.findViewById(R.id.btn_addToCart).performClick();
        Dialog quantity = ShadowDialog.getLatestDialog();
        // The quantity starts at 1, so two plus clicks save a quantity of 3.
        quantity.findViewById(R.id.img_plus).performClick();
        quantity.findViewById(R.id.img_plus).performClick();
        quantity.findViewById(R.id.txt_save).performClick();

        assertEquals("Added to cart", ShadowToast.getTextOfLatestToast());
        JSONObject stored = storedCart().getJSONObject(0).getJSONObject("orderitem");
        assertEquals("SW01", stored.getString("sku"));
        assertEquals("250g", stored.getString("weight"));
        assertEquals("3", stored.getString("qty"));
        assertEquals("200", stored.getString("productCost"));
        assertEquals("10", stored.getString("discount"));
        // 200 at 10 per cent off is 180, and 180 times 3 is 540.
        assertEquals(540.0, stored.getDouble("amt"), 0.001);
        assertEquals(12, stored.getInt("stock"));
        // The cart badge counts lines, not units, so three pieces still count as 1.
        assertEquals(1, ProductSpecification.notificationCountCart);

        // Adding the same sku again asks first instead of adding; answering yes opens the cart,
        // and the stored cart still holds one line.
        details.findViewById(R.id.btn_addToCart).performClick();
        AlertDialog already = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Item Already in cart. Do you wish to add more ?", ((TextView) already.findViewById(android.R.id.message)).getText().toString());
        already.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShopHost.follow(details, CartActivity.class);
        assertEquals(1, storedCart().length());
    }

    @Test
    public void addToCartKeepsToStockAndRefusesWhatIsOutOfStock() {
        ProductSpecification kajuKatli = openProduct(0);
        // Before a size with stock is picked, adding is refused with Out of Stock.
        kajuKatli.findViewById(R.id.btn_addToCart).performClick();
        assertEquals("Out of Stock", ShadowToast.getTextOfLatestToast());

        ShopHost.row(kajuKatli.findViewById(R.id.custom_product_recycler_view), 1).findViewById(R.id.custom_product_layout).performClick();
        kajuKatli.findViewById(R.id.btn_addToCart).performClick();
        Dialog quantity = ShadowDialog.getLatestDialog();
        // Twelve plus clicks from 1 stop at the stock of 12, and the click past it shows a toast
        // about the limit.
        for (int i = 0; i < 12; i++) {
            quantity.findViewById(R.id.img_plus).performClick();
        }
        assertEquals("12", ((TextView) quantity.findViewById(R.id.txt_quantity)).getText().toString());
        assertEquals("Sorry Only quantity of 12 is available.", ShadowToast.getTextOfLatestToast());
        // Thirteen minus clicks stop the quantity at 1, never 0.
        for (int i = 0; i < 13; i++) {
            quantity.findViewById(R.id.img_minus).performClick();
        }
        assertEquals("1", ((TextView) quantity.findViewById(R.id.txt_quantity)).getText().toString());

        ProductSpecification chakli = openProduct(25);
        chakli.findViewById(R.id.btn_addToCart).performClick();
        // A product with nothing in stock hides the add button, and the cart preference is never
        // written.
        assertEquals(View.GONE, chakli.findViewById(R.id.btn_addToCart).getVisibility());
        assertNull(cartPreferences().getString("Object", null));
    }

    @Test
    public void cartChangesQuantitiesWithinStockAndRemovesLines() throws Exception {
        // Gulab Jamun is 160 with no discount and a stock of 2; Kaju Katli is 2 at 200 less 10 per
        // cent, which is 360; the cart total is 520.
        storeCart(line("SW02", "Gulab Jamun", "500g", 1, 160, 0, 2), line("SW01", "Kaju Katli", "250g", 2, 200, 10, 12));
        ShopDrawerActivity shop = Robolectric.buildActivity(ShopDrawerActivity.class).setup().get();
        Menu drawerMenu = ((NavigationView) shop.findViewById(R.id.nav_view)).getMenu();
        // The drawer's cart entry shows the number of stored lines.
        assertEquals("Cart (2)", drawerMenu.findItem(R.id.nav_cart).getTitle().toString());
        CartActivity cart = openCart(shop);
        RecyclerView lines = cart.findViewById(R.id.vertical_recycler_view_cart);
        View gulabJamun = ShopHost.row(lines, 0);
        assertEquals("Gulab Jamun", ShopHost.text(gulabJamun, R.id.carttitle));
        assertEquals("Price : ₹ 160.0", ShopHost.text(gulabJamun, R.id.cartprice));
        assertEquals("Subtotal : ₹ 360.0", ShopHost.text(ShopHost.row(lines, 1), R.id.amtFinal));
        assertEquals("2 ITEM - ₹ 520.00", ShopHost.text(cart, R.id.textviewTotalAmtCart));

        // One more Gulab Jamun makes 320 + 360 = 680, and the new quantity is saved at once.
        gulabJamun.findViewById(R.id.cartbtnPlus).performClick();
        assertEquals("2 ITEM - ₹ 680.00", ShopHost.text(cart, R.id.textviewTotalAmtCart));
        assertEquals("2", storedCart().getJSONObject(0).getJSONObject("orderitem").getString("qty"));
        gulabJamun.findViewById(R.id.cartbtnPlus).performClick();
        // A third would exceed the stock of 2, so it is refused with a snackbar and the quantity
        // stays at 2.
        assertEquals("Sorry Only quantity of 2 is available.", ShopHost.snackbarText(cart));
        assertEquals("2", ShopHost.text(gulabJamun, R.id.carttextviewQty));
        // Two minus clicks from 2 stop at 1, which brings the total back to 520.
        gulabJamun.findViewById(R.id.cartbtnMinus).performClick();
        gulabJamun.findViewById(R.id.cartbtnMinus).performClick();
        assertEquals("1", ShopHost.text(gulabJamun, R.id.carttextviewQty));
        assertEquals("2 ITEM - ₹ 520.00", ShopHost.text(cart, R.id.textviewTotalAmtCart));

        // Removing Kaju Katli after confirming leaves 1 line of 160, both on the screen and in
        // storage.
        ShopHost.row(lines, 1).findViewById(R.id.buttonRemoveCartItem).performClick();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Comfirm Remove?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShopHost.until(() -> ShopHost.text(cart, R.id.textviewTotalAmtCart).equals("1 ITEM - ₹ 160.00"));
        assertEquals(1, storedCart().length());

        ShopHost.row(lines, 0).findViewById(R.id.buttonRemoveCartItem).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing the last line shows the empty text, hides checkout and stores an empty array.
        ShopHost.until(() -> cart.findViewById(R.id.txt_cartEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cart.findViewById(R.id.buttonCheckout).getVisibility());
        assertEquals(0, storedCart().length());
    }

    @Test
    public void checkoutNeedsALoginAndMoreThan150() {
        // A cart worth exactly 150.
        storeCart(line("SW03", "Rasgulla", "500g", 1, 150, 0, 5));
        CartActivity guestCart = openCart(Robolectric.buildActivity(ShopDrawerActivity.class).setup().get());
        guestCart.findViewById(R.id.buttonCheckout).performClick();
        assertEquals("Please login first", ShadowToast.getTextOfLatestToast());
        // A guest is sent to the login screen.
        ShopHost.follow(guestCart, LoginActivity.class);

        CartActivity cart = openCart(ShopHost.shopLoggedInAs("9100000001", "Asha"));
        cart.findViewById(R.id.buttonCheckout).performClick();
        // 150 is not enough, because checkout needs more than 150, and nothing is started.
        assertEquals("Minimum order amount ₹150", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).peekNextStartedActivity());

        // One more unit brings the line to 300, which passes.
        ShopHost.row(cart.findViewById(R.id.vertical_recycler_view_cart), 0).findViewById(R.id.cartbtnPlus).performClick();
        cart.findViewById(R.id.buttonCheckout).performClick();
        DeliveryInfoActivity delivery = ShopHost.follow(cart, DeliveryInfoActivity.class);
        // The delivery form counts lines (1 here) and shows the cart total of 300.
        assertEquals("Total Items: (1)", ShopHost.text(delivery, R.id.tv_totalitems));
        assertEquals("Total Cost: ₹ 300.00", ShopHost.text(delivery, R.id.tv_costdetails));
    }

    @Test
    public void deliveryDetailsAreCheckedFieldByField() {
        storeCart(line("SW01", "Kaju Katli", "250g", 3, 200, 10, 12));
        DeliveryInfoActivity delivery = checkout("9100000002");
        View proceed = delivery.findViewById(R.id.buttonPlaceOrder);

        // Each press stops at the first blank field in screen order, and filling that field lets
        // the next press reach the next one.
        for (int i = 0; i < DELIVERY_FIELDS.length; i++) {
            proceed.performClick();
            EditText blank = delivery.findViewById(DELIVERY_FIELDS[i]);
            assertEquals("Blank Field", blank.getError().toString());
            blank.setText(DELIVERY_VALUES[i]);
        }
        EditText email = delivery.findViewById(R.id.editTextCustomerEmail);
        // An address with no dot after the @ fails, while one with capitals, dots, a hyphen and a
        // two-part domain later passes.
        email.setText("asha@example");
        proceed.performClick();
        assertEquals("Invalid Email", email.getError().toString());
        email.setText("Asha.Patil@Mail-2.example.co.in");
        EditText contact = delivery.findViewById(R.id.editTextCustomerContact);
        // Five digits fail the mobile check, and nothing is started.
        contact.setText("98765");
        proceed.performClick();
        assertEquals("Invalid Mobile Number", contact.getError().toString());
        assertNull(shadowOf(delivery).peekNextStartedActivity());

        contact.setText("9876543210");
        proceed.performClick();
        ShopHost.follow(delivery, AmountInfoActivity.class);
    }

    @Test
    public void billOfALocalFirstOrderOf500OrMoreTakesOff100AndDeliversFree() {
        storeCart(line("SW01", "Kaju Katli", "250g", 3, 200, 10, 12));

        // Pincode 424001 gets free delivery on 540, and as a first order of 500 or more it has 100
        // taken off: 540 − 100 = 440, already a whole amount, so the round-off is 0.00.
        AmountInfoActivity bill = billFor("9100000003", "424001");

        assertEquals("1", ShopHost.text(bill, R.id.txtAmountSummaryTotalItems));
        assertEquals("₹ 540.00", ShopHost.text(bill, R.id.txtAmountSummarySubtotal));
        assertEquals("Free", ShopHost.text(bill, R.id.txtAmountSummaryDeliveryCharges));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.layDisocunt).getVisibility());
        assertEquals("₹ 100", ShopHost.text(bill, R.id.txtAmountDiscount));
        assertEquals("₹ 440.00", ShopHost.text(bill, R.id.txtAmountSummaryBillAmt));
        assertEquals("0.00", ShopHost.text(bill, R.id.txtAmountSummaryRoundOffAmt));
        assertEquals("₹ 440.0", ShopHost.text(bill, R.id.txtAmountSummaryInvoiceAmt));
        assertEquals("Four Hundred and Fourty", bill.amountWords);
    }

    @Test
    public void billOfAnotherPincodeChargesByAmountAndGivesNoDiscountAfterAnOrder() {
        storeCart(line("SW01", "Kaju Katli", "250g", 3, 200, 10, 12));
        // One earlier order means this bill is not the user's first, so no discount applies.
        placeOrderOf("9100000004");

        AmountInfoActivity bill = billFor("9100000004", "411001");

        // Pincode 411001 is charged 86.40 on the 540 subtotal, making 626.40, and the round-off of
        // -0.40 brings the invoice to a whole 626.
        assertEquals("₹ 86.40", ShopHost.text(bill, R.id.txtAmountSummaryDeliveryCharges));
        assertEquals(View.GONE, bill.findViewById(R.id.layDisocunt).getVisibility());
        assertEquals("₹ 626.40", ShopHost.text(bill, R.id.txtAmountSummaryBillAmt));
        assertEquals("-0.40", ShopHost.text(bill, R.id.txtAmountSummaryRoundOffAmt));
        assertEquals("₹ 626.0", ShopHost.text(bill, R.id.txtAmountSummaryInvoiceAmt));
    }

    @Test
    public void billUnder250ChargesFlatDeliveryAndGivesNoDiscountUnder500() {
        // One piece is 180 after discount, which is under 250: 424003 pays a flat 20 (200 in all),
        // 411001 pays 40 (220 in all), and under 500 there is no discount.
        storeCart(line("SW01", "Kaju Katli", "250g", 1, 200, 10, 12));
        AmountInfoActivity local = billFor("9100000005", "424003");
        assertEquals("₹ 20.00", ShopHost.text(local, R.id.txtAmountSummaryDeliveryCharges));
        assertEquals(View.GONE, local.findViewById(R.id.layDisocunt).getVisibility());
        assertEquals("₹ 200.0", ShopHost.text(local, R.id.txtAmountSummaryInvoiceAmt));

        // Each bill uses a new user and a newly stored cart.
        storeCart(line("SW01", "Kaju Katli", "250g", 1, 200, 10, 12));
        AmountInfoActivity other = billFor("9100000006", "411001");
        assertEquals("₹ 40.00", ShopHost.text(other, R.id.txtAmountSummaryDeliveryCharges));
        assertEquals("₹ 220.0", ShopHost.text(other, R.id.txtAmountSummaryInvoiceAmt));
    }

    @Test
    public void cashOnDeliveryPlacesTheOrderAndEmptiesTheCart() throws Exception {
        storeCart(line("SW01", "Kaju Katli", "250g", 3, 200, 10, 12));
        AmountInfoActivity bill = billFor("9100000007", "424001");

        // With the backend out of reach the order fails, and the bill says so and stays.
        String url = Settings.url;
        // Binding port 0 gets a free port from the system, and closing the socket leaves nothing
        // listening, so requests to that port are refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Settings.url = "http://127.0.0.1:" + closedPort + "/cart/php/user.php?action=";
        bill.findViewById(R.id.btnAmountSummaryProceed).performClick();
        // Proceeding opens a list of payment choices, and item 0 is taken here as cash on
        // delivery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        confirmOrder();
        ShopHost.until(() -> "Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(bill).peekNextStartedActivity());
        // Settings.url is static, so it is put back before the second attempt and for the tests
        // that follow.
        Settings.url = url;

        bill.findViewById(R.id.btnAmountSummaryProceed).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        confirmOrder();

        // A successful order opens the confirmation, which shows the invoice number kept in
        // CommonVariable, and the stored cart is empty.
        OrderConfirmation confirmation = ShopHost.follow(bill, OrderConfirmation.class);
        assertEquals("Order placed", ShadowToast.getTextOfLatestToast());
        assertEquals("Order placed\nInvoice No: " + CommonVariable.orderInvoiceNumber, ShopHost.text(confirmation, R.id.txtOrderConfirmation));
        assertEquals(0, storedCart().length());
        // The backend keeps the order under this user with the invoice number, the 440 amount and
        // the address with & and # unchanged, plus its one line of 3.
        String order = ShopHost.backend("viewMyOrders", "uid", "9100000007");
        assertTrue(order, order.contains("\"invoiceno\":\"" + CommonVariable.orderInvoiceNumber + "\""));
        assertTrue(order, order.contains("\"amount\":440"));
        assertTrue(order, order.contains("\"address\":\"Flat 2 & 3, Lane #4\""));
        String lines = ShopHost.backend("viewParticularOrder", "invoiceno", CommonVariable.orderInvoiceNumber);
        assertTrue(lines, lines.contains("\"desc\":\"Kaju Katli\",\"quantity\":\"3\""));

        // The toolbar's up arrow leads back to the shop.
        ShopHost.up(confirmation, R.id.toolbar);
        ShopHost.follow(confirmation, ShopDrawerActivity.class);
    }

    @Test
    public void onlinePaymentOpensTheGatewayPageAndEmptiesTheCart() throws Exception {
        storeCart(line("SW01", "Kaju Katli", "250g", 3, 200, 10, 12));
        AmountInfoActivity bill = billFor("9100000008", "411001");

        // Another background task holds AsyncTask's serial executor; the network check must not wait for it.
        CountDownLatch release = new CountDownLatch(1);
        // The task waits on the latch for up to 15 seconds, and every later task on the same
        // executor waits behind it until release.countDown().
        AsyncTask.execute(() -> {
            try {
                release.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // Released.
            }
        });
        long start = System.nanoTime();
        bill.findViewById(R.id.btnAmountSummaryProceed).performClick();
        // 5 seconds is a third of the 15-second hold, so passing shows that the click did not wait
        // for the held task.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
        // Released before the dialog is answered, so the held task ends.
        release.countDown();
        confirmOrder();

        PaymentActivity payment = ShopHost.follow(bill, PaymentActivity.class);
        // The WebView loads pay.php for the new invoice, and the cart is emptied on this route as
        // well.
        String payUrl = shadowOf((WebView) payment.findViewById(R.id.webviewpayment)).getLastLoadedUrl();
        assertTrue(payUrl, payUrl.startsWith(Settings.website_url + "cart/php/pay.php?invoiceno="));
        assertEquals(0, storedCart().length());
        assertTrue(ShopHost.backend("viewMyOrders", "uid", "9100000008").contains("\"customer\":\"Asha Patil\""));

        ShopHost.up(payment, R.id.toolbar);
        ShopHost.follow(payment, ShopDrawerActivity.class);
        // A payment screen opened on its own also sends the user back to the shop.
        PaymentActivity again = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        again.onBackPressed();
        ShopHost.follow(again, ShopDrawerActivity.class);
    }
}
