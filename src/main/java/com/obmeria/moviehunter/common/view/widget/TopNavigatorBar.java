/*
 * A top bar with a back icon and back text, a centre title, and a right icon and right text, all
 * filled from a NavigatorConfig. setupNavigator sets each part's text and visibility and wires the
 * parts it shows to this view's onClick. onClick routes back clicks and right clicks to the stored
 * NavigatorListener. setupDefault builds a config that shows a back label and finishes the given
 * activity on back. A null config hides the whole bar.
 */
package com.obmeria.moviehunter.common.view.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmeria.moviehunter.R;

public class TopNavigatorBar extends RelativeLayout implements View.OnClickListener {

    private View rootView;
    private NavigatorListener listener;

    public TopNavigatorBar(Context context) {
        super(context);
        initView(context);
    }

    public TopNavigatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopNavigatorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot set to true, inflate returns this view, so rootView is the bar itself
        // and later lookups search its inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.top_navigator_view, this, true);
    }

    @Override
    public void onClick(View v) {
        // Until a listener has been stored, clicks are ignored.
        if (listener != null) {
            switch (v.getId()) {
                // The icon and the text share one action, so either one triggers onBackClicked.
                case R.id.navigator_back_icon:
                case R.id.navigator_back_text:
                    listener.onBackClicked();
                    break;
                case R.id.navigator_right_icon:
                case R.id.navigator_right_text:
                    listener.onRightClicked();
                    break;
            }
        }
    }

    /**
     * The config leaves the title, right icon and right text empty, so setupNavigator hides them,
     * and the right click does nothing.
     */
    public void setupDefault(final Activity activity){
        NavigatorConfig config=new NavigatorConfig();
        config.backText=activity.getString(R.string.back);
        config.listener=new NavigatorListener() {
            @Override
            public void onBackClicked() {
                activity.finish();
            }

            @Override
            public void onRightClicked() {

            }
        };
        setupNavigator(config);
    }

    public void setupNavigator(NavigatorConfig config) {
        if (config != null) {
            //返回按钮
            if (config.backVisible) {
                TextView backTextView = (TextView) rootView.findViewById(R.id.navigator_back_text);
                // An empty back text hides the label while the icon stays clickable, so a default
                // config shows only the icon.
                if (!TextUtils.isEmpty(config.backText)) {
                    backTextView.setText(config.backText);
                    backTextView.setVisibility(VISIBLE);
                    backTextView.setOnClickListener(this);
                } else {
                    backTextView.setVisibility(GONE);
                }
                rootView.findViewById(R.id.navigator_back_icon).setOnClickListener(this);
            } else {
                rootView.findViewById(R.id.navigator_back_text).setVisibility(GONE);
                rootView.findViewById(R.id.navigator_back_icon).setVisibility(GONE);
            }

            TextView titleView = (TextView) rootView.findViewById(R.id.navigator_mid_title);
            if (!TextUtils.isEmpty(config.title)) {
                titleView.setVisibility(VISIBLE);
                titleView.setText(config.title);
            } else {
                titleView.setVisibility(GONE);
            }

            ImageView rightIconView = (ImageView) rootView.findViewById(R.id.navigator_right_icon);
            // Both the flag and a resource above 0 are required. The default of -1 keeps the icon
            // hidden even when showRightIcon is true.
            if (config.showRightIcon && config.rightIconRes > 0) {
                rightIconView.setImageResource(config.rightIconRes);
                rightIconView.setOnClickListener(this);
                rightIconView.setVisibility(VISIBLE);
            } else {
                rightIconView.setVisibility(GONE);
            }

            TextView rightTextView = (TextView) rootView.findViewById(R.id.navigator_right_text);
            // Only a non-empty right text is shown and made clickable, and the default "" hides
            // it.
            if (!TextUtils.isEmpty(config.rightText)) {
                rightTextView.setText(config.rightText);
                rightTextView.setOnClickListener(this);
                rightTextView.setVisibility(VISIBLE);
            } else {
                rightTextView.setVisibility(GONE);
            }

            // A null listener keeps the previous one, so a second setupNavigator call without a
            // listener leaves clicks routed as before.
            if (config.listener != null) {
                listener = config.listener;
            }
        } else {
            // With no config, the whole bar is hidden, and the listener and views keep their
            // earlier state.
            this.setVisibility(GONE);
        }
    }

    /**
     * The defaults are: back visible with no back text, no title, no right icon or right text, and
     * no listener.
     */
    public static class NavigatorConfig {
        public CharSequence title;
        public boolean backVisible = true;
        public boolean showRightIcon = false;
        public CharSequence backText = "";
        public int rightIconRes = -1;
        public CharSequence rightText = "";
        public NavigatorListener listener;
    }


    public interface NavigatorListener {
        void onBackClicked();

        void onRightClicked();
    }


}
