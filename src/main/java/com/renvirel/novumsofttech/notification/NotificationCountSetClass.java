/*
 * Builds a new cart icon on every call. The cart drawable is painted onto a square bitmap as wide
 * as its intrinsic width, and a positive count is drawn as a filled circle with the number in the
 * top-right corner. The bitmap then replaces the menu item's icon.
 */
package com.renvirel.novumsofttech.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.renvirel.novumsofttech.R;

/**
 * Draws the number of cart lines as a badge on the cart item's icon.
 */
public class NotificationCountSetClass {

    public static void setAddToCart(Context context, MenuItem item, int count) {
        Drawable icon = context.getResources().getDrawable(R.drawable.ic_cart);
        // Bitmap.createBitmap rejects a size of zero or less, and a drawable with no intrinsic
        // width reports -1, so the side is kept at 1 or more.
        int size = Math.max(icon.getIntrinsicWidth(), 1);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        if (count > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.parseColor("#E8A317"));
            // For a 48 px icon the radius is 16, so the circle is centred at (32, 16) against the
            // top and right edges, and the number is 22.4 px tall with its baseline at 24.
            float radius = size / 3f;
            canvas.drawCircle(size - radius, radius, radius, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(radius * 1.4f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(count), size - radius, radius * 1.5f, paint);
        }
        item.setIcon(new BitmapDrawable(context.getResources(), bitmap));
    }
}
