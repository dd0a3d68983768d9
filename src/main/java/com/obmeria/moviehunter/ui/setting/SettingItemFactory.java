/*
 * Builds the ordered list of setting rows for the signed-in or signed-out state. Each row's type
 * comes from an id array, its title from a string array and its icon from a typed-array resource,
 * paired by index, and every row gets the right-arrow drawable.
 */
package com.obmeria.moviehunter.ui.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.obmeria.moviehunter.R;

import java.util.ArrayList;
import java.util.List;

public class SettingItemFactory {
    private static final String TAG = SettingItemFactory.class.getSimpleName();

    private Context context;

    /**
     * Row type ids. SettingActivity switches on them, and SettingAdapter uses CACHE to find the
     * size row and EMPTY to build the spacer.
     */
    public static final int SETTING_ITEM_EDIT = 1;
    public static final int SETTING_ITEM_FEEDBACK_BUG = 2;
    public static final int SETTING_ITEM_FEEDBACK_SUGGESTION = 3;
    public static final int SETTING_ITEM_ABOUT = 4;
    public static final int SETTING_ITEM_CACHE = 5;
    public static final int SETTING_ITEM_EMPTY = 6;
    public static final int SETTING_ITEM_LOGOUT = 7;
    public static final int SETTING_ITEM_DEBUG = 1000;

    public SettingItemFactory(Context context) {
        this.context = context;
    }

    /**
     * Seven rows, with the spacer placed before logout. This order is the on-screen order and must
     * match the login title and icon arrays.
     */
    private int[] loginItemIds() {
        return new int[] { SETTING_ITEM_EDIT, SETTING_ITEM_FEEDBACK_BUG,SETTING_ITEM_FEEDBACK_SUGGESTION, SETTING_ITEM_ABOUT,
                SETTING_ITEM_CACHE, SETTING_ITEM_EMPTY, SETTING_ITEM_LOGOUT };
    }

    /**
     * Four rows without edit, spacer or logout, matched by index with the unlogin arrays.
     */
    private int[] logoutItemIds() {
        return new int[] {  SETTING_ITEM_FEEDBACK_BUG,SETTING_ITEM_FEEDBACK_SUGGESTION, SETTING_ITEM_ABOUT, SETTING_ITEM_CACHE };
    }

    public List<SettingItem> createItems(boolean isLogined) {
        int[] itemIds;
        String[] titleList;
        TypedArray iconList;

        List<SettingItem> items = new ArrayList<SettingItem>();
        if (isLogined) {
            itemIds = loginItemIds();
            titleList = context.getResources().getStringArray(R.array.settings_login_title_list);
            iconList = context.getResources().obtainTypedArray(R.array.settings_login_icon_list);
        } else {
            itemIds = logoutItemIds();
            titleList = context.getResources().getStringArray(R.array.settings_unlogin_title_list);
            iconList = context.getResources().obtainTypedArray(R.array.settings_unlogin_icon_list);
        }
        // Index i reads the same slot of all three arrays, so each resource array needs at least
        // as many entries as itemIds. For example, when logged in, i = 4 pairs SETTING_ITEM_CACHE
        // with the fifth title and icon.
        for (int i = 0; i < itemIds.length; i++) {
            SettingItem item = new SettingItem();
            item.type = itemIds[i];
            item.title = titleList[i];
            item.icon = iconList.getDrawable(i);
            item.rightIcon = context.getResources().getDrawable(R.drawable.arrow_right);
            items.add(item);
        }
        // The TypedArray is recycled once read. The debug row added afterwards takes no icon from
        // it, so its icon stays null.
        iconList.recycle();
        // The debug screen's row ends the list in both states.
        SettingItem debug = new SettingItem();
        debug.type = SETTING_ITEM_DEBUG;
        debug.title = context.getString(R.string.setting_debug);
        debug.rightIcon = context.getResources().getDrawable(R.drawable.arrow_right);
        items.add(debug);
        return items;
    }

    /**
     * Setting Item
     */
    public class SettingItem {
        public int type;
        public Drawable icon;
        public String title;
        public Drawable rightIcon;
        /**
         * Set by the adapter for the cache row; other rows leave it null and show the arrow
         * instead.
         */
        public String rightText;
    }
}
