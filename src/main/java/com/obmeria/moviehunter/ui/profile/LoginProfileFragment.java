/*
 * Shows the signed-in user's profile screen: a collapsing header with avatar and nickname over two
 * tab lists in a ViewPager. setupViews wires the views, then ensureLazyInit fetches the profile.
 * responseCallback binds only a fresh successful reply, which fills the header, saves name and
 * avatar to UserInfoPrefs and labels the tabs. AppBarLayout offsets reach onOffsetChanged, which
 * fades a compact header in or out, while expandTab and the pager keep each other in step. Returns
 * from the settings or edit screens arrive in onActivityResult, which either reports logout to the
 * listener or reloads name and avatar from UserInfoPrefs.
 */
package com.obmeria.moviehunter.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.util.MainHandler;
import com.taldatec.common.network.UrlUtils;
import com.taldatec.requester.Requester;
import com.taldatec.requester.RequesterFactory;
import com.taldatec.requester.Response;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.base.BaseFragment;
import com.obmeria.moviehunter.common.config.LogHeaders;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.common.image.CustomDraweeView;
import com.obmeria.moviehunter.ui.profile.adapter.ProfileTabAdapter;
import com.obmeria.moviehunter.ui.profile.model.ProfileInfo;
import com.obmeria.moviehunter.ui.profile.model.ProfileTab;
import com.obmeria.moviehunter.ui.setting.SettingActivity;
import com.obmeria.moviehunter.ui.setting.profile.modify.ProfileModifyActivity;
import com.obmeria.moviehunter.user.UserInfoPrefs;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 登录我的视频
 */
