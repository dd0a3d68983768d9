/*
 * Settings screen that lists rows from SettingItemFactory in a RecyclerView, with the set of rows
 * chosen by login state. Row clicks open the profile editor, feedback, about or debug screens, or
 * confirmation dialogs that clear the cache or log out. The cache manager reports sizes back
 * through onCacheSizeChanged into the adapter. Logout and profile-modify outcomes are passed to
 * the caller through setResult extras.
 */
package com.obmeria.moviehunter.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.view.adapter.BaseItemAdapter;
import com.obmeria.moviehunter.common.view.widget.CustomDialog;
import com.obmeria.moviehunter.common.view.widget.DividerDecoration;
import com.obmeria.moviehunter.common.view.widget.TopNavigatorBar;
import com.obmeria.moviehunter.share.SocialManager;
import com.obmeria.moviehunter.ui.setting.about.AboutActivity;
import com.obmeria.moviehunter.ui.setting.feedback.FeedbackActivity;
import com.obmeria.moviehunter.ui.setting.profile.modify.ProfileModifyActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements BaseItemAdapter.OnItemClickListener, TopNavigatorBar.NavigatorListener, SettingCacheManager.CacheListener {

    private static final String TAG = SettingActivity.class.getSimpleName();
    private TopNavigatorBar topBar;
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    private SettingItemFactory itemFactory;
    private SettingCacheManager cacheManager;
    private CustomDialog clearCacheDialog;
    private CustomDialog logoutDialog;
    /**
     * Starts empty and is replaced on every loadItems call.
     */
    private List<SettingItemFactory.SettingItem> items = new ArrayList<>();

    public static void start(final Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    private void initManagers() {
        itemFactory = new SettingItemFactory(this);

        cacheManager = new SettingCacheManager(this, null);
        // The listener is registered before loadItems runs its first size query, so that result is
        // not lost; onDestroy removes it.
        cacheManager.setListener(this);
    }

    private void initRecyclerView() {
        initTopBar();
        recyclerView = (RecyclerView) findView(R.id.setting_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
    }

    private void initTopBar() {
        topBar = (TopNavigatorBar) findView(R.id.setting_top_bar);
        TopNavigatorBar.NavigatorConfig config = new TopNavigatorBar.NavigatorConfig();
        config.backVisible = true;
        config.backText = getResources().getString(R.string.setting);
        config.showRightIcon = false;
        config.listener = this;
        topBar.setupNavigator(config);
    }

    /**
     * Rebuilds the list from scratch, with a new adapter replacing the old one, so calling it
     * after logout switches to the logged-out rows. The size query comes last because from API 26
     * the listener fires inside the call, and onCacheSizeChanged needs the new adapter. On older
     * versions the reply arrives later through the stats observer.
     */
    private void loadItems() {
        boolean isLogged = SocialManager.isLoggedIn();
        items = itemFactory.createItems(isLogged);
        adapter = new SettingAdapter(this, items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        cacheManager.queryPackageSize(getPackageName());
    }

    private void showClearCacheDialog() {
        // The dialog is created once and reused. Title, message and both buttons are set again on
        // every show.
        if (clearCacheDialog == null) {
            clearCacheDialog = new CustomDialog(this, 1);
        }
        clearCacheDialog.setTitle(R.string.setting_clean);
        clearCacheDialog.setMessage(R.string.clean_dialog_content);
        clearCacheDialog.setCancelable(true);
        clearCacheDialog.setPositiveButton(R.string.clean_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
                clearCacheDialog.dismiss();
            }
        });
        clearCacheDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCacheDialog.dismiss();
            }
        });
        clearCacheDialog.show();
    }

    private void clearCache(){
        // The size is re-queried only when the whole cache directory was deleted; if any entry
        // fails, the old size stays on screen. The stat event is sent either way.
        if(cacheManager.deleteDir(this.getCacheDir())){
            cacheManager.queryPackageSize(this.getPackageName());
        }
        StatCore.onEvent("st_cache");
    }

    private void showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = new CustomDialog(this, 1);
        }
        logoutDialog.setTitle(R.string.setting_logout);
        logoutDialog.setMessage(R.string.logout_dialog_content);
        logoutDialog.setCancelable(true);
        logoutDialog.setPositiveButton(R.string.logout_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs first so that loadItems sees the logged-out state and rebuilds
                // without the edit, spacer and logout rows. The result extra tells the caller the
                // user logged out.
                SocialManager.logout();
                loadItems();

                Intent data = new Intent();
                data.putExtra("logout", true);
                setResult(RESULT_OK, data);
                StatCore.onEvent("st_lo_success");
                logoutDialog.dismiss();
            }

        });
        logoutDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }

    @Override
    public void onItemClick(View view, int position) {
        Object item = adapter.getItem(position);
        // Positions that don't map to a SettingItem are ignored.
        if (item == null || !(item instanceof SettingItemFactory.SettingItem)) {
            return;
        }

        SettingItemFactory.SettingItem settingItem = (SettingItemFactory.SettingItem) item;
        // Both feedback rows open FeedbackActivity and differ only in the number passed and the
        // stat event sent. The empty spacer type has no case, so it does nothing here.
        switch (settingItem.type) {
            case SettingItemFactory.SETTING_ITEM_EDIT:
                //setting_edit
                ProfileModifyActivity.start(this);
                break;
            case SettingItemFactory.SETTING_ITEM_FEEDBACK_BUG:
                //setting_feedback
                FeedbackActivity.start(this, 213);
                StatCore.onEvent("st_pb_enter");
                break;
            case SettingItemFactory.SETTING_ITEM_FEEDBACK_SUGGESTION:
                FeedbackActivity.start(this, 214);
                StatCore.onEvent("st_sgt_enter");
                break;
            case SettingItemFactory.SETTING_ITEM_ABOUT:
                AboutActivity.start(this);
                break;
            case SettingItemFactory.SETTING_ITEM_CACHE:
                showClearCacheDialog();
                break;
            case SettingItemFactory.SETTING_ITEM_LOGOUT:
                showLogoutDialog();
                break;
            case SettingItemFactory.SETTING_ITEM_DEBUG:
                DebugActivity.start(this);
                break;
        }
    }

    @Override
    public void onCacheSizeChanged(String cacheSize) {
        // Can be called from the size query's callback; the adapter stores the text and refreshes
        // the cache row.
        adapter.setCacheSize(cacheSize);
    }

    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onRightClicked() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results that carry data are read. A modify=true extra is passed on as this
        // activity's own OK result, so the caller learns of the edit; setResult replaces any
        // earlier result, such as the logout one.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        boolean isModify = data.getBooleanExtra("modify", false);
        if (isModify) {
            Intent intent = new Intent();
            intent.putExtra("modify", true);
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Managers come before views, and views before items, because loadItems uses itemFactory,
        // recyclerView and cacheManager.
        initManagers();
        initRecyclerView();
        loadItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the listener means a size reply that arrives after destruction is ignored,
        // since the observer checks for a null listener.
        cacheManager.setListener(null);
    }
}
