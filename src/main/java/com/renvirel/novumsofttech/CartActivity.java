/*
 * Shows the shopping cart held in the shared static CommonVariable.arraycart, lets the user change
 * quantities or remove entries, and opens the delivery screen once login and minimum-amount checks
 * pass. onCreate restores the cart from shared preferences, wires the checkout button and calls
 * fill_Cart_List, which builds one list row per cart entry. The inner adapter reads each row's
 * fields straight from arraycart by position. Each quantity change or removal adjusts
 * CommonVariable.totalBill in place, rewrites the entry, and saves the whole array to the
 * "MyOrder" preferences file. Each cart entry is a JSON object whose "orderitem" holds qty, name,
 * productCost, discount, amt, stock and imagepath.
 */
package com.renvirel.novumsofttech;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvirel.novumsofttech.snackbar.ColoredSnackbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {

    Toolbar toolbar;
    private VerticalAdapter verticalAdapter;
    private RecyclerView vertical_recycler_view;
    private Context mContext;
    /**
     * Holds only the index strings "0" to "n-1", one per cart entry; the adapter uses its size as
     * the row count, while row data comes from CommonVariable.arraycart.
     */
    private ArrayList<String> verticalList;
    private ProgressDialog progress;
    RelativeLayout btnPlaceOrder;
    SharedPreferences sharedpreferences;
    /**
     * Name of the preferences file holding the cart JSON under the key "Object"; both the store
     * and the read methods use it.
     */
    public static final String MyPREFERENCES = "MyOrder";
    public TextView txtTotalBill;
    public TextView txt_cartEmpty;
    ImageView cartEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        initToolBar();
        // The cart is restored before the views are filled so fill_Cart_List sees the stored
        // entries; when offline, no views are looked up, no listener is set and no rows are built.
        read_Stored_Order_From_Memory();

        if (isNetworkAvailable()) {
            // mContext is set only on this online path, and showAlertRemove builds its dialog and
            // toast from it.
            mContext = this;

            vertical_recycler_view = findViewById(R.id.vertical_recycler_view_cart);
            txtTotalBill = findViewById(R.id.textviewTotalAmtCart);
            btnPlaceOrder = findViewById(R.id.buttonCheckout);
            txt_cartEmpty = findViewById(R.id.txt_cartEmpty);
            cartEmpty = findViewById(R.id.img_cartEmpty);

            btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isNetworkAvailable()) {
                        // An empty user id or name is read as not logged in; the login screen is
                        // opened and this one closed, so the user returns to a fresh cart screen
                        // afterwards.
                        if (Settings.loggedUserId.isEmpty() || Settings.loggedUserFullName.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "Please login first", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // A total of exactly 150 is still refused: 150.00 shows the minimum
                            // message, while 150.01 with at least one item opens the delivery
                            // screen.
                            if (CommonVariable.totalBill <= 150) {
                                Toast.makeText(getApplicationContext(), "Minimum order amount ₹150", Toast.LENGTH_SHORT).show();
                            } else if (CommonVariable.totalProductIncart > 0 && CommonVariable.totalBill > 150) {
                                Intent intent = new Intent(getApplicationContext(), DeliveryInfoActivity.class);
                                startActivity(intent);
                            } else if (CommonVariable.totalProductIncart <= 0) {
                                showSnackBar(view, "No Items in Cart", 1);
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No network check Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            fill_Cart_List();
        } else {
            Toast.makeText(getApplicationContext(), "No network check Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

// SnackBar Messages
    void showSnackBar(View v, String message, int type) {
        Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        // Type 0 uses info colouring and 1 alert colouring; any other value builds the snackbar
        // but never shows it.
        switch (type) {
            case 0: // info
                ColoredSnackbar.info(snackbar).show();
                break;
            case 1: //alert
                ColoredSnackbar.alert(snackbar).show();
                break;
        }
    }



// Check internet Connection
    private boolean isNetworkAvailable() {
        // The check runs on the calling thread and can wait up to 3 seconds for each connected
        // network whose host lookup fails or times out.
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        return cd.isConnectingToInternet();
    }

//Make ToolBar
    public void initToolBar() {
        toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("My Cart");
        // The toolbar's back arrow just closes this screen, the same as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // SRC_ATOP keeps the arrow's shape and paints it with the white colour.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

    }

    void start_Progress_Dialog() {
        try {
            // A new dialog replaces the field on each call, so stop_Progress_Dialog closes only
            // the most recent one; it cannot be dismissed by the user while the list is built.
            progress = new ProgressDialog(this);
            progress.setMessage("Loading Wait... ");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);//We cant cancel on touch outside
            progress.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void stop_Progress_Dialog() {
        try {
            // If no dialog was ever created, the resulting NullPointerException is caught and
            // printed.
            progress.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void fill_Cart_List() {
        start_Progress_Dialog();
        try {

            // An empty cart shows the empty image and text and hides the total, list and checkout
            // button. If arraycart is null, length() throws, and the catch closes the dialog with
            // the views left unchanged.
            if (CommonVariable.arraycart.length() <= 0) {
                cartEmpty.setVisibility(View.VISIBLE);
                txt_cartEmpty.setVisibility(View.VISIBLE);
                txtTotalBill.setVisibility(View.GONE);
                vertical_recycler_view.setVisibility(View.GONE);
                btnPlaceOrder.setVisibility(View.GONE);
            }

            // For example, 3 items and a bill of 412.5 show "3 ITEM - ₹ 412.50"; the format rounds
            // to two decimals in the default locale.
            txtTotalBill.setText(CommonVariable.totalProductIncart + " ITEM - ₹ " + String.format("%.2f", CommonVariable.totalBill));

            verticalList = new ArrayList<>();

            // Each pass re-applies the non-empty visibility, so any non-empty cart undoes the
            // empty state set above.
            for (int i = 0; i < CommonVariable.arraycart.length(); i++) {
                txtTotalBill.setVisibility(View.VISIBLE);
                vertical_recycler_view.setVisibility(View.VISIBLE);
                btnPlaceOrder.setVisibility(View.VISIBLE);
                cartEmpty.setVisibility(View.GONE);
                txt_cartEmpty.setVisibility(View.GONE);
                verticalList.add("" + i);
            }

            // A new adapter is made on every call, so after a removal every row is bound again
            // with its new position.
            verticalAdapter = new VerticalAdapter(verticalList);
            LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            vertical_recycler_view.setLayoutManager(verticalLayoutManager);
            vertical_recycler_view.setAdapter(verticalAdapter);
            stop_Progress_Dialog();
        } catch (Exception ex) {
            stop_Progress_Dialog();
            ex.printStackTrace();
        }
    }


    //Store ORDER in Local Memory
    void store_Order_TO_Local_Memory() {
        try {
            // The whole cart array is serialised to one string; apply() saves it in the
            // background, so the method returns before the file is written.
            sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("Object", CommonVariable.arraycart.toString());
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void read_Stored_Order_From_Memory() {
        try {
            // This is the same file that store_Order_TO_Local_Memory writes. When nothing is
            // stored, arraycart is left as it was and may still be null.
            String stored = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getString("Object", null);
            if(stored != null){
                CommonVariable.arraycart = new JSONArray(stored);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads arraycart from the stored copy when the screen comes back; the list rows are not
        // rebuilt here.
        read_Stored_Order_From_Memory();
    }

    void delete_Item(int position) {
        try {
            // The entry's stored line amount "amt" is subtracted, not its unit price, so all its
            // units leave the bill: a bill of 500 with a line amt of 120 becomes 380. The result
            // is clamped at 0.
            String strp = CommonVariable.arraycart.getJSONObject(position).getJSONObject("orderitem").getString("amt");
            float priceDeduct = Float.parseFloat(strp);
            CommonVariable.totalBill = CommonVariable.totalBill - priceDeduct;
            if (CommonVariable.totalBill < 0) {
                CommonVariable.totalBill = 0;
            }
            // The count drops by one per removed entry, whatever that entry's qty.
            CommonVariable.totalProductIncart = CommonVariable.totalProductIncart - 1; //Item deleted at position
            // Every entry except the one at position is copied, then arraycart is rebuilt from the
            // copy, so later entries shift down one index.
            JSONArray newArr = new JSONArray();
            for (int i = 0; i < CommonVariable.arraycart.length(); i++) {
                if (i != position) {
                    newArr.put(CommonVariable.arraycart.get(i));
                }
            }
            CommonVariable.arraycart = new JSONArray();
            for (int i = 0; i < newArr.length(); i++) {
                CommonVariable.arraycart.put(newArr.get(i));
            }
            fill_Cart_List();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Applies a whole-number percentage: discount "10" on price "250" gives 250 − 25 = "225.0". A
     * non-integer discount such as "10.5" or an unparsable price throws, and "" is returned, so a
     * caller's Float.parseFloat on it then fails.
     */
    String calculate_Discount(String strDiscount, String strPrice) {
        String netCost = "";
        try {
            int discount = Integer.parseInt(strDiscount);
            float price = Float.parseFloat(strPrice);
            float discountRs = (discount * price) / 100;
            netCost = price - discountRs + "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return netCost;
    }


    /**
     * Needs mContext, which onCreate sets only when the network check passed.
     */
    void showAlertRemove(final int pos) {
        new AlertDialog.Builder(mContext)
                .setMessage("Comfirm Remove?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The shortened array is saved after the list is rebuilt, so the stored
                        // copy matches the rows on screen.
                        delete_Item(pos);
                        fill_Cart_List();
                        store_Order_TO_Local_Memory();
                        final Toast toast = Toast.makeText(mContext, "Item Removed", Toast.LENGTH_SHORT);
                        toast.show();
                        // The toast is cancelled after 300 ms, so the message only flashes
                        // briefly.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                            }
                        }, 300);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Creates one row view per cart entry and binds it by index to CommonVariable.arraycart; the
     * list given here only decides how many rows there are.
     */
    public class VerticalAdapter
            extends RecyclerView.Adapter<VerticalAdapter.MyViewHolder> {
        private List<String> verticalList;

        VerticalAdapter(List<String> verticalList) {
            this.verticalList = verticalList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_cart_view, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder,
                                     final int position) {
            try {
                // Read once here and reused by the plus and minus handlers, which put the new qty
                // and amt into it and store it back at the same position inside a fresh
                // "orderitem" wrapper.
                final JSONObject objOrderItem = CommonVariable.arraycart.getJSONObject(position).getJSONObject("orderitem");

                holder.txtQuantity.setText(CommonVariable.arraycart.getJSONObject(position).getJSONObject("orderitem").getString("qty"));
                String strTitle = objOrderItem.getString("name");
                holder.txtViewTitle.setText(strTitle);

                final String quantity_at_pos = CommonVariable.arraycart.getJSONObject(position).getJSONObject("orderitem").getString("qty");
                final String price_at_pos = CommonVariable.arraycart.getJSONObject(position).getJSONObject("orderitem").getString("productCost");
                final String discount_at_pos = CommonVariable.arraycart.getJSONObject(position).getJSONObject("orderitem").getString("discount");

                String netcost = calculate_Discount(discount_at_pos, price_at_pos); //calculate discount of order

                // Row subtotal is the net unit price times qty: productCost "200", discount "10"
                // and qty "3" give 180.0 × 3 = 540.0.
                Float finalAmt = (Float.parseFloat(netcost)) * (Integer.parseInt(quantity_at_pos));

                holder.txtViewPrice.setText("Price : ₹ " + netcost);
                holder.txtamtFinal.setText("Subtotal : ₹ " + finalAmt);
                String strimgPAth = objOrderItem.getString("imagepath");

                // The image at the stored path is scaled down to fit inside the icon view and
                // centred.
                Picasso.get().load(strimgPAth).fit().centerInside().into(holder.imgViewIcon);

                holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the position captured when the row was bound; a confirmed removal
                        // rebuilds the adapter, so every row is rebound with its new index.
                        showAlertRemove(position);
                    }
                });


                holder.btnPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            String qty = CommonVariable.arraycart.getJSONObject(position).getJSONObject("orderitem").getString("qty");
                            int intQty = Integer.parseInt(qty);

                            intQty++; //Increase quantity by 1
                            // The new quantity is compared with stock: with stock "5" and qty 5,
                            // the sixth unit is refused with an alert snackbar and nothing else
                            // changes.
                            if (intQty > Integer.valueOf(CommonVariable.arraycart.getJSONObject(position).getJSONObject("orderitem").getString("stock"))) {
                                showSnackBar(v, "Sorry Only quantity of " + CommonVariable.arraycart.getJSONObject(position).getJSONObject("orderitem").getString("stock") + " is available.", 1);
                            } else {

                                holder.txtQuantity.setText(intQty + "");
                                //Get price at position in local JSON array
                                String strp = CommonVariable.arraycart.getJSONObject(position).getJSONObject("orderitem").getString("productCost");
                                String dis = CommonVariable.arraycart.getJSONObject(position).getJSONObject("orderitem").getString("discount");
                                String netStrp = calculate_Discount(dis, strp); //calculate discount of order

                                float amt = Float.parseFloat(netStrp);
                                // The bill grows by one net unit price, not by the new line
                                // amount; a net price of 180 adds 180 whether the line goes from 1
                                // to 2 or from 4 to 5.
                                CommonVariable.totalBill = CommonVariable.totalBill + amt;
                                //Update price in cart array at position
                                float lineAmt = amt * intQty;
                                holder.txtamtFinal.setText("SubTotal : ₹ " + lineAmt);
                                txtTotalBill.setText(CommonVariable.totalProductIncart + " ITEM - ₹ " + String.format("%.2f", CommonVariable.totalBill));

                                try {
                                    // The new qty and line amount go back into arraycart at the
                                    // same index, and the whole cart is saved, so the stored copy
                                    // follows each tap.
                                    objOrderItem.put("qty", intQty);
                                    objOrderItem.put("amt", lineAmt);
                                    JSONObject objFinal = new JSONObject();
                                    objFinal.put("orderitem", objOrderItem);
                                    CommonVariable.arraycart.put(position, objFinal);
                                    store_Order_TO_Local_Memory();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });


                holder.btnMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            //Get quantiy at position in local JSON array
                            String qty = CommonVariable.arraycart.getJSONObject(position).getJSONObject("orderitem").getString("qty");

                            int intQty = Integer.parseInt(qty);
                            // Quantity never falls below 1 here; at 1 the tap does nothing, and
                            // the line can only leave the cart through the remove button.
                            if (intQty > 1) {
                                intQty--; //Decrease quantity by 1 (if more than 1)
                                holder.txtQuantity.setText(intQty + "");

                                //Update price in cart array at position
                                //Get price at position in local JSON array
                                String strp = CommonVariable.arraycart.getJSONObject(position).getJSONObject("orderitem").getString("productCost");
                                String dis = CommonVariable.arraycart.getJSONObject(position).getJSONObject("orderitem").getString("discount");
                                String netStrp = calculate_Discount(dis, strp); //net cost after discount
                                float amt = Float.parseFloat(netStrp);
                                // One net unit price is taken off the bill, matching what the plus
                                // handler adds for one unit.
                                CommonVariable.totalBill = CommonVariable.totalBill - amt;
                                float lineAmt = amt * intQty;
                                holder.txtamtFinal.setText("SubTotal : ₹ " + lineAmt);
                                txtTotalBill.setText(CommonVariable.totalProductIncart + " ITEM - ₹ " + String.format("%.2f", CommonVariable.totalBill));
                                try {
                                    objOrderItem.put("qty", intQty);
                                    objOrderItem.put("amt", lineAmt);
                                    JSONObject objFinal = new JSONObject();
                                    objFinal.put("orderitem", objOrderItem);
                                    CommonVariable.arraycart.put(position, objFinal);
                                    store_Order_TO_Local_Memory();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count is the size of the index list built in fill_Cart_List, one per cart
            // entry at that time.
            return verticalList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txtViewTitle;
            TextView txtViewPrice;
            ImageView imgViewIcon;
            TextView txtamtFinal;
            ImageView btnRemove;
            RelativeLayout btnPlus;
            RelativeLayout btnMinus;
            TextView txtQuantity;

            /**
             * The row's views are looked up once here, so binding can set them without searching
             * the layout again.
             */
            MyViewHolder(View view) {
                super(view);
                txtViewTitle = view.findViewById(R.id.carttitle);
                txtViewPrice = view.findViewById(R.id.cartprice);
                imgViewIcon = view.findViewById(R.id.carticon);
                txtamtFinal = view.findViewById(R.id.amtFinal);
                btnRemove = view.findViewById(R.id.buttonRemoveCartItem);
                btnPlus = view.findViewById(R.id.cartbtnPlus);
                btnMinus = view.findViewById(R.id.cartbtnMinus);
                txtQuantity = view.findViewById(R.id.carttextviewQty);
            }
        }
    }
}
