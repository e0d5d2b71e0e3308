package com.renvirel.novumsofttech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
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
        ShopDrawerActivity activity = Robolectric.buildActivity(ShopDrawerActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_cart));
        Menu drawerMenu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawerMenu.findItem(R.id.nav_login).isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Menu1);

        RecyclerView categories = activity.findViewById(R.id.horizontal_recycler_view_categories);
        RecyclerView products = activity.findViewById(R.id.horizontal_recycler_view_product);
        ViewPager banners = (ViewPager) ((ViewGroup) activity.findViewById(R.id.carouselView)).getChildAt(0);
        ShopHost.until(() -> categories.getAdapter() != null && products.getAdapter() != null && banners.getAdapter() != null);
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals(26, products.getAdapter().getItemCount());
        assertEquals(3, banners.getAdapter().getCount());
    }

    @Test
    public void homeWithoutNetworkSaysSoAndLoadsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

        ShopDrawerActivity activity = Robolectric.buildActivity(ShopDrawerActivity.class).setup().get();

        assertEquals("No network check Internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }
}
