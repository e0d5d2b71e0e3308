/*
 * Shows the shop's home screen: a marquee text, a horizontal row of main categories, a
 * three-column grid of products and an image carousel of banners. When the view is created and a
 * connection is available, the fragment resets the shared cart, reloads the saved cart from
 * preferences, and sends category and product requests through callServer, which parses each JSON
 * reply according to the endpoint named in its URL. Each category or product reply then asks for
 * the banner list, and the banner reply fills the carousel and closes the progress dialog. On
 * every resume the stored cart is read again and calculate_Bill totals it into CommonVariable and
 * the cart count shown by ShopDrawerActivity. The two nested adapters read the fragment's lists
 * and open MainMenuActivity or ProductSpecification on a tap.
 */
package com.renvirel.novumsofttech;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renvirel.novumsofttech.pojo.MyCategories;
import com.renvirel.novumsofttech.pojo.MyProducts;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu1 extends Fragment
{
    CarouselView carouselView;
    private ProductHorizontalAdapter productHorizontalAdapter;
    private CategoryHorizontalAdapter categoryHorizontalAdapter;
    private RecyclerView horizontal_recycler_view_cat,horizontal_recycler_view_product;
    /**
     * Holds the last banner reply; the carousel's image listener reads from it by page position
     * whenever a page is drawn, so it must stay in step with the page count set in fillBanner.
     */
    JSONArray bannerData;
    TextView textView;

    private Context mContext;
    private ProgressDialog progress;

    /**
     * Static, so the last parsed category and product arrays are shared by every instance of this
     * fragment. The product click handler indexes jsonArrayProduct by adapter position, which
     * lines up because productList is built from it in the same order.
     */
    private static JSONArray jsonArrayCategories,jsonArrayProduct;
    /**
     * These lists are cleared and refilled in place by callServer and handed by reference to the
     * adapters, so notifyDataSetChanged after a refill shows the new contents.
     */
    List<MyCategories> categoryList=new ArrayList<>();
    List<MyProducts> productList=new ArrayList<>();

    public Menu1()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the options menu, which calculate_Bill invalidates so the
        // cart count is redrawn.
        setHasOptionsMenu(true);

        // The fragment instance, with its lists and adapters, is kept across configuration changes
        // instead of being recreated.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_menu1, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);


        mContext = getContext();

        // Without a connection none of these views are looked up and no request is sent, so
        // textView and progress stay null; onResume checks textView for that reason.
        if (isNetworkAvailable())
        {
            textView=view.findViewById(R.id.textView1);
            textView.setSelected(true);

            // The cart starts empty here, so if nothing is stored under the preferences key the
            // cart stays empty rather than holding a previous session's items.
            CommonVariable.arraycart = new JSONArray();
            progress = new ProgressDialog(mContext);
            horizontal_recycler_view_cat = view.findViewById(R.id.horizontal_recycler_view_categories);
            horizontal_recycler_view_product = view.findViewById(R.id.horizontal_recycler_view_product);

            // The saved cart is loaded before the requests go out; the two requests are queued
            // back to back and their replies may come in either order.
            read_Stored_Order_From_Memory();
            loadCategories();
            loadProducts();
        }
        else
        {
            Toast.makeText(mContext,"No network check Internet connection",Toast.LENGTH_SHORT).show();
        }


        // The carousel is looked up after the requests are queued, but their replies are delivered
        // later through the request queue, so carouselView is set before fillBanner can use it.
        carouselView  = view.findViewById(R.id.carouselView);
    }



    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // textView is only set up when the network was available
        if (textView != null)
        {
            // After two seconds the text is selected again and set to a single line with marquee
            // ellipsizing, since a marquee only scrolls while its view is selected.
            textView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    textView.setSelected(true);
                    textView.setMaxLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    textView.setMarqueeRepeatLimit(10000);
                }
            },2000L);
        }


        // The cart is reloaded from preferences first, so the totals are computed from it.
        read_Stored_Order_From_Memory();
        calculate_Bill();
    }


    private boolean isNetworkAvailable()
    {
        // The check goes through ConnectionDetector with the fragment's context, which is set in
        // onViewCreated before this is first called.
        ConnectionDetector cd=new ConnectionDetector(mContext);
        return cd.isConnectingToInternet();
    }

    /**
     * If the key is missing or the JSON fails to parse, the cart in memory is left unchanged.
     */
    void read_Stored_Order_From_Memory()
    {
        try
        {
            SharedPreferences settings = mContext.getSharedPreferences(Settings.MyPREFERENCES, Context.MODE_PRIVATE);

            // The cart is stored as the text of a JSON array under the key "Object"; a successful
            // parse replaces the whole shared cart rather than merging.
            String jsonObjectOrder=settings.getString("Object",null);

            if(jsonObjectOrder!=null)
            {
                CommonVariable.arraycart=new JSONArray(jsonObjectOrder);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void calculate_Bill()
    {
        try
        {
            // Both totals are reset first so repeated resumes do not add the same cart twice.
            CommonVariable.totalBill=0f;
            CommonVariable.totalProductIncart=0;
            for(int i=0;i<CommonVariable.arraycart.length();i++)
            {
                // Each cart entry must hold an "orderitem" object with an "amt" string; for
                // amounts "12.5" and "7.5" the loop ends with two items and a bill of 20.0. A
                // malformed entry throws, leaving totals that count only the entries before it and
                // skipping the badge update below.
                Float amount = Float.parseFloat(CommonVariable.arraycart.getJSONObject(i).getJSONObject("orderitem").getString("amt"));

                CommonVariable.totalProductIncart++;
                CommonVariable.totalBill=CommonVariable.totalBill+amount;

            }
            // The item count becomes the cart badge value, and invalidating the options menu makes
            // the activity rebuild it with that value.
            ShopDrawerActivity.notificationCountCart=CommonVariable.totalProductIncart;
            getActivity().invalidateOptionsMenu();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }




    /**
     * One dialog instance is shared by every request; each call to callServer shows it again, and
     * only a banner reply, a parse error or a network error dismisses it.
     */
    void start_Progress_Dialog()
    {
        try
        {
            progress.setMessage("Loading Wait... ");
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void stop_Progress_Dialog()
    {
        try
        {
            progress.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    void showToast(String text)
    {
        // Concatenating with an empty string turns a null message, as a VolleyError may carry,
        // into the text "null" instead of throwing.
        Toast.makeText(mContext,""+text,Toast.LENGTH_SHORT).show();
    }



    void loadProducts()
    {
        // Spaces and then line breaks in the URL are encoded as %20, so "a b" becomes "a%20b"
        // before the request is built.
        String url =(Settings.url+"getCategoryProductlist&searchby=-1").replaceAll(" ", "%20");
        callServer(url.replaceAll("\n", "%20"));
    }


    void loadCategories()
    {
        String url =(Settings.url+"getMainCategorylist").replaceAll(" ", "%20");
        callServer(url.replaceAll("\n", "%20"));
    }


    void getBannerlist()
    {
        String url =(Settings.url+"getBannerlist").replaceAll(" ", "%20");
        callServer(url.replaceAll("\n", "%20"));
    }

    /**
     * The response is routed by matching a substring of the URL, so every endpoint name must be
     * distinct from the others. Each call shows the progress dialog.
     */
    void callServer(final String finalURL)
    {
        // The dialog appears before the request is queued and stays up until a reply or error
        // reaches one of the dismiss paths.
        start_Progress_Dialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, finalURL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject jsonObject=new JSONObject(response);

                    if(finalURL.contains("getMainCategorylist"))
                    {
                        // Each category needs "categoryID", "cat_name" and "imagepath"; a missing
                        // key throws JSONException and the rest of this branch, including the
                        // banner request, is skipped.
                        jsonArrayCategories=jsonObject.getJSONArray("maincatData");

                        MyCategories mycategories;
                        categoryList.clear();
                        for (int i=0;i<jsonArrayCategories.length();i++)
                        {
                            mycategories=new MyCategories();
                            mycategories.setCategoryID(jsonArrayCategories.getJSONObject(i).getInt("categoryID"));
                            mycategories.setCategoryName(jsonArrayCategories.getJSONObject(i).getString("cat_name"));
                            mycategories.setCategoryImageUrl(jsonArrayCategories.getJSONObject(i).getString("imagepath"));
                            categoryList.add(mycategories);
                        }

                        // With an empty reply no new adapter is built; an adapter from an earlier
                        // load still holds the same, now cleared, list, so the notify below shows
                        // it empty.
                        if(categoryList.size()>0)
                        {
                            categoryHorizontalAdapter = new CategoryHorizontalAdapter(categoryList);

                            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayout.HORIZONTAL, false);
                            horizontal_recycler_view_cat.setLayoutManager(layoutManager);
                            horizontal_recycler_view_cat.setAdapter(categoryHorizontalAdapter);
                            horizontal_recycler_view_cat.setNestedScrollingEnabled(false);
                            horizontal_recycler_view_cat.setHasFixedSize(true);
                            horizontal_recycler_view_cat.setFocusable(false);

                            // Scrolls the category row back to its first item after the adapter is
                            // set.
                            horizontal_recycler_view_cat.smoothScrollToPosition(0);

                        }
                        if(categoryHorizontalAdapter!=null)
                        {
                            categoryHorizontalAdapter.notifyDataSetChanged();
                        }
                        // The banner list is requested after the category reply, and again after
                        // the product reply, so a normal load sends it twice.
                        getBannerlist();

                    }
                    if(finalURL.contains("getCategoryProductlist"))
                    {
                        // Only "name" and "imagepath" are copied into MyProducts; the full object
                        // stays in jsonArrayProduct for the product detail screen.
                        jsonArrayProduct=jsonObject.getJSONArray("proData");

                        MyProducts myproducts;
                        productList.clear();
                        for (int i=0;i<jsonArrayProduct.length();i++)
                        {
                            myproducts=new MyProducts();
                            myproducts.setProductName(jsonArrayProduct.getJSONObject(i).getString("name"));
                            myproducts.setProductImageUrl(jsonArrayProduct.getJSONObject(i).getString("imagepath"));
                            productList.add(myproducts);
                        }

                        if(productList.size()>0)
                        {
                            productHorizontalAdapter = new ProductHorizontalAdapter(productList);

                            horizontal_recycler_view_product.setHasFixedSize(true);
                            horizontal_recycler_view_product.setNestedScrollingEnabled(false);
                            // Products are laid out three per row despite the view's name.
                            GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);
                            horizontal_recycler_view_product.setLayoutManager(mLayoutManager);
                            horizontal_recycler_view_product.setAdapter(productHorizontalAdapter);

                            horizontal_recycler_view_product.smoothScrollToPosition(0);
                            horizontal_recycler_view_product.scrollToPosition(0);
                            // Freezing the layout stops the grid from relaying out or scrolling
                            // after it has been positioned at the top.
                            horizontal_recycler_view_product.setLayoutFrozen(true);
                            horizontal_recycler_view_product.setPreserveFocusAfterLayout(false);

                        }

                        if(productHorizontalAdapter!=null)
                        {
                            productHorizontalAdapter.notifyDataSetChanged();
                        }
                        getBannerlist();
                    }

                    else if(finalURL.contains("getBannerlist"))
                    {
                        bannerData=jsonObject.getJSONArray("bannerData");
                        if(bannerData.length()!=0)
                        {
                            fillBanner();
                        }
                        // The progress dialog is closed only on this branch, whether or not any
                        // banners came back.
                        stop_Progress_Dialog();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // A parse failure on any endpoint still closes the dialog so the screen is not
                    // left blocked.
                    stop_Progress_Dialog();
                }

            }},new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network or server errors close the dialog and show the error message, which may
                // be null, as a toast.
                stop_Progress_Dialog();
                showToast(error.getMessage());
            }
        });

        RequestQueue requestQueue= CommonVariable.requestQueue(mContext);
        requestQueue.add(stringRequest);
    }


    void fillBanner()
    {
        // The listener is attached first, then setPageCount sizes the carousel to the banner
        // array; each page loads the image path at its own index through Picasso.
        carouselView.setImageListener(new ImageListener()
        {
            @Override
            public void setImageForPosition(int position, ImageView imageView)
            {
                try
                {
                    Picasso.get()
                            .load(bannerData.getJSONObject(position).getString("imagepath"))
                            .fit()
                            .into(imageView);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
        carouselView.setPageCount(bannerData.length());
    }

    /**
     * Binds the category list to a horizontal row; the list is shared with the fragment, so the
     * item count follows categoryList.
     */
    public class CategoryHorizontalAdapter extends RecyclerView.Adapter<CategoryHorizontalAdapter.MyViewHolder>
    {

        private List<MyCategories> horizontalList;

        public class MyViewHolder extends RecyclerView.ViewHolder
        {
            public TextView textViewTitle;
            public ImageView imageView;
            LinearLayout linearLayoutCategory;

            public MyViewHolder(View view)
            {
                super(view);

                textViewTitle = view.findViewById(R.id.textCategoryTitle);
                imageView = view.findViewById(R.id.imageCategory);
                linearLayoutCategory = view.findViewById(R.id.linearLayoutCategory);
            }
        }

        CategoryHorizontalAdapter(List<MyCategories> horizontalList)
        {
            this.horizontalList = horizontalList;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.categories_horizontal_recycleview, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position)
        {
            holder.textViewTitle.setText(horizontalList.get(position).getCategoryName());

            holder.linearLayoutCategory.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(mContext, MainMenuActivity.class);
                    // The detail screen receives type 1 and the chosen category's ID; position is
                    // captured when the row is bound.
                    intent.putExtra("type", 1);
                    intent.putExtra("categoryID", horizontalList.get(position).getCategoryID());
                    startActivity(intent);
                }
            });

        // Picasso loads the category image from its URL and fits it to the view's size.
        Picasso.get().load(horizontalList.get(position).getCategoryImageUrl()).fit().into(holder.imageView);
        }

        @Override
        public int getItemCount()
        {
            return horizontalList.size();
        }
    }



    /**
     * Binds the product list to the three-column grid and opens the detail screen with the
     * product's full JSON.
     */
    public class ProductHorizontalAdapter extends RecyclerView.Adapter<ProductHorizontalAdapter.MyViewHolder>
    {

        private List<MyProducts> horizontalList;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView textViewTitle;
            public ImageView imageView;
            CardView cardProduct;

            public MyViewHolder(View view)
            {
                super(view);

                textViewTitle = view.findViewById(R.id.textProdcutTitle);
                imageView = view.findViewById(R.id.imageProduct);
                cardProduct = view.findViewById(R.id.cardProduct);
            }
        }
        ProductHorizontalAdapter(List<MyProducts> horizontalList)
        {
            this.horizontalList = horizontalList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_horizontal_recycleview, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position)
        {
            holder.textViewTitle.setText(horizontalList.get(position).getProductName());
            Picasso.get()
                    .load(horizontalList.get(position).getProductImageUrl())
                    .fit()
                    .into(holder.imageView);

            holder.cardProduct.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // The product is read from the static array at the bound position, so that
                        // array and productList must come from the same reply.
                        JSONObject jsonObject=jsonArrayProduct.getJSONObject(position);
                        Intent intent =new Intent(getActivity(),ProductSpecification.class);
                        intent.putExtra("productObject",jsonObject.toString());
                        startActivity(intent);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return horizontalList.size();
        }
    }

}/*Menu1*/
