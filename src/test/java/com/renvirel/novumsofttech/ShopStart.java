/*
 * Renders the loaded home screen and writes it as a PNG under target. It uses ShopHost and the
 * node server the same way the tests do.
 */
package com.renvirel.novumsofttech;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the launcher activity against the backend stand-in with Robolectric as its
 * host, waits for the categories, products and banners, and saves a picture of the home screen.
 * Not part of the test suite; run it with: mvn -q test -Dtest=ShopStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopStart {

    @Test
    public void openHomeScreen() throws Exception {
        ShopHost.start();
        ShopDrawerActivity activity = Robolectric.buildActivity(ShopDrawerActivity.class).setup().get();
        RecyclerView categories = activity.findViewById(R.id.horizontal_recycler_view_categories);
        RecyclerView products = activity.findViewById(R.id.horizontal_recycler_view_product);
        ViewGroup carousel = activity.findViewById(R.id.carouselView);
        ShopHost.until(() -> categories.getAdapter() != null && products.getAdapter() != null
                && ((ViewPager) carousel.getChildAt(0)).getAdapter() != null);
        // Picasso fetches the pictures from the stand-in after the lists are bound.
        long picturesDue = System.currentTimeMillis() + 2000;
        // The fixed two seconds still pass through until, so the main looper keeps running and
        // Picasso's results reach the views.
        ShopHost.until(() -> System.currentTimeMillis() > picturesDue);

        View screen = activity.getWindow().getDecorView();
        // The qualifiers give a 360 by 640 dp screen at xhdpi, twice mdpi, so the decor view is
        // about 720 by 1280 pixels. NATIVE graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project root.
        File file = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to " + file);
    }
}
