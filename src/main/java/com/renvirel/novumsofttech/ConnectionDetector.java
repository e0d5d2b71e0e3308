/*
 * Decides whether the device is online: a network must report itself connected, and a name lookup
 * for a fixed host must return an address. isConnectingToInternet walks every network the
 * connectivity service lists and, for each connected one, runs NetTask on the shared thread pool
 * and waits for its result. The first non-empty address returns true; otherwise the result is
 * false. NetTask turns the lookup into the address text, or "" when the name cannot be resolved.
 */
package com.renvirel.novumsofttech;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

public class ConnectionDetector {

    private Context _context;

    public ConnectionDetector(Context context){
        this._context = context;
    }

    @SuppressWarnings("deprecation")
    public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager)
                _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            // A missing connectivity service, a null list or no connected entry all end in false
            // at the bottom of the method.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED
                            && info[i].isConnectedOrConnecting())
                    {
                        // A connected network counts only if a host name can be resolved
                        try{
                            String hostName = "www.google.com";
                            String result = "";
                            try{
                                // The lookup runs on a pool thread, so no other background task
                                // holds it up, and get() blocks the caller for 3 seconds at most.
                                // Any failure or timeout leaves result as "", which counts as not
                                // connected.
                                result = new NetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hostName).get(3, TimeUnit.SECONDS);
                            } catch (Exception ex){
                                ex.printStackTrace();
                            }
                            // A non-empty address string means the lookup succeeded; an empty one
                            // moves on to the next connected network.
                            boolean isConnected = !result.equals("");
                            if(isConnected){
                                return true;
                            }
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                            // A failure outside the lookup ends the whole check with false rather
                            // than trying the next network.
                            return false;
                        }
                    }
        }
        return false;
    }

    public class NetTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            try{
                InetAddress addr = InetAddress.getByName(params[0]);
                return addr.getHostAddress();
            }
            catch (UnknownHostException ex){
                // An unresolvable name yields "", which the caller treats as offline.
                return "";
            }
        }
    }
}
