package com.renvirel.novumsofttech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopDrawerActivityTest {

    @Before
    public void setUp() {
        ShopHost.start();
    }

    @Test
    public void launcherOpensWithToolbarDrawerAndHome() {
        ShopDrawerActivity activity = Robolectric.buildActivity(ShopDrawerActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_cart));
        Menu drawerMenu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(10, drawerMenu.size());
        assertTrue(drawerMenu.findItem(R.id.nav_login).isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Menu1);
    }
}
