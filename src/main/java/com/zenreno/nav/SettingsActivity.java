/*
 * Settings screen that ties each SettingsLayout row to a stored preference in Utils.pref. onCreate
 * fills the rows from the saved values, then attaches listeners so that later switch changes and
 * dialog results are written back. Taps go through the public settingsItemClick. It either flips a
 * switch, opens a dialog, or starts another activity whose result comes back in onActivityResult,
 * and a permission grant replays the tap that asked for it. Values captured at start in the old*
 * fields are compared with the stored ones in nfinish. That comparison decides whether to restart
 * the app, refresh the main activity, or return change flags. Background tasks fetch holiday
 * calendars through the Google Calendar API and copy picked font files.
 */
package com.zenreno.nav;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.zenreno.dialog.CustomDialog;
import com.zenreno.dialog.DialogLimitedStorage;
import com.zenreno.dialog.FontScaleDialog;
import com.zenreno.dialog.FontSizeDialog;
import com.zenreno.dialog.ImageQualityDialog;
import com.zenreno.dialog.InfoAppsDialog;
import com.zenreno.dialog.RadioDialog;
import com.zenreno.dialog.SettingsHolidayDialog;
import com.zenreno.dialog.SettingsUserFontDialog;
import com.zenreno.dialog.TextColorDialog;
import com.zenreno.export.ImportSummaryDialog;
import com.zenreno.export.SettingsExportDialog;
import com.zenreno.export.SettingsImportDialog;
import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.inapp.BillingActivity;
import com.zenreno.lib.SwitchButton;
import com.zenreno.lib.textspan.CenteredImageSpan;
import com.zenreno.lib.textspan.TextTagSpan;
import com.zenreno.sync.GoogleDriveUtils;
import com.zenreno.sync.NetworkUtils;
import com.zenreno.sync.RestoreCleanGDrive;
import com.zenreno.sync.RestoreDbDialog;
import com.zenreno.sync.RestoreStorage;
import com.zenreno.sync.RestoreSyncGDrive;
import com.zenreno.sync.SyncActivity;
import com.zenreno.tagndiary.LoginActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.PermissionUtils;
import com.zenreno.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Builds on SyncActivity, from which it inherits members used here but not declared, such as
 * mAccountName, mService, mSnackbar, launchGooglePicker, ShowSnackBarPlayService and DeleteFile.
 */
public class SettingsActivity extends SyncActivity {

	private FrameLayout buy_point;
	private ImageView img_url_color;
	private CheckBox check_url_underline,check_url_bold;
	
	/**
	 * Rows whose checked state or summary mirrors a preference; most are toggled from
	 * settingsItemClick and persisted by the switch listener installed in setSwitchListener.
	 */
	private SettingsLayout sync_account,sync_useData,sync_date,storage_video,
	storage_audio,storage_file,note_font,image_round,note_rich,note_file,
	note_ask,note_delete,start_week,bgm_auto;
	
	private SettingsLayout login_pw,login_fp,login_once,login_photo;
	private SettingsLayout date_format,date_holiday,user_font,font_scale;
	private SettingsLayout gallery_image,gallery_camera,image_quality,youtube_data;
	
	/**
	 * isPurchases is set when the billing activity returns RESULT_OK, and isImportSuccessful when
	 * the import summary dialog reports success; nfinish reads both when leaving the screen.
	 */
	private boolean isPurchases,isImportSuccessful;

	// request codes
	private static final int REQUEST_ACCOUNT_PICKER_CAL = 1000;
	/**
	 * Request codes for activities started here. The sync account picker, Drive restore and info
	 * screens use the literal codes 21, 25 and 101, which must stay distinct from these.
	 */
	private static final int REQUEST_AUTHORIZATION = 1001;
	private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
	private static final int REQUEST_INIT_PASSWORD = 1003;
	private static final int REQUEST_INIT_FINGERPRINT = 1004;
	private static final int REQUEST_SAF_SCOPED_STORAGE = 1006;
	// files not referenced by the database (clean storage)
	private ArrayList<String> imageFiles = new ArrayList<>();
	/**
	 * Filled by cleanStoragePhoto with the names of files on disk that the database does not
	 * reference; cleanFilesClickListener deletes exactly these names, so the lists must not change
	 * between building the dialog and confirming it.
	 */
	private ArrayList<String> audioFiles = new ArrayList<>();
	private ArrayList<String> videoFiles = new ArrayList<>();
	private ArrayList<String> attachFiles = new ArrayList<>();

	/**
	 * Baselines captured in defaultData. Their initial values equal the preference defaults used
	 * in nfinish, so a key that was never written compares as unchanged.
	 */
	private String oldAccountName = null;
	private int oldDateFormat = 4;
	private String oldUserFont = "Default";
	private int oldFontSize = 16;
	private float oldFontScale = 1;
	/**
	 * URL style string has three fields split by U+2015: a colour, an underline flag and a bold
	 * flag, where 1 means on. setUrlSummary parses it, and the URL clicks rebuild it one field at
	 * a time.
	 */
	private String oldUrlStyle = "#FF807A" + "\u2015" + "1" + "\u2015" + "1";

	// Google Calendar 달력
	private static final String[] SCOPES = { CalendarScopes.CALENDAR_READONLY };
	/**
	 * Created in googleCalendar; refreshResults and the REQUEST_ACCOUNT_PICKER_CAL result use it,
	 * and that picker is only launched after googleCalendar has built it.
	 */
	private GoogleAccountCredential mCredential;

	/**
	 * Shared between cleanStoragePhoto and the two click listeners below, which dismiss whichever
	 * dialog was built last.
	 */
	private CustomDialog mCustomDialog;
	private RadioDialog mRadioDialog;
	private SettingsUserFontDialog userFontDialog;
	private SettingsHolidayDialog holidayDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews must run first because every later step uses the view fields. Switch listeners
		// are attached only after defaultData, so seeding the switches from preferences cannot
		// trigger the save and dialog logic.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);

		findViews();
		initToolbar();
		initBuyPoint();
		initVersion();

