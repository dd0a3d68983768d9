/*
 * Hosts a Snackbar inside a CoordinatorLayout and shows one of a few preset notices chosen by a
 * type number. show(type) first lets setupByType fill the message, duration, action and click
 * listener. It then hands these to a SnackbarHelper built on this view, but only when a message is
 * present. The plain setters let callers prepare the fields, though setupByType overwrites them
 * for types 1 and 2 and overwrites all but the message for type 3. Detaching the view from its
 * window dismisses any bar being shown.
 */
package com.obmeria.moviehunter.common.view.widget;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.app.Navigator;
import com.obmeria.moviehunter.R;

public class SnackBarView extends CoordinatorLayout {
    private static final int SNACK_NO_NETWORK = 1;
    private static final int SNACK_NO_DATA = 2;
    private static final int SNACK_NO_DISSMIS = 3;

    private SnackbarHelper snackbarHelper;
    private String message;
    private String action;
    private View.OnClickListener clickListener;
    /**
     * This is the default for calls whose type leaves duration untouched, which means any type
     * outside 1 to 3.
     */
    private int duration = Snackbar.LENGTH_INDEFINITE;
    private Context context;
    public SnackBarView(Context context) {
        super(context);
        init(context);
    }

    public SnackBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SnackBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        snackbarHelper = new SnackbarHelper(this);
    }

    public void show(int type) {
        setupByType(type);
        // A null or empty message skips showing, for example type 3 before any setMessage call.
        if (snackbarHelper != null && !TextUtils.isEmpty(message)) {
            LogUtil.logDebugTagged("SnackBarView", "show type:" + type);
            snackbarHelper.show(message, duration, action, clickListener);
        }
    }


    public void dismiss() {
        if (snackbarHelper != null) {
            LogUtil.logDebugTagged("SnackBarView", "dismiss");
            snackbarHelper.dismiss();
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing here keeps the bar from staying up after its host view has left the window.
        dismiss();
    }


    public void setAction(String action) {
        this.action = action;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    /**
     * Types outside 1 to 3 change nothing, so show() then uses whatever the setters last stored.
     */
    public void setupByType(int type) {
        switch (type) {
            case SNACK_NO_NETWORK:
                message = getResources().getString(R.string.snack_no_network);
                duration = Snackbar.LENGTH_INDEFINITE;
                action = getResources().getString(R.string.snack_action_check);
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        Navigator.startActivity(context, intent);
                        // After the system settings screen is opened, the same network notice is
                        // shown again through show().
                        show(SNACK_NO_NETWORK);
                    }
                };
                break;
            case SNACK_NO_DATA:
                message = getResources().getString(R.string.snack_no_data);
                duration = Snackbar.LENGTH_SHORT;
                // The action is an empty string and the listener is null, so no handler is
                // attached for this notice.
                action = "";
                clickListener = null;
                break;
            case SNACK_NO_DISSMIS:
                // The current message is kept, so the caller must set it with setMessage first.
                // Only the action, listener and duration are reset.
                action = "";
                clickListener = null;
                duration = Snackbar.LENGTH_SHORT;
        }
    }

}
