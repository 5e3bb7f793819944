/*
 * Shows the import options: one button asks the system to let the user pick a folder through the
 * storage access framework, another opens more information about importing, and a row of app tiles
 * opens other apps or their store pages. The folder request is started through the hosting
 * SettingsActivity, which gets the chosen folder back under Utils.REQUEST_SAF_DIR.
 */
package com.zenreno.export;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenreno.dialog.SettingsInfoImport;
import com.zenreno.nav.SettingsActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

public class SettingsImportDialog extends Dialog {

    /**
     * The Context passed in at construction; the folder picker requires it to be a
     * SettingsActivity.
     */
    private Context context;

    public SettingsImportDialog(Context _context) {
        super(_context, R.style.BottomPager);
        this.context = _context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_import_dialog);
        getWindow().setWindowAnimations(R.style.DialogAnimationFadeIn);

        initToolbar();

        // The folder picker is the only step here that starts the import; its result is handled by
        // the activity, not by this dialog.
        findViewById(R.id.import_saf).setOnClickListener(v -> safForDirPermission());
        findViewById(R.id.import_more).setOnClickListener(v -> new SettingsInfoImport(context).show());

        clickApps();
    }

    private void initToolbar() {
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(context.getString(R.string.vivi_112));

        ImageView toolbar_close = findViewById(R.id.toolbar_close);
        toolbar_close.setImageResource(R.drawable.ic_action_back);
        toolbar_close.setOnClickListener(v -> dismiss());
    }

    private void safForDirPermission() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The cast throws ClassCastException unless the dialog was built with a SettingsActivity,
        // since the result has to come back to that activity.
        Utils.callActivityForResult((SettingsActivity) context, intent, Utils.REQUEST_SAF_DIR, R.anim.n_fade_in);
    }

    private void clickApps() {
        // Each tile opens the named app, or its store page when it has no launch intent.
        View app_pop = findViewById(R.id.app_pop);
        app_pop.setOnClickListener(view -> clickPop(view, "com.enex.popdiary"));

        View app_really = findViewById(R.id.app_memo);
        app_really.setOnClickListener(view -> clickIcon(view, "com.enex4.popmemo"));

        View app_deco = findViewById(R.id.app_deco);
        app_deco.setOnClickListener(view -> clickIcon(view, "com.enex5.decodiary"));

        View app_vivi = findViewById(R.id.app_vivi);
        app_vivi.setOnClickListener(view -> clickIcon(view, "com.enex7.vivibook"));
    }

    private void clickPop(View view, String packageName) {
        Utils.playAnimateButton(view);

        // A fixed package is tried first; only when it has no launch intent is the package passed
        // in used.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.enex2.popdiary");
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            launchApp(packageName);
        }
    }

    private void clickIcon(View view, String packageName) {
        Utils.playAnimateButton(view);
        launchApp(packageName);
    }

    private void launchApp(String packageName) {
        // A null launch intent means no launchable activity for that package, so the store page is
        // shown.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            goToPlayStore(packageName);
        }
    }

    private void goToPlayStore(String appPackageName) {
        try {
            // The market scheme is tried first; if no activity handles it, the same page is opened
            // as a web address.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void clickOneApps() {
        View app_pop = findViewById(R.id.app_pop);
        app_pop.setOnClickListener(view -> clickIconOne(view, "com.enex2.popdiary", "https://onesto.re/0000764201"));

        View app_really = findViewById(R.id.app_memo);
        app_really.setOnClickListener(view -> clickIconOne(view, "com.enex4.popmemo", "https://onesto.re/0000757196"));

        View app_deco = findViewById(R.id.app_deco);
        app_deco.setOnClickListener(view -> clickIconOne(view, "com.enex5.decodiary", "https://onesto.re/0000757191"));

        View app_vivi = findViewById(R.id.app_vivi);
        app_vivi.setOnClickListener(view -> clickIconOne(view, "com.enex7.vivibook", "https://onesto.re/0000769532"));
    }

    private void clickIconOne(View view, String packageName, String onestoreUrl) {
        Utils.playAnimateButton(view);

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            goToOneStore(onestoreUrl);
        }
    }

    private void goToOneStore(String domain) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(domain)));
        } catch (Exception e) {
        }
    }
}
