/*
 * Gives the Robolectric tests a running backend and the waits they need. start launches a node
 * server once per JVM and points the app's Settings at it, and a reader thread collects the
 * server's log lines for its port and its OTPs. The other helpers drive screens and block in
 * until, which advances the main looper in real time so that network replies and posted work land.
 * base and the OTP map last as long as the JVM, while start resets Settings and CommonVariable for
 * every test. Most helpers wait through until, so they fail with an AssertionError after 20
 * seconds rather than return null.
 */
package com.renvirel.novumsofttech;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.squareup.picasso.PicassoProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;

/**
 * Does the host's part for the app under Robolectric: starts the backend stand-in (stubs/backend)
 * on a free port of this machine, points Settings at it, sets Picasso's provider going, and runs
 * the main looper until what a test waits for has come.
 */
public final class ShopHost {

    /**
     * Set once, after the server reports its port; a non-null value means the server is already
     * running.
     */
    private static String base;
    /**
     * Filled by the reader thread and drained by otpFor on the test thread, hence a concurrent
     * map; it is keyed by user ID.
     */
    private static final Map<String, String> otps = new ConcurrentHashMap<>();

    private ShopHost() {
    }

    /** Called at the start of each test and of the start. */
    public static void start() {
        // The URLs are built from base, so the server must be up first. Tests call start before
        // building any activity so that the activity's requests reach this server.
        startStandIn();
        Settings.url = base + "/cart/php/user.php?action=";
        Settings.website_url = base + "/";
        // Robolectric makes a new application for each test, so the provider is set up again every
        // time.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The app's static state outlives a test in the same sandbox, as it outlives a screen.
        Settings.loggedUserId = "";
        Settings.loggedUserPassword = "";
        Settings.loggedUserFullName = "";
        CommonVariable.arraycart = null;
        CommonVariable.totalBill = 0;
        CommonVariable.totalProductIncart = 0;
    }

    private static synchronized void startStandIn() {
        // A later call, such as from the next test in the same JVM, reuses the running server;
        // synchronized keeps two callers from starting two servers.
        if (base != null) {
            return;
        }
        try {
            // 0 is passed to the server as the port. The port it actually listens on comes back in
            // its "listening on" log line, and stderr is merged into the same stream so errors
            // also reach the reader.
            Process process = new ProcessBuilder("node", "stubs/backend/server.js", "0").redirectErrorStream(true).start();
            // Stops the node process when the JVM exits, since nothing else ever stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            CountDownLatch listening = new CountDownLatch(1);
            // A one-element array lets the lambda hand the port back; the latch's countDown and
            // await make the write visible before base reads it.
            String[] port = new String[1];
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        System.out.println("[stand-in] " + line);
                        if (line.startsWith("listening on ")) {
                            port[0] = line.substring("listening on ".length());
                            listening.countDown();
                        } else if (line.startsWith("OTP for ")) {
                            // A line such as "OTP for 42: 7" stores key 42 with value 7; a later
                            // OTP for the same ID overwrites an unread one.
                            String[] parts = line.substring("OTP for ".length()).split(": ");
                            otps.put(parts[0], parts[1]);
                        }
                    }
                } catch (Exception ignored) {
                    // The stand-in has stopped.
                }
            });
            // Daemon, so the endless read never keeps the JVM alive.
            reader.setDaemon(true);
            reader.start();
            // If the server dies or never prints its port, start fails after 20 seconds instead of
            // hanging.
            if (!listening.await(20, TimeUnit.SECONDS)) {
                throw new IllegalStateException("the backend stand-in did not start");
            }
            base = "http://127.0.0.1:" + port[0];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The OTP that the stand-in printed for this number, as the SMS would bring it. */
    public static String otpFor(String userID) {
        // Waits until the reader thread has seen this ID's OTP, running the main looper meanwhile.
        // remove makes a later call for the same ID wait for a fresh code.
        until(() -> otps.containsKey(userID));
        return otps.remove(userID);
    }

    /**
     * Calls the stand-in directly, as another device of the shop would; returns its answer. A
     * password ("pass") goes in a POST body, as the app sends it.
     */
    public static String backend(String action, String... namesAndValues) {
        StringBuilder url = new StringBuilder(Settings.url).append(action);
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                (namesAndValues[i].equals("pass") ? form : url).append('&').append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            // Writing a body with doOutput set makes HttpURLConnection send a POST; without one
            // the request stays a GET. substring(1) drops the form's leading '&'.
            if (form.length() > 0) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(form.substring(1).getBytes(StandardCharsets.UTF_8));
            }
            // An error status makes getInputStream throw, which surfaces as an
            // IllegalStateException.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes an account on the stand-in the way SignupActivity does. */
    public static void signUp(String userID, String name, String pass) {
        // The OTP is read from the server's log between the two calls, so the verification carries
        // the code that this generate call produced.
        backend("generateSignUpOtp", "userID", userID);
        backend("verifySignUpOtp", "userID", userID, "name", name, "pass", pass, "otp", otpFor(userID),
                "city", "Dhule", "district", "Dhule", "state", "Maharashtra");
    }

    /** Opens LoginActivity and logs in with these. */
    public static LoginActivity logIn(String userID, String pass) {
        // Returns right after the click, before the login reply arrives, so callers wait
        // afterwards, for example through follow.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_userid_login)).setText(userID);
        ((EditText) login.findViewById(R.id.input_password)).setText(pass);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    /** Signs a new user up on the stand-in, logs them in on LoginActivity and opens the shop it starts. */
    public static ShopDrawerActivity shopLoggedInAs(String userID, String name) {
        signUp(userID, name, "secret");
        return follow(logIn(userID, "secret"), ShopDrawerActivity.class);
    }

    /** The text of the snackbar this screen shows, once it is shown. */
    public static String snackbarText(Activity activity) {
        // The snackbar's text view is searched for in the whole window through the decor view, not
        // in the activity's own layout.
        View decor = activity.getWindow().getDecorView();
        until(() -> decor.findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) decor.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /** Opens the screen that the last action of this one started, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // peek waits without consuming the intent; get then takes it, so the next follow sees the
        // one after. The activity is built from that intent so its extras reach it.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The row of a list at this position, once the list has laid it out. */
    public static View row(RecyclerView list, int position) {
        // Only rows the list has laid out have holders, so a position that never comes on screen
        // ends in a timeout.
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a view of this screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view inside this row or dialog. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks this item of the shop's drawer. */
    public static void choose(ShopDrawerActivity shop, int itemId) {
        ((NavigationView) shop.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Presses the up arrow of this screen's toolbar. */
    public static void up(Activity activity, int toolbarId) {
        ViewGroup toolbar = activity.findViewById(toolbarId);
        // Toolbar holds its navigation (up) button as an ImageButton child; the first one found is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                return;
            }
        }
        Assert.fail("no up arrow");
    }

    /** How many network threads of Volley request queues are running in this process. */
    public static long networkThreads() {
        // Each started RequestQueue runs its own NetworkDispatcher threads, so making a new queue
        // raises this count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Runs the main looper in real time until the condition holds; fails after 20 seconds. */
    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The real sleep gives network threads time to answer; idleFor then runs the
                // main-looper tasks due in the next 10 ms, including posted replies.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
