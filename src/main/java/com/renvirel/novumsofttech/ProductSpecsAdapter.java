/*
 * Supplies ViewPager pages that each show one product image, with one page per element of the JSON
 * array given at construction. For each position a page layout is inflated, its ImageView is
 * handed to Picasso with the element's "imagepath" string, and the inflated view itself is
 * returned as the page key. Because of that, isViewFromObject compares against that same view, and
 * destroyItem casts the key back to a View to remove it.
 */
package com.renvirel.novumsofttech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductSpecsAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Array of JSON objects, each read for an "imagepath" string; its length is the page count.
     */
    JSONArray adapterImages;

    public ProductSpecsAdapter(Context context, JSONArray resources) {
        this.context = context;
        this.adapterImages = resources;
    }

    @Override
    public int getCount() {
        return adapterImages.length();
    }

    @Override
    public boolean isViewFromObject( View view, Object object) {
        // A page matches its key only by identity, since instantiateItem returns the page's own
        // root view.
        return view == object;
    }

    @SuppressLint("ResourceType")
    @Override
    @NonNull
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.product_specifiction_custom_layout, null);

        ImageView imageView =  view.findViewById(R.id.image_View_product_spec);
        // If an element lacks "imagepath", the exception is only printed and the page is still
        // added, with no image loaded into it.
        try {
            Picasso.get().load(adapterImages.getJSONObject(position).getString("imagepath")).fit()
                    .placeholder(R.drawable.default_pic).into(imageView,new Callback() {
                @Override
                public void onSuccess() {
                    System.out.println("Image loaded");
                }

                @Override
                public void onError(Exception e) {
                    System.out.println("Image load failed");
                    System.out.println("Error: "+ e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