public class LoginProfileFragment extends BaseFragment
        implements AppBarLayout.OnOffsetChangedListener, TabLayout.OnTabSelectedListener, View.OnClickListener {

    private static final String TAG = LoginProfileFragment.class.getSimpleName();

    private CollapsingToolbarLayout collapsingToolbar;

    private CustomDraweeView headPortrait;

    private TextView nicknameView;

    /**
     * True while the compact header is shown. It starts false to match the hidden, intercepting
     * header set up in setupViews.
     */
    private boolean headerExpanded = false;

    /**
     * Compact header over the collapsed bar. fadeView changes only its alpha, so it stays laid out
     * and clickable, which is why its touch interception is switched together with the fade.
     */
    private ProfileCollapseHeaderLayout collapseHeader;

    private CustomDraweeView headPortraitSmall;

    /**
     * Tabs in the large header, built by hand in setupViews with custom views; collapseTab instead
     * takes its tabs from the pager's adapter.
     */
    private TabLayout expandTab;

    private TabLayout collapseTab;

    private ViewPager viewPager;

    /**
     * Also registered as a page change listener on viewPager; it receives the tab list only once a
     * profile arrives.
     */
    private ProfileTabAdapter pagerAdapter;

    /**
     * Set in onCreate, which runs before onCreateView, so setupViews can hand it to
     * ProfileTabAdapter.
     */
    private BaseActivity hostActivity;

    /**
     * Acts only when the percentage crosses 0.65, because headerExpanded turns repeated callbacks
     * on the same side into no-ops; otherwise every scroll step would restart the fade. Example:
     * 0.7 after 0.5 fades in once, and a following 0.8 does nothing.
     */
    private void updateHeaderAlpha(float percentage) {
        if (percentage >= 0.65f) {
            if (!headerExpanded) {
                headerExpanded = true;
                // Once the header is visible its children, such as the small avatar, must get
                // touches; while hidden the layout swallows them so the transparent view cannot be
                // tapped.
                collapseHeader.setIntercept(false);
                fadeView(collapseHeader, 200, View.VISIBLE);
            }
        } else {
            if (headerExpanded) {
                headerExpanded = false;
                collapseHeader.setIntercept(true);
                fadeView(collapseHeader, 200, View.GONE);
            }
        }
    }

    /**
     * Needs a custom view holding count, tab_name and arrow_up, as every tab built in setupViews
     * has. Colors the count and name with the given resource and applies the given visibility to
     * the arrow.
     */
    private void updateTabStyle(TabLayout.Tab tab, int colorRes, int visible) {
        TextView tabCount = (TextView) tab.getCustomView().findViewById(R.id.count);
        tabCount.setTextColor(getResources().getColor(colorRes));
        TextView tabName = (TextView) tab.getCustomView().findViewById(R.id.tab_name);
        tabName.setTextColor(getResources().getColor(colorRes));
        View arrow = tab.getCustomView().findViewById(R.id.arrow_up);
        arrow.setVisibility(visible);
    }

    /**
     * visible only picks the direction: VISIBLE fades 0 to 1, any other value fades 1 to 0, and
     * the view's visibility is never changed. setFillAfter keeps the end alpha, so a duration of 0
     * applies it at once.
     */
    private void fadeView(View target, long duration, int visible) {
        AlphaAnimation alphaAnimation;
        if (visible == View.VISIBLE) {
            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        } else {
            alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        }
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        target.startAnimation(alphaAnimation);
    }

    /**
     * A null data field leaves the screen as it was. The saved name and avatar are what
     * onActivityResult reads back after an edit.
     */
    private void bindProfile(Response response) {
        ProfileInfo data = (ProfileInfo) response.data;
        if (data != null) {
            LogUtil.logDebugTagged(TAG, "nickname=" + data.nickname + " headPortrait=" + data.headPortrait);
            nicknameView.setText(data.nickname);
            headPortrait.setImageURI(data.headPortrait);
            headPortraitSmall.setImageURI(data.headPortrait);
            // 保存登录的用户名和头像
            UserInfoPrefs.getInstance(activity).setUserName(data.nickname);
            UserInfoPrefs.getInstance(activity).setUserAvatar(data.headPortrait);
            bindTabs(data);
        }
    }

    /**
     * Null or empty tabs leave the pager without an adapter. Assumes there are no more entries
     * than expandTab has tabs, which setupViews sets to two.
     */
    private void bindTabs(ProfileInfo data) {
        List<ProfileTab> tabs = data.tabs;
        if (tabs != null && tabs.size() > 0) {
            // The adapter is attached only here, so the pager stays empty until the first profile
            // that has tabs.
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.setTabs(tabs);
            pagerAdapter.setCurrentPage(0);
            int size = tabs.size();
            TabLayout.Tab tab;
            // Writes each entry's count and name into the custom view of the tab at the same
            // index.
            for (int index = 0; index < size; index++) {
                tab = expandTab.getTabAt(index);
                ((TextView) (tab.getCustomView().findViewById(R.id.count))).setText(String.valueOf(tabs.get(index).getCount()));
                ((TextView) (tab.getCustomView().findViewById(R.id.tab_name))).setText(tabs.get(index).getName());
            }
            // The page listener moves expandTab only when the pager moves, so the pager is brought
            // back to the tab already selected. Example: tab 1 selected and pager at 0 gives
            // setCurrentItem(1).
            if (viewPager.getCurrentItem() != expandTab.getSelectedTabPosition()) {
                viewPager.setCurrentItem(expandTab.getSelectedTabPosition());
            }
        }
    }

    /**
     * Inflated without a parent; divided false hides the divider, which setupViews does for the
     * second of the two tabs.
     */
    private View createTabView(boolean divided) {
        View view = LayoutInflater.from(activity).inflate(R.layout.profile_expand_tabview, null);
        if (!divided) {
            view.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Example: a range of 400 and an offset of -300 give 0.75, which shows the compact header,
        // while -200 gives 0.5, which hides it. A zero range at offset 0 makes the float division
        // yield NaN, which falls into the hiding branch.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        LogUtil.logDebugTagged(TAG, "onOffsetChanged maxScroll=" + maxScroll + " verticalOffset" + Math.abs(verticalOffset) + " percentage=" + percentage);
        updateHeaderAlpha(percentage);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The pager and expandTab drive each other. This moves the pager, and the page listener
        // added in setupViews moves expandTab.
        viewPager.setCurrentItem(tab.getPosition());
        updateTabStyle(tab, R.color.profile_tab_selected, View.VISIBLE);
    }

    private ProfileStateListener loginStateListener;

    public void setLoginStateListener(ProfileStateListener listener) {
        loginStateListener = listener;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Greys the count and name and hides the arrow, undoing what onTabSelected applied.
        updateTabStyle(tab, R.color.profile_tab_unselected, View.INVISIBLE);
    }

    /**
     * Selecting the current tab again changes nothing.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Only logs the refresh flag and records the entry event; loading is started from onCreateView
     * and onResume.
     */
    @Override
    public void onLazyInit() {
        super.onLazyInit();
        LogUtil.logDebugTagged(TAG, "onPageInto=isRefreshProfile=" + RefreshState.isRefreshProfile());
        StatCore.onEvent("pf_login_enter");
    }

    /**
     * The data comes from the request in ensureLazyInit instead.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void setupViews() {
        AppBarLayout appBarLayout = (AppBarLayout) findView(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(this);
        Toolbar toolbar = (Toolbar) findView(R.id.profile_toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The host must be an AppCompatActivity for the cast above. Both titles are cleared so no
        // text is drawn over the header.
        toolbar.setTitle(null);
        collapsingToolbar = (CollapsingToolbarLayout) findView(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(null);
        ImageView setting = (ImageView) findView(R.id.setting);
        setting.setOnClickListener(this);

        headPortrait = (CustomDraweeView) findView(R.id.head_portrait);
        headPortrait.setOnClickListener(this);

        nicknameView = (TextView) findView(R.id.nickname);
        nicknameView.setOnClickListener(this);

        expandTab = (TabLayout) findView(R.id.profile_expand_tab);

        collapseHeader = (ProfileCollapseHeaderLayout) findView(R.id.profile_collapse_header);
        // Children get no touches while hidden; the zero-duration fade below leaves the header
        // transparent from the start.
        collapseHeader.setIntercept(true);
        // 初始化动画
        fadeView(collapseHeader, 0, View.GONE);
        headPortraitSmall = (CustomDraweeView) findView(R.id.head_portrait_small);
        headPortraitSmall.setOnClickListener(this);

        collapseTab = (TabLayout) findView(R.id.profile_collapse_tab);
        viewPager = (ViewPager) findView(R.id.profile_view_pager);
        // The adapter follows page changes itself, and collapseTab builds its tabs from the
        // pager's adapter.
        pagerAdapter = new ProfileTabAdapter(hostActivity, viewPager);
        viewPager.addOnPageChangeListener(pagerAdapter);
        collapseTab.setupWithViewPager(viewPager);

        // Pager swipes move expandTab's selection; the opposite direction runs through
        // onTabSelected.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(expandTab));

        // Registered before the tabs are added: adding the first tab selects it, which reaches
        // onTabSelected and gives tab 0 the selected style.
        expandTab.setOnTabSelectedListener(this);

        // Exactly two tabs; only the first keeps its divider.
        for (int i = 0; i < 2; i++) {
            TabLayout.Tab tab = expandTab.newTab();
            if (i == 1) {
                tab.setCustomView(createTabView(false));
            } else {
                tab.setCustomView(createTabView(true));
            }
            expandTab.addTab(tab);
        }
    }

    @Override
    protected void ensureLazyInit() {
        // Runs from onCreateView and, after a delay, from onResume. Cached replies are both used
        // and saved, but responseCallback binds only network replies. The requester is created
        // with getPendingTasks.
        startLoading();
        Requester requester = RequesterFactory.create(getPendingTasks());
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        LogHeaders.addLogParams(activity, headers);
        LogHeaders.addReferer(headers);
        Requester.RequestOptions requestOptions = new Requester.RequestOptions();
        requestOptions.cacheEnabled = true;
        requestOptions.saveCache = true;
        requester.setOptions(requestOptions);
        String url = UrlUtils.buildUrlWithParams(ServerConfig.defaultApiBaseUrl, "/Video/GetProfile");
        LogUtil.logDebugTagged(TAG, "url:" + url);
        requester.executeGet(url, headers, ProfileInfo.createParser(), responseCallback);
        // The history entry is categorised by the profile URL.
        getHistoryLabel().setCategory(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both launched activities use request code 0 and it is not checked; the outcome is read
        // from the "logout" and "modify" extras alone, and both may be set.
        if (resultCode == Activity.RESULT_OK && data != null) {
            boolean logoutProfile = data.getBooleanExtra("logout", false);
            if (logoutProfile && loginStateListener != null) {
                // ProfileFragment handles this by replacing this fragment with LogoutFragment.
                loginStateListener.onLogout();
            }
            boolean modifyProfile = data.getBooleanExtra("modify", false);
            if (modifyProfile) {
                // Name and avatar are reloaded from UserInfoPrefs rather than by fetching the
                // profile again.
                nicknameView.setText(UserInfoPrefs.getInstance(activity).getUserName());
                headPortrait.setImageURI(UserInfoPrefs.getInstance(activity).getUserAvatar());
                headPortraitSmall.setImageURI(UserInfoPrefs.getInstance(activity).getUserAvatar());
            }

        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.setting:
                intent = new Intent();
                intent.setClass(getContext(), SettingActivity.class);
                startActivityForResult(intent, 0);
                StatCore.onEvent("st_click");
                break;
            case R.id.head_portrait:
            // The large avatar, the small avatar and the nickname all open the edit screen; its
            // result returns through onActivityResult.
            case R.id.head_portrait_small:
            case R.id.nickname:
                intent = new Intent();
                intent.setClass(getContext(), ProfileModifyActivity.class);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_profile_login, container, false);
        setupViews();
        ensureLazyInit();
        // Views are set up and the profile requested at once, so a pending refresh request is
        // cleared as already met.
        RefreshState.setRefreshProfile(false);
        return rootView;
    }

    private final Requester.Callback responseCallback = new Requester.Callback() {
        @Override
        public void onResult(Response response) {
            boolean isSuccess = response.success;
            LogUtil.logDebugTagged(TAG, "response isSuccess:" + isSuccess + " retCode:" + response.retCode + " msg:" + response.retMsg +
                    " isCache=" + response.fromCache);
            LogUtil.logDebugTagged(TAG, "response result:" + response.rawBody);
            // A failed or cached reply binds nothing and calls setPageBusy(false); only a
            // successful network reply fills the views.
            if (!isSuccess || response.fromCache) {
                setPageBusy(false);
            } else {
                if (!response.fromCache) {
                    bindProfile(response);
                }
                setPageBusy(true);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.destroyDrawingCache();
        }
        // ProfileFragment sets the listener again before each commit of this fragment.
        if (loginStateListener != null) {
            loginStateListener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logDebugTagged(TAG, "onResume=isRefreshProfile=" + RefreshState.isRefreshProfile());
        // The reload runs 500 ms later on the main handler; clearing the flag at once stops later
        // resumes from queuing more reloads.
        if (RefreshState.isRefreshProfile()) {
            MainHandler.get().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ensureLazyInit();
                }
            }, 500);
            RefreshState.setRefreshProfile(false);
        }
    }

}