		defaultData();
		setupSwitchButton();
		setDisableItems();
		backPressedCallback();
	}

	/**
	 * Looks up every row and control once; the rest of the class assumes these fields are
	 * non-null, so each id must exist in settings_activity.
	 */
	private void findViews() {
		// Initialize UI views
		buy_point = findViewById(R.id.buy_point_layout);
		// ================= Sync data ========================
		sync_account = findViewById(R.id.sync_account);
		sync_useData = findViewById(R.id.sync_usedata);
		sync_date = findViewById(R.id.sync_date);
		storage_video = findViewById(R.id.storage_video);
		storage_audio = findViewById(R.id.storage_audio);
		storage_file = findViewById(R.id.storage_file);
		// ================= Diary ========================
		user_font = findViewById(R.id.user_font);
		font_scale = findViewById(R.id.font_scale);
		note_font = findViewById(R.id.note_font);
		image_round = findViewById(R.id.image_round);
		note_rich = findViewById(R.id.note_rich);
		note_file = findViewById(R.id.note_file);
		// URL Style
		img_url_color = findViewById(R.id.img_url_color);
		check_url_underline = findViewById(R.id.check_url_underline);
		check_url_bold = findViewById(R.id.check_url_bold);
		// ================= Tool ========================
		note_ask = findViewById(R.id.note_ask);
		note_delete = findViewById(R.id.note_delete);
		// ================= Lock screen ========================
		login_pw = findViewById(R.id.login_pw);
		login_fp = findViewById(R.id.login_fp);
		login_once = findViewById(R.id.login_once);
		login_photo = findViewById(R.id.login_photo);
		// ================= Calendar ========================
		date_format = findViewById(R.id.date_format);
		date_holiday = findViewById(R.id.date_holiday);
		// ================= Attach ========================
		gallery_image = findViewById(R.id.gallery_image);
		gallery_camera = findViewById(R.id.gallery_camera);
		image_quality = findViewById(R.id.image_quality);
		youtube_data = findViewById(R.id.youtube_data);
		// ================= Memo option ========================
		start_week = findViewById(R.id.start_week);
		bgm_auto = findViewById(R.id.bgm_auto);
	}

	private void initToolbar() {
		TextView title = findViewById(R.id.toolbar_title);
		title.setText(getString(R.string.title_11));

		ImageView close = findViewById(R.id.toolbar_close);
		close.setImageResource(R.drawable.ic_action_back);
		close.setColorFilter(ContextCompat.getColor(this, R.color.deco_title),PorterDuff.Mode.SRC_IN);
		// Toolbar close goes through nfinish, like the back key, so leaving by either route
		// produces the same restart, refresh or result logic.
		close.setOnClickListener(v -> nfinish());

		ImageView menu = findViewById(R.id.toolbar_menu);
		menu.setImageResource(R.drawable.ic_action_shop);
		menu.setColorFilter(ContextCompat.getColor(this, R.color.deco_title),PorterDuff.Mode.SRC_IN);
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(v -> new InfoAppsDialog(this).show());

		// Reads the existing RelativeLayout params and writes them back with a new right margin;
		// the cast requires the menu icon's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.getLayoutParams();
		params.rightMargin = this.getResources().getDimensionPixelSize(R.dimen.dimen_10);
		menu.setLayoutParams(params);
	}

	private void initBuyPoint() {
		// Premium users get no purchase row or divider. For others the row opens BillingActivity
		// under RESULT_BILLING, whose OK result sets isPurchases so nfinish refreshes the main
		// activity.
		if(Utils.isPremium()) {
			buy_point.setVisibility(View.GONE);
			findViewById(R.id.settings_divider).setVisibility(View.GONE);
		} else {
			buy_point.setOnClickListener(v ->
					Utils.callActivityForResult(this,new Intent(this, BillingActivity.class),Utils.RESULT_BILLING,R.anim.n_fade_in));
		}
	}

	private void initVersion() {
		TextView version = findViewById(R.id.pop_version);
		// getVersionName returns an empty string if the package lookup fails, leaving only the
		// label.
		version.setText(getString(R.string.setting_13) + getVersionName());
	}

	private void defaultData() {
		// ================= Sync data ========================
		if(PermissionUtils.hasPermission(this,Manifest.permission.GET_ACCOUNTS)) {
			mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);
			if(!TextUtils.isEmpty(mAccountName)) {
				sync_account.setSummary(mAccountName);
				oldAccountName = mAccountName;
			}
		} else {
			sync_account.setSummary(getString(R.string.setting_34));
		}

		initSwitchData("SYNC_USE_DATA",false,sync_useData);
		settingsSyncDate();

		initSwitchData("STORAGE_VIDEO", false, storage_video);
		initSwitchData("STORAGE_AUDIO", false, storage_audio);
		initSwitchData("STORAGE_FILE", false, storage_file);
		// Positions passed to getStorageSummary are 1 for video, 2 for audio and 3 for files. The
		// size tag is added only when the limit switch is on, so unchecked rows keep their plain
		// title.
		if(Utils.pref.getBoolean("STORAGE_VIDEO",false)) storage_video.setTitle(getStorageSummary(1,true));
		if(Utils.pref.getBoolean("STORAGE_AUDIO",false)) storage_audio.setTitle(getStorageSummary(2,true));
		if(Utils.pref.getBoolean("STORAGE_FILE",false)) storage_file.setTitle(getStorageSummary(3,true));

		// ================= Diary ========================
		initSwitchData("image_round", true, image_round);
		initSwitchData("note_rich", true, note_rich);
		initSwitchData("note_file",false, note_file);

		// Summaries for font, scale and size are written only when the key exists; otherwise the
		// layout's default summary stays and the old* baseline keeps its preset default.
		if(Utils.pref.contains("appFont")) {
			oldUserFont = Utils.pref.getString("appFont","Default");
			user_font.setSummary(getNoteUserFontSummary(oldUserFont));
		}

		if(Utils.pref.contains("fontScale")) {
			oldFontScale = Utils.pref.getFloat("fontScale",1f);
			font_scale.setSummary(getNoteFontScaleSummary(oldFontScale));
		}

		if(Utils.pref.contains("note_font")) {
			oldFontSize = Utils.pref.getInt("note_font",16);
			note_font.setSummary(getNoteFontSizeSummary(oldFontSize));
		}

		// The stored URL style replaces the baseline only if present. setUrlSummary always runs,
		// so the colour swatch and checkboxes show either the stored or the default style.
		if(Utils.pref.contains("urlStyle")) {
			oldUrlStyle = Utils.pref.getString("urlStyle","#FF807A" + "\u2015" + "1" + "\u2015" + "1");
		}
		setUrlSummary(oldUrlStyle);
		// ================= Tool ========================
		initSwitchData("note_ask", false, note_ask);
		initSwitchData("note_delete", false, note_delete);
		// ================= Lock screen ========================
		initSwitchData("LOGIN_CHECKBOX", false, login_pw);
		initSwitchData("LOGIN_FINGERPRINT", false, login_fp);
		initSwitchData("LOGIN_CHECK_ONE", false, login_once);
		initSwitchData("login_photo", false, login_photo);
		// ================= Calendar ========================
		if(Utils.isKoJaLanguage()) date_format.setVisibility(View.GONE);
		else {
			oldDateFormat = Utils.pref.getInt("date_format",4);
			if(Utils.pref.contains("date_format")) date_format.setSummary(getDateFormatSummary(oldDateFormat));
		}

		initSwitchData("cal_holiday", false, date_holiday);
		// Captured after seeding so nfinish can tell whether the holiday switch was flipped during
		// this visit.
		oldHoliday = date_holiday.isChecked();
		// ================= Attach Photo ========================
		initSwitchData("galleryImage", false, gallery_image);
		initSwitchData("galleryCamera", false, gallery_camera);
		// ================= Attach Video ========================
		initSwitchData("YOUTUBE_USE_DATA", false, youtube_data);
		// ================= Attach Option ========================
		if(Utils.pref.contains("imageQuality")) {
			int quality = Utils.pref.getInt("imageQuality",60);
			image_quality.setSummary(getImageQualitySummary(quality));
		}
		// ================= Calendar ========================
		if(Utils.pref.contains("FirstDayOfWeek")) {
			int day = Utils.pref.getInt("FirstDayOfWeek",1);
			start_week.setSummary(getWeekSummary(day));
		}

		// Baselines for the font-scale toggle and the chosen holiday countries; nfinish compares
		// both with the stored values on exit.
		oldEnableFontScale = Utils.pref.getBoolean("enable_fontScale", true);
		oldCountry = Utils.pref.getString("CountryList", "Holiday");
		// Long-press skips the permission check and the backup-directory check of the normal
		// click. It opens RestoreStorage directly without the isLegacy extra.
		findViewById(R.id.restore_storage).setOnLongClickListener(v -> {
			Utils.callActivityForResult(this,new Intent(this, RestoreStorage.class),REQUEST_SAF_SCOPED_STORAGE,R.anim.n_fade_in);
			return true;
		});
		// Only premium users get the stored value; for others bgm_auto keeps its layout state, and
		// settingsItemClick also ignores taps on it.
		if(Utils.isPremium()) initSwitchData("bgm_auto", false, bgm_auto);
	}

	// sets the switch state from the saved preference
	private void initSwitchData(String tag, boolean def, SettingsLayout view) {
		// Reads the boolean at tag with def as the fallback and pushes it into the row; no
		// preference is written here.
		view.setChecked(Utils.pref.getBoolean(tag,def));
	}

	// registers the change listeners of all switch items
	private void setupSwitchButton() {
		// Every row whose switch should persist its state. A row left out of this list would still
		// flip visually but never save.
		List<ViewGroup> switchList = new ArrayList<>();
		// ================= Sync data ========================
		switchList.add(sync_useData);
		switchList.add(storage_video);
		switchList.add(storage_audio);
		switchList.add(storage_file);
		// ================= Lock screen ========================
		switchList.add(login_pw);
		switchList.add(login_fp);
		switchList.add(login_once);
		switchList.add(login_photo);
		// ================= Diary ========================
		switchList.add(image_round);
		switchList.add(note_rich);
		switchList.add(note_file);
		// ================= Tool ========================
		switchList.add(note_ask);
		switchList.add(note_delete);
		// ================= Attach Photo ========================
		switchList.add(gallery_image);
		switchList.add(gallery_camera);
		// ================= Attach Video ========================
		switchList.add(youtube_data);
		// ================= Calendar ========================
		switchList.add(date_holiday);
		// ================= Premium user ========================
		switchList.add(bgm_auto);

		for(ViewGroup group : switchList) setSwitchListener(group);
	}

	/**
	 * Walks the row's descendants recursively and wires every SwitchButton found.
	 * setDisableTouch(true) stops the switch taking touches itself, so changes come only from
	 * settingsItemClick or code calling setChecked.
	 */
	private void setSwitchListener(ViewGroup group) {
		for(int a = 0; a < group.getChildCount(); a++) {
			final View v = group.getChildAt(a);
			if(v instanceof SwitchButton) {
				SwitchButton btn = (SwitchButton) v;
				btn.setDisableTouch(true);
				btn.setOnCheckedChangeListener((buttonView, isChecked) -> {
					// The case id is read from the parent of the group that directly holds the
					// switch. The match therefore works only when the switch sits inside a child
					// group of the SettingsLayout row.
					switch (((ViewGroup)group.getParent()).getId()) {
						// ================= Sync data ========================
						case R.id.sync_usedata:
							Utils.savePrefs("SYNC_USE_DATA", isChecked);
							// Turning on sync over mobile data or YouTube over data shows a notice
							// dialog; turning it off saves silently.
							if(isChecked) new CustomDialog(this,getString(R.string.intro_13),getString(R.string.dialog_03)).show();
							break;
						case R.id.storage_video:
							Utils.savePrefs("STORAGE_VIDEO", isChecked);
							break;
						case R.id.storage_audio:
							Utils.savePrefs("STORAGE_AUDIO", isChecked);
							break;
						case R.id.storage_file:
							Utils.savePrefs("STORAGE_FILE", isChecked);
							break;
						// ================= Lock screen ========================
						case R.id.login_pw:
							Utils.savePrefs("LOGIN_CHECKBOX", isChecked);
							break;
						case R.id.login_fp:
							Utils.savePrefs("LOGIN_FINGERPRINT", isChecked);
							break;
						case R.id.login_once:
							Utils.savePrefs("LOGIN_CHECK_ONE", isChecked);
							break;
						case R.id.login_photo:
							Utils.savePrefs("login_photo", isChecked);
							break;
						// ================= Diary ========================
						case R.id.image_round:
							Utils.savePrefs("image_round", isChecked);
							break;
						case R.id.note_rich:
							Utils.savePrefs("note_rich", isChecked);
							break;
						case R.id.note_file:
							Utils.savePrefs("note_file", isChecked);
							break;
						// ================= Tool ========================
						case R.id.note_ask:
							Utils.savePrefs("note_ask", isChecked);
							break;
						case R.id.note_delete:
							Utils.savePrefs("note_delete", isChecked);
							break;
						// ================= Attach Photo ========================
						case R.id.gallery_image:
							Utils.savePrefs("galleryImage", isChecked);
							break;
						case R.id.gallery_camera:
							Utils.savePrefs("galleryCamera", isChecked);
							break;
						// ================= Attach Video ========================
						case R.id.youtube_data:
							Utils.savePrefs("YOUTUBE_USE_DATA", isChecked);
							if(isChecked) new CustomDialog(this,getString(R.string.diary_58),getString(R.string.dialog_03)).show();
							break;
						// ================= Calendar ========================
						case R.id.date_holiday:
							Utils.savePrefs("cal_holiday",isChecked);
							if(isChecked) Utils.showToast(this,getString(R.string.setting_60));
							break;
						// ================= Premium user ========================
						case R.id.bgm_auto:
							Utils.savePrefs("bgm_auto",isChecked);
							break;
					}
				});
			} else if(v instanceof ViewGroup) setSwitchListener((ViewGroup)v);
		}
	}

	/**
	 * sync_date and its direct child groups are made non-clickable so the row only shows the last
	 * sync status. Premium users also lose the compound drawable on the bgm_auto title.
	 */
	private void setDisableItems() {
		List<ViewGroup> disableList = new ArrayList<>();
		disableList.add(sync_date);

		for(int a = 0; a < disableList.size(); a++) {
			ViewGroup view = disableList.get(a);
			view.setClickable(false);

			for(int b = 0; b < view.getChildCount(); b++) {
				final View sub = view.getChildAt(b);
				if (sub instanceof ViewGroup) {
					ViewGroup subView = (ViewGroup) sub;
					subView.setClickable(false);
				}
			}
		}

		if(Utils.isPremium()) {
			TextView tv = findViewById(R.id.bgm_auto_title);
			tv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
		}
	}

	/**
	 * Picks the sync row summary from three preferences. SYNC_STATUS true with a time shows the
	 * formatted time and sync_11 in grey. SYNC_STATUS false with a time and AUTH_STATUS true shows
	 * the time and sync_12 in red. Every other case shows sync_13, except SYNC_STATUS true with an
	 * empty time, which leaves the summary unchanged.
	 */
	private void settingsSyncDate() {
		String time = Utils.pref.getString("SYNC_TIME", "");
		boolean sync = Utils.pref.getBoolean("SYNC_STATUS", false);
		boolean auth = Utils.pref.getBoolean("AUTH_STATUS", false);

		if(sync) {
			if(time.length() > 0) {
				String date = DateUtils.format3(time) + getString(R.string.sync_11);
				sync_date.setSummary(date,R.color.bluegrey_01);
			}
		} else {
			if(time.length() > 0) {
				if(auth) {
					String date = DateUtils.format3(time) + getString(R.string.sync_12);
					sync_date.setSummary(date,R.color.c_red);
				} else {
					String sync_13 = getString(R.string.sync_13);
					sync_date.setSummary(sync_13,R.color.bluegrey_01);
				}
			} else {
				String sync_13 = getString(R.string.sync_13);
				sync_date.setSummary(sync_13,R.color.bluegrey_01);
			}
		}
	}

	/* ================================================================================================
	 ** On Click Event
	 *================================================================================================*/
	public void settingsItemClick(View v) {
		// Most switch rows just invert their row here; the listener from setSwitchListener then
		// saves the preference. Rows needing confirmation or another activity set the checked
		// state only after that step succeeds.
		switch (v.getId()) {
			// ================= Sync data ========================
			case R.id.sync_account:
				// If the permission is missing, the check asks for it under the given code, and
				// onRequestPermissionsResult replays this click on grant.
				if(PermissionUtils.checkAccountPermission(this,1001)) launchGooglePicker(this);
				break;
			case R.id.sync_usedata:
				sync_useData.setChecked(!sync_useData.isChecked());
				break;
			case R.id.storage_video:
				// Enabling a storage limit needs DialogLimitedStorage to report isOK when
				// dismissed; disabling applies at once. storageChecked sets the switch, so the
				// listener saves the preference, and it rebuilds the title with or without the
				// size tag.
				if(!storage_video.isChecked()) {
					DialogLimitedStorage dlgStorage = new DialogLimitedStorage(SettingsActivity.this, 1);
					dlgStorage.setOnDismissListener(dialog -> {
						if (dlgStorage.isOK()) storageChecked(storage_video, 1, true);
					});
					dlgStorage.show();
				} else storageChecked(storage_video, 1, false);
				break;
			case R.id.storage_audio:
				if(!storage_audio.isChecked()) {
					DialogLimitedStorage dlgStorage = new DialogLimitedStorage(SettingsActivity.this, 2);
					dlgStorage.setOnDismissListener(dialog -> {
						if (dlgStorage.isOK()) storageChecked(storage_audio, 2, true);
					});
					dlgStorage.show();
				} else storageChecked(storage_audio, 2,false);
				break;
			case R.id.storage_file:
				if(!storage_file.isChecked()) {
					DialogLimitedStorage dlgStorage = new DialogLimitedStorage(SettingsActivity.this, 3);
					dlgStorage.setOnDismissListener(dialog -> {
						if (dlgStorage.isOK()) storageChecked(storage_file, 3, true);
					});
					dlgStorage.show();
				} else storageChecked(storage_file, 3,false);
				break;
			case R.id.restore_gdrive:
				// RestoreSyncGDrive runs with mode 1 under code 25. An OK result carrying
				// restoreOK makes onActivityResult redraw the sync date row.
				if(PermissionUtils.checkAccountPermission(this,1002)) {
					Intent intent = new Intent(this, RestoreSyncGDrive.class);
					intent.putExtra("mode", 1);
					Utils.callActivityForResult(this,intent,25,R.anim.n_fade_in);
				}
				break;
			case R.id.clean_gdrive:
				if(PermissionUtils.checkAccountPermission(this,1004)) {
					Utils.callActivityForResult(this,new Intent(this, RestoreCleanGDrive.class),101,R.anim.n_fade_in);
				}
				break;
			// ================= User Font ========================
			case R.id.user_font:
				showUserFontDialog(Utils.pref.getString("appFont","Default"));
				break;
			case R.id.font_scale:
				showFontScaleDialog(Utils.pref.getFloat("fontScale",1f));
				break;
			case R.id.note_font:
				showFontSizeDialog(Utils.pref.getInt("note_font",16),Utils.pref.getFloat("fontScale",1f));
				break;
			// ================= Diary ========================
			case R.id.image_round:
				image_round.setChecked(!image_round.isChecked());
				break;
			case R.id.note_rich:
				note_rich.setChecked(!note_rich.isChecked());
				break;
			case R.id.note_file:
				note_file.setChecked(!note_file.isChecked());
				break;
			// ================= URL Style ========================
			case R.id.url_bold: {
				// The checkbox flips first, then the bold field is rewritten from the current
				// stored style. Example: "#FF807A―1―1" with bold turned off becomes "#FF807A―1―0",
				// keeping colour and underline.
				check_url_bold.setChecked(!check_url_bold.isChecked());
				String[] split = Utils.getUrlStyleSplit();
				Utils.savePrefs("urlStyle",split[0] + "\u2015" + split[1] + "\u2015" + (check_url_bold.isChecked() ? 1 : 0));
				break;
			}
			case R.id.url_color:
				Utils.playAnimateButton(img_url_color);
				TextColorDialog textColorDialog = new TextColorDialog(this, 2);
				// Only a confirmed colour is applied. It tints the swatch and replaces the first
				// field, keeping the underline and bold flags from the stored style.
				textColorDialog.setOnDismissListener(dialog -> {
					if (textColorDialog.isOK()) {
						String recentColor = textColorDialog.getRecentColor();
						img_url_color.setColorFilter(Color.parseColor(recentColor),PorterDuff.Mode.SRC_IN);
						String[] split = Utils.getUrlStyleSplit();
						Utils.savePrefs("urlStyle",recentColor + "\u2015" + split[1] + "\u2015" + split[2]);
					}
				});
				textColorDialog.show();
				break;
			case R.id.url_underline: {
				check_url_underline.setChecked(!check_url_underline.isChecked());
				String[] split = Utils.getUrlStyleSplit();
				Utils.savePrefs("urlStyle",split[0] + "\u2015" + (check_url_underline.isChecked() ? 1 : 0) + "\u2015" + split[2]);
				break;
			}

			// ================= Tool ========================
			case R.id.note_ask:
				note_ask.setChecked(!note_ask.isChecked());
				break;
			case R.id.note_delete:
				note_delete.setChecked(!note_delete.isChecked());
				break;
			case R.id.restore_storage:
				if(PermissionUtils.checkWritePermission(this,1003)) {
					// If the backup directory exists and lists at least one entry, the database
					// restore dialog opens and break leaves the switch. Otherwise RestoreStorage
					// starts, with isLegacy true below API 29.
					File backupDir = new File(PathUtils.DIRECTORY_BACKUP);
					if(backupDir.exists()) {
						File[] files = backupDir.listFiles();
						if(files != null && files.length > 0) {
							new RestoreDbDialog(this).show();
							break;
						}
					}

					Intent intent = new Intent(this, RestoreStorage.class);
					intent.putExtra("isLegacy", Build.VERSION.SDK_INT < 29);
					Utils.callActivityForResult(this,intent,REQUEST_SAF_SCOPED_STORAGE,R.anim.n_fade_in);
				}
				break;
			case R.id.data_import:
				new SettingsImportDialog(this).show();
				break;
			case R.id.data_export:
				if(PermissionUtils.checkWritePermission(this,1005)) {
					new SettingsExportDialog(this).show();
				}
				break;
			case R.id.clean_storage:
				cleanStoragePhoto();
				break;
			// ================= Lock screen ========================
			case R.id.login_pw:
				// Turning the password on needs LoginActivity to return a password; the row is
				// checked only in onActivityResult on RESULT_OK. Turning it off clears
				// RESULT_PASSWORD and unchecks, which saves LOGIN_CHECKBOX as false.
				if(!login_pw.isChecked()) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("password", "");
					intent.putExtra("btn_mode", 1);
					startActivityForResult(intent, REQUEST_INIT_PASSWORD);
					overridePendingTransition(R.anim.n_fade_in,R.anim.hold);
				} else {
					Utils.savePrefs("RESULT_PASSWORD","");
					login_pw.setChecked(false);
				}
				break;
			case R.id.login_fp:
				// Fingerprint can only be enabled while the password row is on; LoginActivity in
				// btn_mode 7 must return OK before the row is checked. Turning it off needs no
				// confirmation.
				if(!login_fp.isChecked()) {
					if(login_pw.isChecked()) {
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("btn_mode", 7);
						startActivityForResult(intent, REQUEST_INIT_FINGERPRINT);
						overridePendingTransition(R.anim.n_fade_in,R.anim.hold);
					} else Utils.showToast(this,getString(R.string.deco_014));
				} else login_fp.setChecked(false);
				break;
			case R.id.login_once:
				login_once.setChecked(!login_once.isChecked());
				break;
			case R.id.login_photo:
				login_photo.setChecked(!login_photo.isChecked());
				break;
			// ================= Calendar ========================
			case R.id.date_format:
				// RadioDialog request 1 edits date_format and request 2 edits FirstDayOfWeek;
				// showRadioDialog saves the picked page under the matching key.
				showRadioDialog(Utils.pref.getInt("date_format",4),1);
				break;
			case R.id.date_holiday:
				date_holiday.setChecked(!date_holiday.isChecked());
				break;
			case R.id.date_holiday_list:
				// The country list opens only while the holiday switch is on; tapping it otherwise
				// does nothing.
				if(date_holiday.isChecked()) showHolidayDialog();
				break;
			// ================= Attach Photo ========================
			case R.id.gallery_image:
				gallery_image.setChecked(!gallery_image.isChecked());
				break;
			case R.id.gallery_camera:
				gallery_camera.setChecked(!gallery_camera.isChecked());
				break;
			case R.id.image_quality:
				showImageQualityDialog(Utils.pref.getInt("imageQuality",60));
				break;
			// ================= Attach Video ========================
			case R.id.youtube_data:
				youtube_data.setChecked(!youtube_data.isChecked());
				break;
			// ================= Attach Option ========================
			case R.id.start_week:
				showRadioDialog(Utils.pref.getInt("FirstDayOfWeek",Calendar.SUNDAY),2);
				break;
			// ================= Premium user ========================
			case R.id.bgm_auto:
				if(Utils.isPremium()) bgm_auto.setChecked(!bgm_auto.isChecked());
				break;

			// ================= Info ========================
			case R.id.info_rating:
				Utils.goAppsPage(this);
				break;
			case R.id.info_feedback:
				Utils.sendEmail(this);
				break;
			case R.id.info_about:
				Utils.callActivityForResult(this,new Intent(this, InfoAboutActivity.class),101,R.anim.n_fade_in);
				break;
		}
	}

	/**
	 * Setting the row checked lets the switch listener save the STORAGE_* preference. The title is
	 * rebuilt so the size tag appears only when check is true.
	 */
	private void storageChecked(SettingsLayout layout, int pos, boolean check) {
		layout.setChecked(check);
		layout.setTitle(getStorageSummary(pos,check));
	}

	// ============================== 구글 드라이브 ==============================
	private void syncGDriveSubItems(boolean check) {
		sync_useData.setCheckedSwitchColor(check);
		storage_video.setCheckedSwitchColor(check);
		storage_audio.setCheckedSwitchColor(check);
		storage_file.setCheckedSwitchColor(check);

		sync_account.setTitleColor(check);
		sync_useData.setTitleColor(check);
		sync_date.setTitleColor(check);
		storage_video.setTitleColor(check);
		storage_audio.setTitleColor(check);
		storage_file.setTitleColor(check);
		((SettingsLayout) findViewById(R.id.restore_gdrive)).setTitleColor(check);
		((SettingsLayout) findViewById(R.id.clean_gdrive)).setTitleColor(check);
	}

	// ============================== clean storage ==============================
	private void cleanStoragePhoto() {
		int bImages = 0;
		int aImages = 0;

		// 1. Get image Files
		ArrayList<String> dbImageList = Utils.db.getAllImageList();

		File iFile = new File(PathUtils.DIRECTORY_IMAGE);
		imageFiles = new ArrayList<String>(Arrays.asList(iFile.list()));

		for (Iterator<String> iter = imageFiles.listIterator(); iter.hasNext(); ) {
			String name = iter.next();
			if (name.equals(".nomedia")) {
				iter.remove();
				break;
			}
		}

		bImages = imageFiles.size();
		// removeAll drops every occurrence of each referenced name; what remains is what the
		// confirm listener will delete.
		if (!imageFiles.isEmpty() && !dbImageList.isEmpty()) imageFiles.removeAll(dbImageList);
		aImages = imageFiles.size();

		// 2. Get video Files
		ArrayList<String> dbVideoList = Utils.db.getAllVideoList();
		File vFile = new File(PathUtils.DIRECTORY_VIDEO);
		videoFiles = new ArrayList<String>(Arrays.asList(vFile.list()));

		for (Iterator<String> iter = videoFiles.listIterator(); iter.hasNext(); ) {
			String name = iter.next();
			if (name.equals(".nomedia")) {
				iter.remove();
				break;
			}
		}

		int bVideos = videoFiles.size();
		if (!videoFiles.isEmpty() && !dbVideoList.isEmpty()) videoFiles.removeAll(dbVideoList);
		int aVideos = videoFiles.size();

		// 3. Get Audio Files
		ArrayList<String> dbAudioList = Utils.db.getAllAudioList();

		File aFile = new File(PathUtils.DIRECTORY_AUDIO);
		audioFiles = new ArrayList<String>(Arrays.asList(aFile.list()));

		for (Iterator<String> aIter = audioFiles.listIterator(); aIter.hasNext(); ) {
			String name = aIter.next();
			if (name.equals(".nomedia")) {
				aIter.remove();
				break;
			}
		}

		int bAudios = audioFiles.size();
		if (!audioFiles.isEmpty() && !dbAudioList.isEmpty()) audioFiles.removeAll(dbAudioList);
		int aAudios = audioFiles.size();

		// 4. Get Attach Files
		ArrayList<String> dbFileList = Utils.db.getAllFileList();
		dbFileList = Utils.removeDuplicateList(dbFileList);

		File attFile = new File(PathUtils.DIRECTORY_FILE);
		attachFiles = new ArrayList<String>(Arrays.asList(attFile.list()));

		int bFiles = attachFiles.size();
		if (!attachFiles.isEmpty() && !dbFileList.isEmpty()) attachFiles.removeAll(dbFileList);
		int aFiles = attachFiles.size();

		// 5.Show Check Dialog
		if (!imageFiles.isEmpty() || !audioFiles.isEmpty() || !videoFiles.isEmpty() || !attachFiles.isEmpty()) {
			String aItems = imageFiles.size() > 0 ? String.format(getString(R.string.setting_215), bImages, aImages) : getString(R.string.setting_217);
			String vItems = videoFiles.size() > 0 ? String.format(getString(R.string.setting_219), bVideos, aVideos) : getString(R.string.setting_221);
			String mItems = audioFiles.size() > 0 ? String.format(getString(R.string.setting_216), bAudios, aAudios) : getString(R.string.setting_218);
			String attitems = attachFiles.size() > 0 ? String.format(getString(R.string.setting_220), bFiles, aFiles) : getString(R.string.setting_222);

			String totalRestored = String.format(getString(R.string.setting_105), aItems, vItems, mItems, attitems);
			mCustomDialog = new CustomDialog(this, getString(R.string.setting_101), totalRestored, getString(R.string.dialog_01), getString(R.string.dialog_12),dismissClickListener, cleanFilesClickListener);
			mCustomDialog.show();
		} else Utils.showToast(this,getString(R.string.setting_108));
	}

	private View.OnClickListener dismissClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mCustomDialog.dismiss();
		}
	};

	/**
	 * Deletes every listed name in each of the four directories, then confirms and closes. Paths
	 * are built by plain concatenation, so each directory constant must end with a separator for
	 * the name to land inside it.
	 */
	private View.OnClickListener cleanFilesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			for (int a = imageFiles.size() - 1; a >= 0; a--) {
				String fileName = imageFiles.get(a);
				DeleteFile(PathUtils.DIRECTORY_IMAGE + fileName);
			}

			// Audio
			for (int b = audioFiles.size() - 1; b >= 0; b--) {
				String fileName = audioFiles.get(b);
				DeleteFile(PathUtils.DIRECTORY_AUDIO + fileName);
			}

			// Videos
			for (int c = videoFiles.size() - 1; c >= 0; c--) {
				String fileName = videoFiles.get(c);
				DeleteFile(PathUtils.DIRECTORY_VIDEO + fileName);
			}

			// Files
			for (int d = attachFiles.size() - 1; d >= 0; d--) {
				String fileName = attachFiles.get(d);
				DeleteFile(PathUtils.DIRECTORY_FILE + fileName);
			}

			Utils.showToast(SettingsActivity.this, getString(R.string.setting_106));
			mCustomDialog.dismiss();
		}
	};

	/**
	 * Only a dialog closed with isDone saves anything. The chosen page is stored as given, so for
	 * request 2 it must be a Calendar day constant that getWeekSummary understands.
	 */
	private void showRadioDialog(int value, int request) {
		mRadioDialog = new RadioDialog(SettingsActivity.this,value, request);
		mRadioDialog.setOnDismissListener(dialog -> {
			if(mRadioDialog.isDone()) {
				int page = mRadioDialog.getPage();
				switch (request) {
					case 1:
						Utils.savePrefs("date_format",page);
						date_format.setSummary(getDateFormatSummary(page));
						break;
					case 2:
						Utils.savePrefs("FirstDayOfWeek",page);
						start_week.setSummary(getWeekSummary(page));
						break;
				}
			}
		});
		mRadioDialog.show();
	}

	/**
	 * A new font is saved only when it differs from the one passed in. nfinish later compares
	 * appFont with oldUserFont and restarts the whole app if it changed.
	 */
	private void showUserFontDialog(String font) {
		userFontDialog = new SettingsUserFontDialog(this,font);
		userFontDialog.setOnDismissListener(dialog -> {
			if(userFontDialog.isOK()) {
				String fontStr = userFontDialog.getFontStr();
				if(!font.equals(fontStr)) {
					Utils.savePrefs("appFont",fontStr);
					user_font.setSummary(getNoteUserFontSummary(fontStr));
				}
			}
		});
		userFontDialog.show();
	}

	private void showFontScaleDialog(float value) {
		// Saves the scale only when confirmed and different. Any change from oldFontScale makes
		// nfinish refresh the main activity instead of returning a result.
		FontScaleDialog fontScaleDialog = new FontScaleDialog(SettingsActivity.this,value);
		fontScaleDialog.setOnDismissListener(dialog -> {
			if(fontScaleDialog.isOk()) {
				float fontScale = fontScaleDialog.getFontScale();
				if(value != fontScale) {
					Utils.savePrefs("fontScale",fontScale);
					font_scale.setSummary(getNoteFontScaleSummary(fontScale));
				}
			}
		});
		fontScaleDialog.show();
	}

	private void showFontSizeDialog(int value, float scale) {
		// The current scale is passed along with the size. A changed size is saved and later
		// returned as isUpdateFontSize.
		FontSizeDialog fontSizeDialog = new FontSizeDialog(SettingsActivity.this,value,scale);
		fontSizeDialog.setOnDismissListener(dialog -> {
			if(fontSizeDialog.isOk()) {
				int fontSize = fontSizeDialog.getFontSize();
				if(value != fontSize) {
					Utils.savePrefs("note_font",fontSize);
					note_font.setSummary(getNoteFontSizeSummary(fontSize));
				}
			}
		});
		fontSizeDialog.show();
	}

	// google calendar.
	// 공휴일.
	private void showHolidayDialog() {
		// Opens only on Wi-Fi or mobile data. On any dismiss it compares the dialog's selection
		// with CountryList and, if different, saves it and fetches the holiday calendars again
		// through googleCalendar.
		int netWorkStatus = NetworkUtils.getConnectivityStatus(this);
		
		if(netWorkStatus == NetworkUtils.TYPE_WIFI || netWorkStatus == NetworkUtils.TYPE_MOBILE) {
			holidayDialog = new SettingsHolidayDialog(SettingsActivity.this);
			holidayDialog.setOnDismissListener(dialog -> {
				String country = Utils.pref.getString("CountryList", "Holiday");
				String send = holidayDialog.getCheckedCountry();
				if (!country.equals(send)) {
					Utils.savePrefs("CountryList", send);

					// Initialize credentials and service object.
					googleCalendar();
				}
			});
			holidayDialog.show();
		} else Utils.showToast(this,getString(R.string.sync_15));
	}

	private void showImageQualityDialog(int quality) {
		ImageQualityDialog imageQualityDialog = new ImageQualityDialog(this,quality);
		imageQualityDialog.setOnDismissListener(dialog -> {
			if(imageQualityDialog.isOk()) {
				int result = imageQualityDialog.getQuality();
				if(quality != result) {
					Utils.savePrefs("imageQuality",result);
					image_quality.setSummary(getImageQualitySummary(result));
				}
			}
		});
		imageQualityDialog.show();
	}

	// ============================== Google Calendar 달력 관련 ==============================
	public void googleCalendar() {
		// Uses CAL_ACCOUNT_NAME if stored, else the sync ACCOUNT_NAME, so the calendar can use a
		// separate account. The credential requests read-only calendar access and retries with
		// exponential back-off.
		mAccountName = Utils.pref.getString("CAL_ACCOUNT_NAME",Utils.pref.getString("ACCOUNT_NAME", null));
		mCredential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff()).setSelectedAccountName(mAccountName);

		if(isGooglePlayServicesAvailable()) refreshResults();
		else Utils.showToast(this,getString(R.string.setting_61));
	}

	private void refreshResults() {
		// With no account selected, the picker is shown; its result saves the name and calls back
		// here, so the fetch continues after the choice.
		if (mCredential.getSelectedAccountName() == null) chooseAccount();
		else {
			if(isDeviceOnline()) new MakeRequestTask(mCredential).execute();
			else Utils.showToast(this,getString(R.string.sync_15));
		}
	}

	private void chooseAccount() {
		try {
			Intent mPickerIntent;
			// From API 26 the platform chooser is used, limited to Google accounts. Both paths
			// return under REQUEST_ACCOUNT_PICKER_CAL.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// From API 26 the platform chooser is used, limited to Google accounts.
				mPickerIntent = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
			} else mPickerIntent = mCredential.newChooseAccountIntent();
			startActivityForResult(mPickerIntent,REQUEST_ACCOUNT_PICKER_CAL);
		} catch (ActivityNotFoundException e) {
			ShowSnackBarPlayService(getString(R.string.sync_50),getString(R.string.dialog_04));
		}
	}

	private boolean isDeviceOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * Returns true only on SUCCESS. A user-resolvable problem also shows Google's error dialog,
	 * but the caller still gets false and stops this attempt.
	 */
	private boolean isGooglePlayServicesAvailable() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if(connectionStatusCode != ConnectionResult.SUCCESS) {
			if(apiAvailability.isUserResolvableError(connectionStatusCode)) showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
			return false;
		} else return true;
	}

	// REQUEST_GOOGLE_PLAY_SERVICES.
	private void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		Dialog dialog = apiAvailability.getErrorDialog(SettingsActivity.this, connectionStatusCode,REQUEST_GOOGLE_PLAY_SERVICES);
		dialog.show();
	}

	/**
	 * Fetches holiday events for every selected country and stores them in preferences. The
	 * Calendar service uses GoogleDriveUtils.rootUrl when that returns non-null, else the
	 * library's default root URL.
	 */
	private class MakeRequestTask extends AsyncTaskExecutorService<Void, Void, List<String>> {
		private com.google.api.services.calendar.Calendar nService = null;
		private Exception nLastError = null;

		public MakeRequestTask(GoogleAccountCredential credential) {
			HttpTransport transport = AndroidHttp.newCompatibleTransport();
			JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
			nService = new com.google.api.services.calendar.Calendar.Builder(
					transport, jsonFactory, credential)
					.setApplicationName(getString(R.string.app_name))
					.setRootUrl(GoogleDriveUtils.rootUrl(SettingsActivity.this) != null ? GoogleDriveUtils.rootUrl(SettingsActivity.this) : com.google.api.services.calendar.Calendar.DEFAULT_ROOT_URL)
					.build();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<String> doInBackground(Void params) {
			try {
				return getDataFromApi();
			} catch (Exception e) {
				nLastError = e;
				shutDown();
				return null;
			}
		}

		/**
		 * CountryList is split on "_", and element 0 is not a country code. Example:
		 * "Holiday_9_35" gives two calendar ids, for codes 9 and 35. z starts at 0 and is
		 * pre-incremented, so calendar a pairs with country[a + 1]. Entries coded "30" are skipped
		 * without a request.
		 */
		private List<String> getDataFromApi() throws IOException {
			List<String> eventDate = new ArrayList<>();

			DateTime timeMin = DateTime.parseRfc3339("2020-01-01T00:00:00Z");
			DateTime timeMax = DateTime.parseRfc3339("2030-01-01T00:00:00Z");
			String[] country = Utils.pref.getString("CountryList", "Holiday").split("_");
			ArrayList<String> mCountryArray = getCountryUrl(country);

			int z = 0;

			for(int a = 0; a < mCountryArray.size(); a++) {
				String option = country[++z];
				if(!option.equals("30")) {
					// setSingleEvents(true) expands recurring events so orderBy startTime is
					// accepted, and all events in the fixed 2020 to 2030 range are listed.
					Events events = nService.events().list(mCountryArray.get(a))
							.setTimeMin(timeMin)
							.setTimeMax(timeMax)
							.setOrderBy("startTime")
							.setSingleEvents(true)
							.execute();

					List<Event> items = events.getItems();
					for (Event event : items) {
						DateTime start = event.getStart().getDateTime();
						// All-day events have no dateTime, so the plain date is used as the start.
						if (start == null) start = event.getStart().getDate();
						// The saved string starts with the code, then appends ":summary_start" per
						// event. Example for code 9 with two events:
						// "9:<summary>_<start>:<summary>_<start>", stored under the key "9".
						option = option + ":" + String.format("%s_%s", event.getSummary(), start);
					}

					eventDate.add(option);
					Utils.savePrefs(country[z],option);
				}
			}

			return eventDate;
		}

		@Override
		protected void onPostExecute(List<String> output) {
			// Nothing is shown on success. A null or empty result goes to onCancelled, which acts
			// only if an error was recorded.
			if (output == null || output.isEmpty()) onCancelled();
		}

		protected void onCancelled() {
			// Play Services problems reopen the availability dialog, and a missing authorization
			// starts Google's consent screen under REQUEST_AUTHORIZATION. Other errors end
			// silently.
			if(nLastError != null) {
				if (nLastError instanceof GooglePlayServicesAvailabilityIOException) showGooglePlayServicesAvailabilityErrorDialog(((GooglePlayServicesAvailabilityIOException) nLastError).getConnectionStatusCode());
				else if (nLastError instanceof UserRecoverableAuthIOException) startActivityForResult(((UserRecoverableAuthIOException) nLastError).getIntent(),REQUEST_AUTHORIZATION);
			}
		}
	}

	/**
	 * Maps each numeric code from index 1 onward to a public Google holiday calendar id; index 0
	 * is skipped. A code outside 0 to 36 adds nothing, and a non-numeric entry makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public ArrayList<String> getCountryUrl(String[] country) {
		ArrayList<String> url = new ArrayList<>();

		for(int a = 1; a < country.length; a++) {
			int position = Integer.parseInt(country[a]);

			switch (position) {
				case 0:
					url.add("en.australian" + "#holiday@group.v.calendar.google.com");
					break;
				case 1:
					url.add("de.austrian" + "#holiday@group.v.calendar.google.com");
					break;
				case 2:
					url.add("pt.brazilian" + "#holiday@group.v.calendar.google.com");
					break;
				case 3:
					url.add("en.canadian" + "#holiday@group.v.calendar.google.com");
					break;
				case 4:
					url.add("zh.china" + "#holiday@group.v.calendar.google.com");
					break;
				case 5:
					url.add("en.christian" + "#holiday@group.v.calendar.google.com");
					break;
				case 6:
					url.add("da.danish" + "#holiday@group.v.calendar.google.com");
					break;
				case 7:
					url.add("nl.dutch" + "#holiday@group.v.calendar.google.com");
					break;
				case 8:
					url.add("fi.finnish" + "#holiday@group.v.calendar.google.com");
					break;
				case 9:
					url.add("fr.french" + "#holiday@group.v.calendar.google.com");
					break;
				case 10:
					url.add("de.german" + "#holiday@group.v.calendar.google.com");
					break;
				case 11:
					url.add("el.greek" + "#holiday@group.v.calendar.google.com");
					break;
				case 12:
					url.add("en.hong_kong" + "#holiday@group.v.calendar.google.com");
					break;
				case 13:
					url.add("en.indian" + "#holiday@group.v.calendar.google.com");
					break;
				case 14:
					url.add("in.indonesian" + "#holiday@group.v.calendar.google.com");
					break;
				case 15:
					url.add("ga.irish" + "#holiday@group.v.calendar.google.com");
					break;
				case 16:
					url.add("en.islamic" + "#holiday@group.v.calendar.google.com");
					break;
				case 17:
					url.add("it.italian" + "#holiday@group.v.calendar.google.com");
					break;
				case 18:
					url.add("ja.japanese.official" + "#holiday@group.v.calendar.google.com");
					break;
				case 19:
					url.add("en.jewish" + "#holiday@group.v.calendar.google.com");
					break;
				case 20:
					url.add("ms.malaysia" + "#holiday@group.v.calendar.google.com");
					break;
				case 21:
					url.add("es.mexican" + "#holiday@group.v.calendar.google.com");
					break;
				case 22:
					url.add("en.new_zealand" + "#holiday@group.v.calendar.google.com");
					break;
				case 23:
					url.add("no.norwegian" + "#holiday@group.v.calendar.google.com");
					break;
				case 24:
					url.add("en.philippines" + "#holiday@group.v.calendar.google.com");
					break;
				case 25:
					url.add("pl.polish" + "#holiday@group.v.calendar.google.com");
					break;
				case 26:
					url.add("pt.portuguese" + "#holiday@group.v.calendar.google.com");
					break;
				case 27:
					url.add("ru.russian" + "#holiday@group.v.calendar.google.com");
					break;
				case 28:
					url.add("en.singapore" + "#holiday@group.v.calendar.google.com");
					break;
				case 29:
					url.add("en.sa" + "#holiday@group.v.calendar.google.com");
					break;
				case 30:
					url.add("ko.south_korea" + "#holiday@group.v.calendar.google.com");
					break;
				case 31:
					url.add("es.spain" + "#holiday@group.v.calendar.google.com");
					break;
				case 32:
					url.add("en.swedish" + "#holiday@group.v.calendar.google.com");
					break;
				case 33:
					url.add("zh_tw.taiwan" + "#holiday@group.v.calendar.google.com");
					break;
				case 34:
					url.add("en.uk" + "#holiday@group.v.calendar.google.com");
					break;
				case 35:
					url.add("en.usa" + "#holiday@group.v.calendar.google.com");
					break;
				case 36:
					url.add("vi.vietnamese" + "#holiday@group.v.calendar.google.com");
					break;
			}
		}

		return url;
	}

	private SpannableStringBuilder getInfoTitle(String text) {
		// The trailing "●" is only a placeholder; the span over the last character draws the info
		// icon in its place, vertically centred.
		SpannableStringBuilder builder = new SpannableStringBuilder(text + "  " + "●");
		builder.setSpan(new CenteredImageSpan(this, R.drawable.iv_info_b), builder.length() - 1, builder.length(), 0);
		return builder;
	}

	// ============================== URL Style ==============================
	private void setUrlSummary(String urlStyle) {
		// Expects three U+2015-separated fields. An invalid colour makes Color.parseColor throw,
		// and a non-numeric flag makes Integer.parseInt throw.
		String[] split = urlStyle.split("\u2015");
		img_url_color.setColorFilter(Color.parseColor(split[0]),PorterDuff.Mode.SRC_IN);
		check_url_underline.setChecked(Integer.parseInt(split[1]) == 1);
		check_url_bold.setChecked(Integer.parseInt(split[2]) == 1);
	}

	// ============================== Summary ==============================
	private String getDateFormatSummary(int format) {
		// Formats today's date with the pattern for the chosen format using Locale.US. A format
		// outside 0 to 4 leaves the date part empty, for example "label / ".
		Calendar now = Calendar.getInstance();
		String dateView = "";
		switch (format) {
			case 0: dateView = DateUtils.format(now, "%yy%.%mm%.%dd%", Locale.US); break;
			case 1: dateView = DateUtils.format(now, "%mm%.%dd%.%yy%", Locale.US); break;
			case 2: dateView = DateUtils.format(now, "%dd%.%mm%.%yy%", Locale.US); break;
			case 3: dateView = DateUtils.format(now, "%MM% %d%, %yy%", Locale.US); break;
			case 4: dateView = DateUtils.format(now, "%d% %MM% %yy%", Locale.US); break;
		}
		return getString(R.string.setting_177) + " / " + dateView;
	}

	private String getNoteUserFontSummary(String font) {
		return getString(R.string.ss_061) + " / " + font;
	}

	private String getNoteFontScaleSummary(float fontScale) {
		// Shows the scale as a rounded percentage; 1.15 becomes 115.
		return getString(R.string.memo_settings_029) + " / " + Math.round(fontScale * 100);
	}

	private String getNoteFontSizeSummary(int fontSize) {
		return getString(R.string.memo_settings_022) + " / " + fontSize;
	}

	/**
	 * Codes 0 and 1 pick a page label; any other code leaves only the prefix.
	 */
	private String getPageSummary(int position) {
		String pageView = "";
		switch (position) {
			case 0: pageView = getString(R.string.title_53); break;
			case 1: pageView = getString(R.string.title_04); break;
		}
		return getString(R.string.setting_24) + " / " + pageView;
	}

	private String getImageQualitySummary(int value) {
		return getString(R.string.ss_054) + " / " + value;
	}

	private String getWeekSummary(int value) {
		// Only Sunday, Monday and Saturday have labels; any other day constant leaves the text
		// after " / " empty.
		String week = "";
		switch (value) {
			case Calendar.SUNDAY:
				week = getString(R.string.calendar_08);
				break;
			case Calendar.MONDAY:
				week = getString(R.string.calendar_09);
				break;
			case Calendar.SATURDAY:
				week = getString(R.string.calendar_14);
				break;
		}
		return getString(R.string.setting_99) + " / " + week;
	}

	private SpannableStringBuilder getStorageSummary(int position, boolean isCheck) {
		SpannableStringBuilder storageView = new SpannableStringBuilder();
		long size;

		if(position == 1) {
			// Each limit defaults to 209715200 bytes. Below 1073741824 bytes the size is rounded
			// to MB: 209715200 / 1048576 = 200, giving "200MB". Otherwise GB is rounded to two
			// decimals: 1610612736 bytes gives Math.round(150) / 100 = 1.5, giving "1.5GB".
			size = Utils.pref.getLong("limitedStorageVideo",209715200L);
			storageView.append(getString(R.string.title_20));
		} else if(position == 2) {
			size = Utils.pref.getLong("limitedStorageAudio",209715200L);
			storageView.append(getString(R.string.memo_088));
		} else {
			size = Utils.pref.getLong("limitedStorageFile",209715200L);
			storageView.append(getString(R.string.ss_016));
		}

		// A negative limit, or an unchecked row, yields only the type label with no size tag.
		if(isCheck && size >= 0) {
			String summary;
			if(size < 1073741824L) {
				// MB
				summary = Math.round(size / 1048576.0f) + "MB";
			} else {
				// GB
				summary = Math.round(size / 1073741824.0f * 100) / 100.0f + "GB";
			}

			storageView.append("  ");
			int startIndex = storageView.length();
			storageView.append(summary);
			int endIndex = storageView.length();

			float widthRatio = 0.5f;
			int paddingText = 2;
			float paddingRad = 3.5f;
			int textSize = 16;
			// Tag width grows with the summary length. For "200MB" (5 chars) charWidth = (5 - 2) *
			// 0.5 + 2 = 3.5 and the width is 16 * 3.5 = 56 sp. The height is 19.5 sp and the text
			// 12.5 sp, each converted by roundedSp2px.
			float charWidth = (summary.length() - paddingText) * widthRatio + 2.0f;
			float textByteWidth = textSize * charWidth;

			storageView.setSpan(new TextTagSpan(this,roundedSp2px(textByteWidth),roundedSp2px(textSize + paddingRad))
					.setTypeface(Typeface.SERIF).setTextColor(ContextCompat.getColor(this,R.color.white_black))
					.setTextSize(roundedSp2px(textSize - paddingRad))
					.setBackground(R.drawable.rounded_grey_p),startIndex,endIndex,0);
		}

		return storageView;
	}

	private int roundedSp2px(float spValue) {
		float fontScale = Utils.getFontScale();
		final float scale = Resources.getSystem().getDisplayMetrics().scaledDensity;
		// Multiplies sp by the app's font scale and the system scaledDensity, then rounds.
		// Example: 56 sp at scale 1 and density 2.0 gives 112 px.
		return Math.round(spValue * fontScale * scale);
	}

	// 2. SAF ---------------------------------------------------------------------------------------------------------------------------------------------------------
	public void selectSafFile() {
		// Lets the user pick any number of documents of any type; onActivityResult gathers the
		// URIs under REQUEST_SAF_FILE and hands them to SetFileView.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		Utils.callActivityForResult(this,intent, Utils.REQUEST_SAF_FILE,R.anim.n_fade_in);
	}

	/**
	 * Copies picked .ttf and .otf files into the font directory and collects their names. Files
	 * with other extensions are skipped.
	 */
	public class SetFileView extends AsyncTaskExecutorService<String, Void, Boolean> {
		ArrayList<String> fileArray = new ArrayList<>();
		ArrayList<Uri> uriList;

		protected SetFileView(ArrayList<Uri> uriList) {
			this.uriList = uriList;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String param) {
			for(Uri uri : uriList) {
				try {
					String name = getFileName(uri);
					// A name without a dot makes substring throw; the outer catch then ends the
					// whole batch with false.
					String extension = name.substring(name.lastIndexOf("."));

					if(extension.equalsIgnoreCase(".ttf") || extension.equalsIgnoreCase(".otf")) {
						File file = new File(PathUtils.DIRECTORY_FONT,name);
						String fontDirPath = new File(PathUtils.DIRECTORY_FONT).getCanonicalPath();
						// The resolved target must stay inside the font directory. A display name
						// such as one containing "../" that would resolve elsewhere is skipped.
						if(!file.getCanonicalPath().startsWith(fontDirPath + File.separator)) continue;

						ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
						FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());

						FileChannel source = fileInputStream.getChannel();
						FileChannel destination = null;
						try {
							file.createNewFile();
							destination = new FileOutputStream(file).getChannel();
							// transferTo copies the whole file in one call. An IOException returns
							// false immediately, after the finally block has closed both channels,
							// the stream and the descriptor.
							source.transferTo(0, source.size(), destination);
						} catch (IOException e) {
							return false;
						} finally {
							try {
								if(source != null) source.close();
								if(destination != null) destination.close();
								fileInputStream.close();
								parcelFileDescriptor.close();
							} catch (IOException ignored) {}
						}

						// Only names copied without error are recorded. A later failure still
						// returns false, so fonts copied earlier stay on disk but are not handed
						// to the dialog.
						fileArray.add(name);
					}
				} catch (Exception e) {
					return false;
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Results reach the font dialog only if the whole batch succeeded, at least one font
			// was copied, and the dialog is still showing.
			if(result && !fileArray.isEmpty() && userFontDialog != null && userFontDialog.isShowing()) userFontDialog.safAddFont(fileArray);
		}
	}

	// 3. 파일(외부저장소) --------------------------------------------------------------------------------------------------------------------------------------------
	public String getFileName(Uri uri) {
		String result = null;

		// For content URIs the provider's DISPLAY_NAME is used. If that is missing, or the URI is
		// not content, the last path segment is used instead.
		if(uri.getScheme().equals("content")) {
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
			} finally {
				if(cursor != null) cursor.close();
			}
		}

		if(result == null) result = uri.getLastPathSegment();
		return result;
	}

	// ============================== ACTIVITY CALLBACK ==============================
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// On grant, the original row is clicked again so its action runs without a second tap.
		// Denial of the account-related requests (1001, 1002, 1004) shows a snackbar leading to
		// app settings; denial of 1003 or 1005 gives no feedback.
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case 1001: findViewById(R.id.sync_account).performClick(); break;
				case 1002: findViewById(R.id.restore_gdrive).performClick(); break;
				case 1003: findViewById(R.id.restore_storage).performClick(); break;
				case 1004: findViewById(R.id.clean_gdrive).performClick(); break;
				case 1005: findViewById(R.id.data_export).performClick(); break;
			}
		} else {
			switch (requestCode) {
				case 1001:
				case 1002:
				case 1004: showSyncSnackBar(); break;
			}
		}
	}

	/**
	 * The snackbar action opens this app's system details page; any failure to start it is
	 * ignored.
	 */
	public void showSyncSnackBar() {
		Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.deco_063), Snackbar.LENGTH_LONG)
				.setAction(getString(R.string.dialog_10), view -> {
					try {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package",getPackageName(),null);
						intent.setData(uri);
						startActivity(intent);
					} catch (Exception ignored) {}
				});
		Utils.SnackBarStyle(this, snackbar);
		snackbar.show();
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			return "";
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Uri uri;
		// Only RESULT_OK results are handled; cancelled activities change nothing.
		// Utils.lockState2 is still cleared after every result, whatever the code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 21:
					setAccount(data);
					break;
				case 25:
					if(data != null && data.getBooleanExtra("restoreOK",false)) settingsSyncDate();
					break;
				case REQUEST_ACCOUNT_PICKER_CAL:
					// The chosen calendar account is saved separately from the sync account, then
					// refreshResults resumes the fetch.
					String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
					if(accountName != null) {
						mCredential.setSelectedAccountName(accountName);
						Utils.savePrefs("CAL_ACCOUNT_NAME", accountName);
					}

					refreshResults();
					break;
				case REQUEST_SAF_SCOPED_STORAGE:
					Utils.showToast(this,getString(R.string.backup_51));
					break;
				case Utils.RESULT_BILLING:
					isPurchases = true;
					break;
				case REQUEST_INIT_PASSWORD:
					// Stores the password LoginActivity returned before checking the row; checking
					// it also makes the listener save LOGIN_CHECKBOX as true.
					Utils.savePrefs("RESULT_PASSWORD",data.getStringExtra("resultPassword"));
					login_pw.setChecked(true);
					break;
				case REQUEST_INIT_FINGERPRINT:
					login_fp.setChecked(true);
					break;
				case Utils.REQUEST_SAF_FILE:
					if(data != null) {
						ClipData clipData;
						ArrayList<Uri> uriList = new ArrayList<>();

						// A single pick arrives in getData and a multiple pick in ClipData, so
						// both shapes end in one URI list.
						if ((clipData = data.getClipData()) == null) uriList.add(data.getData());
						else for (int a = 0; a < clipData.getItemCount(); a++) uriList.add(clipData.getItemAt(a).getUri());

						new SetFileView(uriList).execute();
					}
					break;
				case Utils.REQUEST_SAF_DIR: // 백업 파일 가져오기
					if(data != null && (uri = data.getData()) != null) {
						ImportSummaryDialog dialog = new ImportSummaryDialog(this, uri);
						dialog.setOnDismissListener(dialog1 -> {
							// Only a successful import sets the flag; nfinish returns it as
							// isImportData so the caller can reload.
							if(dialog.isImportSuccessful()) isImportSuccessful = true;
						});
						dialog.show();
					}
					break;
			}
		}

		Utils.lockState2 = false;
	}

	private void setAccount(Intent data) {
		String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		// Picking the account already in use changes nothing.
		if (accountName != null && mAccountName != null && mAccountName.equals(accountName)) return;

		if(accountName != null) {
			mAccountName = accountName;
			// A new account saves its name, clears SYNC_NAME and drops both cached Drive services,
			// so later sync code builds a fresh service for this account.
			Utils.savePrefs("ACCOUNT_NAME", accountName);

			Utils.savePrefs("SYNC_NAME", "");
			GoogleDriveUtils.mService = null;
			mService = null;

			sync_account.setSummary(accountName);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.onResumeLockState(this);
	}

	private boolean oldEnableFontScale;
	private boolean oldHoliday = false;
	private String oldCountry = "Holiday";
	/**
	 * Saves changeTheme, starts TagNDiaryActivity as the root of a fresh task, then ends the
	 * process with System.exit(0), so the app starts again and reads the stored settings from
	 * scratch.
	 */
	public static void restartThroughIntentCompatMakeRestartActivityTask(Context context) {
		Utils.savePrefs("changeTheme",true);
		Intent intent = new Intent(context, TagNDiaryActivity.class);
		context.startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
		System.exit(0);
	}

	/**
	 * Checks in priority order. A font change restarts the app and returns without finish. A
	 * purchase, account change or font-scale change refreshes the main activity and finishes
	 * without a result. Otherwise RESULT_OK carries change flags.
	 */
	private void nfinish() {
		if(!oldUserFont.equals(Utils.pref.getString("appFont","Default"))) {
			restartThroughIntentCompatMakeRestartActivityTask(this);
			return;
		}
		else if(isPurchases) refresh();
		else if(oldAccountName != null && !oldAccountName.equals(mAccountName)) {
			mService = null;
			refresh();
		} else if(oldEnableFontScale != Utils.pref.getBoolean("enable_fontScale",true) || oldFontScale != Utils.pref.getFloat("fontScale",1f)) refresh();
		else {
			// Reuses the launching Intent as the result and adds only the flags whose values
			// changed. Example: note_font changed from 16 to 18 adds isUpdateFontSize true.
			Intent intent = getIntent();
			intent.putExtra("isImportData", isImportSuccessful);
			if(oldFontSize != Utils.pref.getInt("note_font",16)) intent.putExtra("isUpdateFontSize",true);
			if(!oldUrlStyle.equals(Utils.pref.getString("urlStyle","#FF807A" + "\u2015" + "1" + "\u2015" + "1"))) intent.putExtra("isUpdateUrlStyle",true);
			if(!Utils.isKoJaLanguage() && oldDateFormat != Utils.pref.getInt("date_format",4)) intent.putExtra("isUpdateDateFormat",true);
			if(oldHoliday != date_holiday.isChecked()) intent.putExtra("isUpdateHoliday",true);
			// The country flag is sent only while holidays are on, since a changed list matters
			// only then.
			if(date_holiday.isChecked() && !oldCountry.equals(Utils.pref.getString("CountryList", "Holiday"))) intent.putExtra("isUpdateCountry",true);
			setResult(RESULT_OK,intent);
		}

		finish();
	}

	private void refresh() {
		// Restarts the main screen by finishing TagNDiaryActivity.PopActivity and starting a new
		// instance of its class; it does nothing when that reference is null or already finishing.
		if(TagNDiaryActivity.PopActivity != null && !TagNDiaryActivity.PopActivity.isFinishing()) {
			TagNDiaryActivity.PopActivity.finish();
			TagNDiaryActivity.PopActivity.startActivity(new Intent(TagNDiaryActivity.PopActivity, TagNDiaryActivity.PopActivity.getClass()));
		}
	}

	private void backPressedCallback() {
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				backAction();
			}
		});
	}

	private void backAction() {
		// A visible snackbar is dismissed first, so one back press closes it and the next runs
		// nfinish.
		if (mSnackbar != null && mSnackbar.isShown()) mSnackbar.dismiss();
		else nfinish();
	}
}
