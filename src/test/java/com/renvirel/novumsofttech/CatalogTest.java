/*
 * Drives the category, search and product-detail screens end to end. Each test opens the drawer
 * home screen against the local backend that ShopHost.start launches, taps a category or product
 * row, and follows the activity that starts. It then waits with ShopHost.until for the adapters
 * and views that network replies fill in. The expected names, prices and counts are what the
 * backend returns for these requests. waitForProducts must run before any read of the grid, since
 * the grid gets its adapter only when the reply arrives.
 */
package com.renvirel.novumsofttech;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * Built afresh in setUp for every test, after ShopHost.start has pointed the app's URLs at the
     * local backend and reset its static state.
     */
    private ShopDrawerActivity home;

    @Before
    public void setUp() {
        ShopHost.start();
        home = Robolectric.buildActivity(ShopDrawerActivity.class).setup().get();
    }

    /**
     * Clicks the linearLayoutCategory inside the row, not the row view itself. The tests treat
     * position 0 as sweets, 1 as namkeen and 2 as a category with no products.
     */
    private MainMenuActivity openCategory(int position) {
        ShopHost.row(home.findViewById(R.id.horizontal_recycler_view_categories), position)
                .findViewById(R.id.linearLayoutCategory).performClick();
        return ShopHost.follow(home, MainMenuActivity.class);
    }

    /**
     * Done when either outcome shows: the grid has an adapter, meaning products came, or the
     * no-product layout is visible, meaning none did. Waiting on only the adapter would time out
     * for an empty category.
     */
    private static RecyclerView waitForProducts(MainMenuActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.vertical_recycler_view_pro);
        View noProduct = activity.findViewById(R.id.layoutNoProduct);
        ShopHost.until(() -> grid.getAdapter() != null || noProduct.getVisibility() == View.VISIBLE);
        return grid;
    }

    @Test
    public void categoryShowsItsProductsPagesOnScrollAndOpensTheCart() {
        MainMenuActivity sweets = openCategory(0);
        // The first category must arrive with type 1 and categoryID 1 in its intent; the default 0
        // given here would show up if an extra were missing.
        assertEquals(1, sweets.getIntent().getIntExtra("type", 0));
        assertEquals(1, sweets.getIntent().getIntExtra("categoryID", 0));

        RecyclerView grid = waitForProducts(sweets);
        // A first page holds 20 rows; the later count of 22 shows that scrolling fetched a second
        // page with the last two.
        assertEquals(20, grid.getAdapter().getItemCount());
        View kajuKatli = ShopHost.row(grid, 0);
        assertEquals("Kaju Katli", ShopHost.text(kajuKatli, R.id.title));
        assertEquals("₹380", ShopHost.text(kajuKatli, R.id.price));
        assertEquals("10 %OFF", ShopHost.text(kajuKatli, R.id.txtDiscount));
        // The second product has no discount, so its label is GONE, not just empty.
        assertEquals(View.GONE, ShopHost.row(grid, 1).findViewById(R.id.txtDiscount).getVisibility());

        NestedScrollView scroll = sweets.findViewById(R.id.mNestedScrollView);
        // Scrolling to the bottom can only page if the content is taller than the scroll view, so
        // the test first waits for the rows to make it so.
        ShopHost.until(() -> scroll.getChildAt(0).getMeasuredHeight() > scroll.getMeasuredHeight());
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        ShopHost.until(() -> grid.getAdapter().getItemCount() == 22);
        // The fab brings the scroll view back to the top.
        sweets.findViewById(R.id.fab).performClick();
        assertEquals(0, scroll.getScrollY());

        // A search after paging pages its own rows from the first.
        RecyclerView.Adapter<?> category = grid.getAdapter();
        ((EditText) sweets.findViewById(R.id.edit_query)).setText("a");
        sweets.findViewById(R.id.imageViewSearch).performClick();
        // The grid gets a new adapter for the search reply rather than an updated one, so
        // comparing with the category adapter detects the reply.
        ShopHost.until(() -> grid.getAdapter() != category);
        assertEquals(20, grid.getAdapter().getItemCount());
        // Waiting for row 19 to be laid out makes the content height include all 20 rows before
        // the scroll. The search for "a" then grows to 25 rows with its second page.
        ShopHost.row(grid, 19);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        ShopHost.until(() -> grid.getAdapter().getItemCount() == 25);

        // Tapping the footer item count opens the cart.
        sweets.findViewById(R.id.textviewItemCountFotter).performClick();
        ShopHost.follow(sweets, CartActivity.class);
    }

    @Test
    public void emptyCategoryShowsTheNoProductView() {
        // Position 2 has no products, so the grid is hidden and the no-product layout is shown
        // instead.
        MainMenuActivity dryFruits = openCategory(2);

        waitForProducts(dryFruits);

        assertEquals(View.VISIBLE, dryFruits.findViewById(R.id.layoutNoProduct).getVisibility());
        assertEquals(View.GONE, dryFruits.findViewById(R.id.vertical_recycler_view_pro).getVisibility());
    }

    @Test
    public void searchFindsProductsByNameWhateverTheCase() {
        MainMenuActivity activity = openCategory(1);
        RecyclerView grid = waitForProducts(activity);
        RecyclerView.Adapter<?> namkeen = grid.getAdapter();

        ((EditText) activity.findViewById(R.id.edit_query)).setText("LADOO");
        activity.findViewById(R.id.imageViewSearch).performClick();

        ShopHost.until(() -> grid.getAdapter() != namkeen);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Besan Ladoo", ShopHost.text(ShopHost.row(grid, 0), R.id.title));
        assertEquals("Motichoor Ladoo", ShopHost.text(ShopHost.row(grid, 1), R.id.title));
    }

    @Test
    public void searchWithoutMatchOrQueryShowsNoProducts() {
        MainMenuActivity activity = openCategory(1);
        waitForProducts(activity);
        EditText query = activity.findViewById(R.id.edit_query);

        // With the query field empty, the search is refused with a toast.
        activity.findViewById(R.id.imageViewSearch).performClick();
        assertEquals("Please enter query to search.", ShadowToast.getTextOfLatestToast());

        query.setText("pizza");
        activity.findViewById(R.id.imageViewSearch).performClick();
        View noProduct = activity.findViewById(R.id.layoutNoProduct);
        // A query that matches nothing ends like an empty category, with the no-product layout
        // shown.
        ShopHost.until(() -> noProduct.getVisibility() == View.VISIBLE);
    }

    @Test
    public void productDetailsShowSizesPricesStockAndExtraImages() {
        // Row 0 of the home product list is Kaju Katli, and its details open on its first size.
        ShopHost.row(home.findViewById(R.id.horizontal_recycler_view_product), 0).performClick();
        ProductSpecification details = ShopHost.follow(home, ProductSpecification.class);

        assertEquals("Kaju Katli", ((TextView) details.findViewById(R.id.product_specification_title)).getText().toString());
        assertEquals("Cashew fudge with silver leaf.", ((TextView) details.findViewById(R.id.txt_product_spec_desc)).getText().toString());
        assertEquals("10% OFF", ((TextView) details.findViewById(R.id.product_specification_discount)).getText().toString());
        RecyclerView sizes = details.findViewById(R.id.custom_product_recycler_view);
        assertEquals(2, sizes.getAdapter().getItemCount());
        assertEquals("500g", ShopHost.text(ShopHost.row(sizes, 0), R.id.custom_product_size));
        // Prices shown are after the discount. 380 less 10% is 342.0 for the first size, and later
        // 200 less 10% is 180.0 for the second size, whose MRP of ₹ 200 shows beside it.
        assertEquals("₹ 342.0", ((TextView) details.findViewById(R.id.productspec_pricediscount)).getText().toString());
        // Stock follows the chosen size: the first size is out of stock and the second is
        // available.
        assertEquals("Out of Stock", ((TextView) details.findViewById(R.id.txt_stock)).getText().toString());

        ViewPager images = details.findViewById(R.id.viewPager_product_spec);
        ShopHost.until(() -> images.getAdapter() != null);
        assertEquals(3, images.getAdapter().getCount());
        // There is one slider dot per image, so three dots for three pictures.
        assertEquals(3, ((LinearLayout) details.findViewById(R.id.SilderDot1)).getChildCount());

        ShopHost.row(sizes, 1).findViewById(R.id.custom_product_layout).performClick();
        assertEquals("₹ 180.0", ((TextView) details.findViewById(R.id.productspec_pricediscount)).getText().toString());
        assertEquals("₹ 200", ((TextView) details.findViewById(R.id.mrpPrice)).getText().toString());
        assertEquals("Available", ((TextView) details.findViewById(R.id.txt_stock)).getText().toString());

        // Opening another product goes through the app's one request queue.
        long networkThreads = ShopHost.networkThreads();
        ShopHost.row(home.findViewById(R.id.horizontal_recycler_view_product), 1).performClick();
        ViewPager otherImages = ShopHost.follow(home, ProductSpecification.class).findViewById(R.id.viewPager_product_spec);
        ShopHost.until(() -> otherImages.getAdapter() != null);
        // A second ProductSpecification that made its own RequestQueue would add NetworkDispatcher
        // threads; an unchanged count shows the queue was reused.
        assertEquals(networkThreads, ShopHost.networkThreads());
    }
}
