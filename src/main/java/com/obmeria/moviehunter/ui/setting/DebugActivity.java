/*
 * Developer screen that shows build, channel and locale details and the device uuid. It lets the
 * user switch the server variant or enter a custom domain, pick the player's YouTube strategy,
 * clear the page and response caches, save or clear a timeline fingerprint, and force a crash.
 * Choices are written to BuildVariant, PlayerConfig and DebugPrefs, and the matching button labels
 * update at once, while the cache and fingerprint actions end with a relaunch toast. All views and
 * listeners are wired in onCreate, and both choice dialogs are rebuilt on every click.
 */
package com.obmeria.moviehunter.ui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.common.app.Navigator;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.util.ChannelUtils;
import com.taldatec.common.util.NetworkUtils;
import com.taldatec.network.cache.ResponseCache;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.app.BuildVariant;
import com.obmeria.moviehunter.app.DebugPrefs;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.util.CommonUtils;
import com.obmeria.moviehunter.common.util.LocaleHelper;
import com.obmeria.moviehunter.common.view.widget.TopNavigatorBar;
import com.obmeria.moviehunter.config.TimelineConfig;
import com.obmeria.moviehunter.paging.PageCache;
import com.obmeria.playerlibrary.debug.PlayerConfig;

public class DebugActivity extends BaseActivity {
    private TopNavigatorBar topBar;
    private TextView appInfoView;
    private EditText uuidInput;
    private Button environmentButton;
    private Button youtubeStrategyButton;

    /**
     * Opens this screen through the shared Navigator helper; SettingActivity calls it from its
     * debug row.
     */
    public static void start(Context context) {
        Navigator.startActivity(context, DebugActivity.class);
    }

    /**
     * Calling toString on the null string throws a NullPointerException before anything is logged.
     * That exception is the crash the crash button produces, and nothing here catches it.
     */
    private void makeCrash() {
        String s = null;
        LogUtil.logDebugTagged("Debug", "Make Crash " + s.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        topBar = (TopNavigatorBar) findView(R.id.debug_top_bar);
        topBar.setupDefault(this);

        //app info
        final DebugPrefs debugPrefs = DebugPrefs.getInstance(this);
        appInfoView = (TextView) findView(R.id.debug_app_info);
        // Seven newline-separated lines of version, revision, channel and locale values. Each is
        // read once when the screen is created and is not refreshed later.
        appInfoView.setText(
                "VersionName: " + NetworkUtils.getVersionName(this) + "\n" +
                        "VersionCode: " + NetworkUtils.getVersionCode(this) + "\n" +
                        "RevisionNumber: " + CommonUtils.getRevision(this) + "\n" +
                        "CurrentChannel: " + ChannelUtils.getCurrentChannel(this) + "\n" +
                        "OriginChannel: " + ChannelUtils.getOriginChannel(this) + "\n" +
                        "Country: " + LocaleHelper.getCountry(this) + "\n" +
                        "Language: " + LocaleHelper.getLanguageTag(this)
        );

        //uuid
        uuidInput = (EditText) findView(R.id.debug_uuid);
        uuidInput.setText(NetworkUtils.getUuid(this));

        //environment switch
        environmentButton = (Button) findView(R.id.debug_switch_environment);
        // The label starts with the current variant's name. Both environment dialogs reset it
        // after a change, so it keeps matching BuildVariant.
        environmentButton.setText(BuildVariant.getVariantName());
        environmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnvironmentDialog();
            }
        });

        //switch youtube strategy
        youtubeStrategyButton = (Button) findView(R.id.debug_youtube_strategy);
        // The label shows the active strategy and is updated by showYoutubeStrategyDialog.
        youtubeStrategyButton.setText(PlayerConfig.getStrategyName());
        youtubeStrategyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYoutubeStrategyDialog();
            }
        });

        //timeline cache
        Button timelineCacheButton = (Button) findView(R.id.debug_clear_timeline_cache);
        timelineCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A PageCache is created for the "Favorite" name only so that clear can be called
                // on it.
                new PageCache("Favorite").clear();
                Toast.makeText(v.getContext(), "Done, Please relaunch!", Toast.LENGTH_SHORT).show();
            }
        });

        //fingerprint
        final EditText fingerprintInput = (EditText) findView(R.id.debug_timeline_fingerprint_input);
        Button fingerprintOkButton = (Button) findView(R.id.debug_timeline_fingerprint_ok);
        // The field starts from the stored fingerprint, so reopening the screen shows the last
        // saved value.
        fingerprintInput.setText(debugPrefs.getTimelineFingerprint());
        fingerprintOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever text is in the field is stored, even an empty string; only the Clear
                // button stores null. notifyChanged comes after the save, so anything it triggers
                // sees the stored value.
                String s = fingerprintInput.getText().toString();
                debugPrefs.setTimelineFingerprint(s);
                TimelineConfig.getFingerprintSection().notifyChanged();
                Toast.makeText(v.getContext(), "Saved, Please relaunch!", Toast.LENGTH_SHORT).show();
            }
        });
        Button fingerprintClearButton = (Button) findView(R.id.debug_timeline_fingerprint_clear);
        fingerprintClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the field and the stored value together, then notifies the same section
                // as the save path does.
                fingerprintInput.setText(null);
                debugPrefs.setTimelineFingerprint(null);
                TimelineConfig.getFingerprintSection().notifyChanged();
                Toast.makeText(v.getContext(), "Clear, Please relaunch!", Toast.LENGTH_SHORT).show();
            }
        });

        Button networkCacheButton = (Button) findView(R.id.debug_clear_response_cache);
        networkCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the single ResponseCache instance returned by getInstance.
                ResponseCache.getInstance().clear();
                Toast.makeText(v.getContext(), "Done, Please relaunch!", Toast.LENGTH_SHORT).show();
            }
        });

        Button makeCrashButton = (Button) findView(R.id.debug_make_crash);
        makeCrashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCrash();
            }
        });
    }

    public void showEnvironmentDialog() {
        // The current variant index preselects a row. Picking index 4 hands off to the
        // custom-domain dialog without calling initVariant; any other index applies that variant
        // and refreshes the label. The dialog is dismissed in both branches.
        int n = BuildVariant.getCurrentVariant();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(BuildVariant.variantNames, n, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 4) {
                    showCustomEnvironmentDialog();
                } else {
                    BuildVariant.initVariant(DebugActivity.this, item);
                    environmentButton.setText(BuildVariant.getVariantName());
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void showCustomEnvironmentDialog() {
        // The input is prefilled with the current server domain, so OK with unchanged text
        // reapplies it. An empty field is ignored and leaves the variant as it was, and Cancel
        // closes without changes.
        final EditText input = new EditText(this);
        input.setText(BuildVariant.getServerDomain(this));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(input);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String domain = input.getText().toString();
                if (!TextUtils.isEmpty(domain)) {
                    BuildVariant.initDomain(DebugActivity.this, domain);
                    environmentButton.setText(BuildVariant.getVariantName());
                }
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        });
        builder.create().show();
    }

    public void showYoutubeStrategyDialog() {
        int selectedIndex = PlayerConfig.getStrategyIndex();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(PlayerConfig.STRATEGY_NAMES, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes both STRATEGIES and STRATEGY_NAMES, so the two arrays must keep
                // the same length and order. The current strategy index preselects its row.
                PlayerConfig.setYoutubeStrategy(PlayerConfig.STRATEGIES[which]);
                youtubeStrategyButton.setText(PlayerConfig.STRATEGY_NAMES[which]);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
