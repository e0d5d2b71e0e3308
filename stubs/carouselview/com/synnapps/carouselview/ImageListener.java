/*
 * Stand-in for com.synnapps:carouselview, which no reachable registry serves: the listener that
 * fills each page's ImageView.
 */
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
