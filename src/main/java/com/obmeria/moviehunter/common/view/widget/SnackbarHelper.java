/*
 * Shows a styled Snackbar anchored to a given view and keeps the latest instance so it can be
 * dismissed or restyled. show creates a new Snackbar on each call, registers this object as its
 * callback, adds an action only when both text and listener are given, then applies padding,
 * background, message colour and action colour before showing it. The setters and dismiss act on
 * the most recent Snackbar and do nothing before the first show.
 */
package com.obmeria.moviehunter.common.view.widget;

import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obmeria.moviehunter.R;

public class SnackbarHelper extends Snackbar.Callback {
    private View anchorView;
    private Snackbar.SnackbarLayout snackbarLayout;
    private Snackbar snackbar;

    public SnackbarHelper(View anchorView) {
        this.anchorView = anchorView;
    }

    public void dismiss() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    public void setBackgroundResource(int drawableId) {
        if (snackbarLayout != null) {
            snackbarLayout.setBackgroundResource(drawableId);
        }
    }

    @Override
    public void onShown(Snackbar snackbar) {
        super.onShown(snackbar);
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        super.onDismissed(snackbar, event);
    }


    /**
     * The padding of 30 is passed to setPadding, so it is in pixels, not dp. Colours are read
     * through the layout's resources, so the layout must exist before the styling calls.
     */
    public void show(String message, int duration, String actionText, View.OnClickListener clickListener) {
        snackbar = Snackbar.make(anchorView, message, duration);
        snackbar.setCallback(this);
        snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        if (!TextUtils.isEmpty(actionText) && clickListener != null) {
            snackbar.setAction(actionText,clickListener);
        }
        snackbarLayout.setPadding(30, 0, 30, 0);
        setBackgroundResource(R.color.snack_bg);
        setMessageColor(snackbarLayout.getResources().getColor(R.color.snack_message));
        setActionColor(snackbarLayout.getResources().getColor(R.color.snack_action));
        snackbar.show();
    }

    public void setMessageColor(int color) {
        if (snackbarLayout != null) {
            // Looks up the message view by the design library's snackbar_text id.
            TextView tv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
            tv.setTextColor(color);
        }
    }

    public void setActionColor(int color) {
        if (snackbar != null) {
            snackbar.setActionTextColor(color);
        }
    }

}
