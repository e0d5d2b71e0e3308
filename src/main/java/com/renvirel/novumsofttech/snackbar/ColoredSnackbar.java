/*
 * Both methods only set the background of the snackbar's view and hand the same snackbar back, so
 * a caller can chain show() on the result.
 */
package com.renvirel.novumsofttech.snackbar;

import android.graphics.Color;
import android.support.design.widget.Snackbar;

/**
 * Colours a snackbar by the kind of message it carries: blue for information, red for alerts.
 */
public class ColoredSnackbar {

    private static final int COLOR_INFO = Color.parseColor("#1565C0");
    private static final int COLOR_ALERT = Color.parseColor("#C62828");

    public static Snackbar info(Snackbar snackbar) {
        snackbar.getView().setBackgroundColor(COLOR_INFO);
        return snackbar;
    }

    public static Snackbar alert(Snackbar snackbar) {
        snackbar.getView().setBackgroundColor(COLOR_ALERT);
        return snackbar;
    }
}
