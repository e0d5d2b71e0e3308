/*
 * Checks the drawer activity that opens as home: what it loads from the local backend, how it
 * behaves without a network, where each drawer item leads, and how back presses first close the
 * drawer and then exit. Each test runs ShopHost.start first and builds a fresh activity. It waits
 * with ShopHost.until wherever a network reply or an animation has to land before it asserts.
 */
package com.renvirel.novumsofttech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopDrawerActivityTest {

    @Before
    public void setUp() {
        ShopHost.start();
    }

    @Test
    public void homeShowsCategoriesProductsAndBannersFromTheBackend() {
        // setup() runs create, start and resume, so the home fragment has already sent its
        // requests when this returns.
        ShopDrawerActivity activity = Robolectric.buildActivity(ShopDrawerActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_cart));
        Menu drawerMenu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // ShopHost.start reset the logged-in user ID to empty, and in that state the login item is
        // visible.
        assertTrue(drawerMenu.findItem(R.id.nav_login).isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Menu1);

        RecyclerView categories = activity.findViewById(R.id.horizontal_recycler_view_categories);
        RecyclerView products = activity.findViewById(R.id.horizontal_recycler_view_product);
        // The banner ViewPager is reached as the first child of the carousel view, since it has no
        // resource ID of its own.
        ViewPager banners = (ViewPager) ((ViewGroup) activity.findViewById(R.id.carouselView)).getChildAt(0);
        ShopHost.until(() -> categories.getAdapter() != null && products.getAdapter() != null && banners.getAdapter() != null);
        // Three categories, 26 products and three banners are what the backend returns for the
        // home screen.
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals(26, products.getAdapter().getItemCount());
        assertEquals(3, banners.getAdapter().getCount());

        // Loading the home screen again goes through the app's one request queue.
        long networkThreads = ShopHost.networkThreads();
        Fragment first = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Choosing home puts a new fragment in place. The test waits for that new instance, then
        // for its own carousel, not the old one's, to get an adapter.
        ShopHost.choose(activity, R.id.nav_home);
        ShopHost.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) != first);
        ViewPager reloaded = (ViewPager) ((ViewGroup) activity.findViewById(R.id.carouselView)).getChildAt(0);
        ShopHost.until(() -> reloaded.getAdapter() != null);
        assertEquals(networkThreads, ShopHost.networkThreads());
    }

    @Test
    public void homeWithoutNetworkSaysSoAndLoadsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the mobile network as disconnected before the activity is built, because the check
        // runs during setup: the toast is already there when setup returns.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

        ShopDrawerActivity activity = Robolectric.buildActivity(ShopDrawerActivity.class).setup().get();

        assertEquals("No network check Internet connection", ShadowToast.getTextOfLatestToast());
        // No fragment is put in the content frame, so nothing that loads from the network is
        // shown.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /**
     * Returns the next intent the shop started and consumes it, so each call sees only its own
     * item's intent; null means the item started no activity.
     */
    private static Intent choose(ShopDrawerActivity shop, int itemId) {
        ShopHost.choose(shop, itemId);
        return shadowOf(shop).getNextStartedActivity();
    }

    @Test
    public void drawerLinksShareRateOpenPagesContactCartAndHome() {
        ShopDrawerActivity shop = Robolectric.buildActivity(ShopDrawerActivity.class).setup().get();

        Intent chooser = choose(shop, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text arrives wrapped in a chooser intent and carries Settings.appLink.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Settings.appLink));
        assertEquals("market://details?id=com.renvirel.novumsofttech", choose(shop, R.id.nav_rate).getDataString());
        assertEquals(Settings.website_url + "privacy_policy.html", choose(shop, R.id.nav_privacy).getDataString());
        assertEquals(Settings.website_url + "terms_conditions.html", choose(shop, R.id.nav_temrs).getDataString());

        // Contact starts no activity; instead it opens a dialog with a custom view and a Close
        // button.
        assertNull(choose(shop, R.id.nav_contact));
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(contact.isShowing());
        assertEquals("Close", contact.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertNotNull(shadowOf(contact).getView());

        assertEquals(CartActivity.class.getName(), choose(shop, R.id.nav_cart).getComponent().getClassName());
        Fragment before = shop.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The home item starts no activity; it swaps the fragment, so the wait is on the content
        // frame.
        choose(shop, R.id.nav_home);
        ShopHost.until(() -> shop.getSupportFragmentManager().findFragmentById(R.id.content_frame) != before);
        assertTrue(shop.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Menu1);
    }

    @Test
    public void backClosesTheDrawerThenAsksOnceBeforeLeaving() {
        ShopDrawerActivity shop = Robolectric.buildActivity(ShopDrawerActivity.class).setup().get();
        DrawerLayout drawer = shop.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once; the close on
        // back still animates.
        drawer.openDrawer(GravityCompat.START, false);

        shop.onBackPressed();
        // The drawer slides shut frame by frame; computeScroll is what each drawn frame calls.
        ShopHost.until(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // The first back only closes the drawer, so no exit toast has appeared yet.
        assertNull(ShadowToast.getTextOfLatestToast());

        // The second back only warns; a third back right after it finishes the activity.
        shop.onBackPressed();
        assertEquals("Press back again to exit the Store.", ShadowToast.getTextOfLatestToast());
        assertFalse(shop.isFinishing());
        shop.onBackPressed();
        assertTrue(shop.isFinishing());
    }
}
