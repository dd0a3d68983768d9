/*
 * Builds and shows an AlertDialog whose window holds a custom layout: either a message view with
 * optional positive and negative buttons (type 1) or a loading view (type 2). The setters store
 * values on the outer object and return it for chaining. The inner DialogWindow, created on the
 * first show(), reads those stored values to fill its inflated views. Once it exists, setTitle,
 * setMessage and setCancelable also push new values to the live window, but the button setters are
 * read only while the window is being built. dismiss() needs a prior show(), because the
 * AlertDialog is created there.
 */
package com.obmeria.moviehunter.common.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obmeria.moviehunter.R;

public class CustomDialog {

    private AlertDialog dialog;
    private CharSequence message;
    private CharSequence title;
    private boolean cancelable;
    /**
     * A titleRes or messageRes of 0 means no resource was set. For the button resources, -1 plays
     * that role, and DialogWindow tests them this way.
     */
    private int titleRes, messageRes, unusedRes = -1, positiveRes = -1, negativeRes = -1;
    private String positiveText, negativeText;
    private Button positiveButton, negativeButton;
    private DialogInterface.OnDismissListener dismissListener;
    private View.OnClickListener positiveListener, negativeListener;
    private DialogWindow dialogWindow;
    /**
     * Records that DialogWindow and the AlertDialog already exist, so later show() calls re-show
     * the same dialog instead of inflating it again.
     */
    private boolean shown = false;
    private int type;
    private Context context;

    public CustomDialog(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * setElevation exists only from API 21 onward, so button elevation is cleared behind this
     * check.
     */
    private static boolean supportsElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public CustomDialog setTitle(int titleRes) {
        this.titleRes = titleRes;
        // Before the first show(), the value is only stored and is applied when DialogWindow is
        // built.
        if (dialogWindow != null) {
            dialogWindow.setTitle(titleRes);
        }
        return this;
    }

    /**
     * The value is only stored. showNormalView reads it once while building the window, so calling
     * this after the first show() leaves the button unchanged.
     */
    public CustomDialog setPositiveButton(int positiveRes, View.OnClickListener listener) {
        this.positiveRes = positiveRes;
        this.positiveListener = listener;
        return this;
    }


    public CustomDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialogWindow != null) {
            dialogWindow.applyCancelable(cancelable);
        }
        return this;
    }


    /**
     * The first call builds DialogWindow, whose constructor creates and shows the AlertDialog. Any
     * later call shows that same dialog again with its current views.
     */
    public void show() {
        if (!shown) {
            dialogWindow = new DialogWindow(type);
        } else {
            dialog.show();
        }
        shown = true;
    }


    public CustomDialog setMessage(int messageRes) {
        this.messageRes = messageRes;
        if (dialogWindow != null) {
            // setContent ignores this for the loading view, which never looks up a content view.
            dialogWindow.setContent(messageRes);
        }
        return this;
    }


    public CustomDialog setNegativeButton(int negativeRes, View.OnClickListener listener) {
        this.negativeRes = negativeRes;
        this.negativeListener = listener;
        return this;
    }

    /**
     * Precondition: show() must have run first, because dialog is assigned only inside
     * DialogWindow.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Owns the views of the shown dialog and copies the outer object's stored settings into them.
     * While building, it assigns the outer dialog and button fields.
     */
    private class DialogWindow {
        private TextView titleView, contentView;
        private View rootView;
        private Window window;
        private ViewStub normalStub;
        private ViewStub loadingStub;

        private DialogWindow(int type) {
            dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            // Clearing these flags lets views in the custom layout take focus and use the soft
            // keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
            window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            View v = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);

            window.setBackgroundDrawableResource(R.drawable.dialog_window);
            // The inflated layout replaces the window content after show(), so it stands in place
            // of the AlertDialog's own layout.
            window.setContentView(v);

            // Any type other than 1 or 2 inflates neither stub, so the title and content views
            // stay unset.
            switch (type) {
                case 1:
                    showNormalView();
                    break;
                case 2:
                    showLoadingView();
                    break;
            }

        }

        private void showLoadingView() {
            loadingStub = (ViewStub) window.findViewById(R.id.vs_loading_dialog);
            rootView = loadingStub.inflate();
            titleView = (TextView) rootView.findViewById(R.id.dialog_title);

            // A title resource wins over a title text; with neither, the title view is hidden.
            if (titleRes != 0) {
                setTitle(titleRes);
            } else if (title != null) {
                setTitle(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            // One flag controls both back-press and touch-outside cancelling. Its default of false
            // keeps the dialog open until dismiss() is called.
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setCancelable(cancelable);
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
        }

        /**
         * This is used by the outer setCancelable once the dialog already exists, so the change
         * takes effect on the live dialog.
         */
        private void applyCancelable(boolean cacelable) {
            dialog.setCanceledOnTouchOutside(cacelable);
            dialog.setCancelable(cacelable);
        }

        private void showNormalView() {
            normalStub = (ViewStub) window.findViewById(R.id.vs_normal_dialog);
            rootView = normalStub.inflate();
            titleView = (TextView) rootView.findViewById(R.id.dialog_title);
            contentView = (TextView) rootView.findViewById(R.id.dialog_content);
            positiveButton = (Button) rootView.findViewById(R.id.dialog_yes);
            negativeButton = (Button) rootView.findViewById(R.id.dialog_no);

            if (titleRes != 0) {
                setTitle(titleRes);
            } else if (title != null) {
                setTitle(title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (messageRes != 0) {
                setContent(messageRes);
            } else if (message != null) {
                setContent(message);
            } else {
                contentView.setVisibility(View.GONE);
            }

            // A button appears only when a resource other than -1 or a text is set, and the
            // resource takes precedence over the text.
            if (positiveRes == -1 && positiveText == null) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setVisibility(View.VISIBLE);
                if (positiveRes != -1) {
                    positiveButton.setText(positiveRes);
                } else {
                    positiveButton.setText(positiveText);
                }
                positiveButton.setOnClickListener(positiveListener);
                if (supportsElevation()) {
                    positiveButton.setElevation(0);
                }
            }

            if (negativeRes == -1 && negativeText == null) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setVisibility(View.VISIBLE);
                if (negativeRes != -1) {
                    negativeButton.setText(negativeRes);
                } else {
                    negativeButton.setText(negativeText);
                }
                negativeButton.setOnClickListener(negativeListener);
                if (supportsElevation()) {
                    negativeButton.setElevation(0);
                }
            }

            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setCancelable(cancelable);

            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }

        }

        public void setTitle(int title) {
            titleView.setText(title);
            // Shown again, as a dialog first shown without a title hides the view.
            titleView.setVisibility(View.VISIBLE);
        }

        public void setTitle(CharSequence title) {
            // Unlike the resource overload, this leaves visibility unchanged, so a title that was
            // hidden at build time stays hidden.
            titleView.setText(title);
        }

        public void setContent(int content) {
            // The null check covers the loading view, which has no content view.
            if (contentView != null) {
                contentView.setText(content);
                contentView.setVisibility(View.VISIBLE);
            }
        }

        public void setContent(CharSequence content) {
            if (contentView != null) {
                contentView.setText(content);
            }
        }


    }


}
