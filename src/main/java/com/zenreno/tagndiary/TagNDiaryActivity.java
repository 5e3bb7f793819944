/*
 * Runs the app's main screen: a memo timeline and, for premium users, a background-music playlist,
 * both inside a sliding navigation drawer. Memos come from Utils.db and are reordered by list
 * preferences. The timeline supports multi-select for recolouring, retagging and deleting memos.
 * The playlist is shared with a bound MusicService and driven through a MediaController that calls
 * back into this activity. Results from child screens, permission prompts and account pickers all
 * return through onActivityResult or onRequestPermissionsResult, which refresh views and start
 * backups. Lifecycle hooks handle the lock screen, theme changes and cleanup on exit.
 */
package com.zenreno.tagndiary;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenreno.audio.AudioListActivity;
import com.zenreno.calendar.CalendarActivity;
import com.zenreno.dialog.AdDialog;
import com.zenreno.dialog.ColorPickerDialog;
import com.zenreno.dialog.CustomDialog;
import com.zenreno.dialog.InfoPremiumDialog;
import com.zenreno.dialog.MenuDrawer;
import com.zenreno.dialog.MonthPicker;
import com.zenreno.dialog.MusicMenuDrawer;
import com.zenreno.dialog.PopDialog;
import com.zenreno.dialog.STagDialog;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.file.FileListActivity;
import com.zenreno.group.GroupFavoriteActivity;
import com.zenreno.group.GroupReminderActivity;
import com.zenreno.group.GroupTagActivity;
import com.zenreno.group.GroupTodoActivity;
import com.zenreno.group2.SearchActivity;
import com.zenreno.group2.TrashActivity;
import com.zenreno.inapp.PurchaseHistory;
import com.zenreno.lib.duonavigationdrawer.DuoDrawerLayout;
import com.zenreno.lib.duonavigationdrawer.DuoDrawerToggle;
import com.zenreno.lib.errorview.ErrorView;
import com.zenreno.lib.filepicker.FilePicker;
import com.zenreno.lib.filepicker.model.EssFile;
import com.zenreno.lib.springylib.SpringAnimationType;
import com.zenreno.lib.springylib.SpringyAnimator;
import com.zenreno.lib.vumeter.VuMeterView;
import com.zenreno.lib.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import com.zenreno.list.ListMemoAdapter;
import com.zenreno.list.PinnedHeaderListView;
import com.zenreno.map.MapActivity;
import com.zenreno.musicplayer.MediaController;
import com.zenreno.musicplayer.MusicPlaylistAdapter;
import com.zenreno.musicplayer.MusicService;
import com.zenreno.musicplayer.Song;
import com.zenreno.musicplayer.helper.SimpleItemTouchHelperCallback;
import com.zenreno.nav.SettingsActivity;
import com.zenreno.photo.PhotoFullScreenActivity;
import com.zenreno.photo.PhotoListActivity;
import com.zenreno.sketch.DrawingListActivity;
import com.zenreno.sqlite.helper.TagNDBHelper;
import com.zenreno.sqlite.table.Cover;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sync.GoogleDriveUtils;
import com.zenreno.sync.SyncActivity;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.HolidayUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.PermissionUtils;
import com.zenreno.utils.Utils;
import com.zenreno.video.VideoListActivity;
import com.zenreno.youtube.YoutubeListActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Implementing MediaPlayerControl lets the MediaController read position and duration from
 * MusicService through this activity; OnStartDragListener lets playlist rows start a drag on
 * mItemTouchHelper.
 */
public class TagNDiaryActivity extends SyncActivity
        implements MediaController.MediaPlayerControl, MusicPlaylistAdapter.OnStartDragListener {

    /**
     * initUtils sets this static to the running instance, so it refers to the newest main screen
     * until another instance replaces it.
     */
    public static Activity PopActivity;

    private PinnedHeaderListView memoList;
    private ErrorView memoEmpty;
    private TextView main_title, ymDate;
    private LinearLayout listYm;
    /**
     * These flags mirror the preference keys of the same names; UpdateListOptions compares them
     * with the stored values to decide how much of the list to rebuild.
     */
    private boolean listMonthly, listSimply, listBackground, listRichText, listTags;
    /**
     * mMonth runs from 1 to 12 because initDate adds 1 to Calendar.MONTH; mOrder equal to 1 keeps
     * the database order, and any other value reverses it.
     */
    private int mYear, mMonth, mSortBy, mOrder, listLines;
    private ListMemoAdapter memoAdapter;
    /**
     * memoListArray replaces this reference instead of filling it, so each reload must reach the
     * adapter through swapData or a new ListMemoAdapter.
     */
    private ArrayList<Memo> memoArray = new ArrayList<>();
    private ImageView s_all, bgmIcon;
    private FloatingActionButton floating;
    private STagDialog sDialog;

    private RecyclerView musicList;
    private ErrorView musicEmpty;
    private TextView s_title;
    private TextView ss_title;
    private ImageView ss_all;
    private RelativeLayout s_toolbar;
    private RelativeLayout ss_toolbar;
    private LinearLayout shuffle;
    private ItemTouchHelper mItemTouchHelper;
    private VuMeterView vuMeter;

    /**
     * musicSortBy 0 means the manual order left by dragging; 1, 2 and 3 sort by title, artist and
     * album in UpdateMusicOption.
     */
    private int musicTitle, musicSortBy, musicOrder;
    /**
     * Holds the row tapped while the notification permission was being asked, so the click can be
     * replayed when the answer with request code 101 arrives.
     */
    private int tempPosition;
    /**
     * The same list object goes to MusicPlaylistAdapter and MusicService.setList and is never
     * reassigned, so in-place sorts, appends and clears are seen by both.
     */
    private ArrayList<Song> songArray = new ArrayList<>();
    private Intent playIntent;
    private MusicService musicSrv;
    /**
     * True only between onServiceConnected and onServiceDisconnected; every method that touches
     * musicSrv for state checks it first.
     */
    private boolean musicBound = false;
    private MediaController controller;

    private View timelineView, musicPlayView;
    /**
     * Set by ViewVisibility to the page now shown; pageAnimation fades it out, so it must be set
     * before the first page switch, which initTimeline does during onCreate.
     */
    private View previousView;
    /**
     * Holds the menu item picked in the last MenuDrawer, read back in its dismiss listener.
     */
    private int navItemId = -1;
    private CardView cardView;
    private TextView prevNavView;

    private CircleImageView nav_avatar;
    private ZzHorizontalProgressBar nav_progressBar;
    /**
     * Path of an image picked while the cover panel is open; saveAvatar copies it in when the
     * panel closes, and an empty value means nothing to save.
     */
    private String newAvatarPath;

    /**
     * Time of the last back press that showed the exit hint, used by mFinish to detect a second
     * press within two seconds.
     */
    private long pressTime;
    /**
     * paused is set in onPause and cleared in onResume; playbackPaused records a pause made
     * through the controller; isStart becomes true after the first lock-screen launch.
     */
    private boolean paused = false, playbackPaused = false, isStart = false;
    /**
     * isDarkTheme is taken once at creation so onConfigurationChanged can tell whether the
     * day/night mode actually changed.
     */
    private boolean isCoverView, isDarkTheme = false;

    private AdLoader adLoader;
    private DuoDrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Order matters: initUtils loads the list preferences the adapter is built from, findViews
        // fills main_title, ymDate and cardView for the later steps, and initTimelineView sets
        // previousView before any page animation can run.
        initAds();
        initUtils();
        showUpdate();
        findViews();
        initToolbar();
        initNavigation();
        initTimelineView();
        initMusicPlayView();
        savedFields();
        syncGDrive();
        backPressedCallback();
    }

    private void initUtils() {
        PopActivity = this;
        Utils.currentView = 0;
        // Defaults here must match those in UpdateListOptions, or the first options change would
        // see a difference that isn't there.
        mSortBy = Utils.pref.getInt("listSortBy", 0);
        mOrder = Utils.pref.getInt("listOrder", 1);
        listLines = Utils.pref.getInt("listLines", 4);// 보기설정 제목 텍스트 줄수
        listSimply = Utils.pref.getBoolean("listSimply", false);// 보기설정 간단히
        listBackground = Utils.pref.getBoolean("listBackground", true);// 보기설정 배경색
        listRichText = Utils.pref.getBoolean("listRichText", true);// 보기설정 글꼴
        listMonthly = Utils.pref.getBoolean("listMonthly", false);// 보기설정 월별보기
        listTags = Utils.pref.getBoolean("listTags", true);// 보기설정 태그보기
        musicTitle = Utils.pref.getInt("musicTitle", 0);
        musicSortBy = Utils.pref.getInt("musicSortBy", 0);
        musicOrder = Utils.pref.getInt("musicOrder", 0);
        isDarkTheme = Utils.isDarkTheme(this);

        // Runs once for a Korean locale: it turns on holidays with the list "Holiday_30" and sets
        // CountryKo so later launches keep whatever the user changed.
        if (Utils.language.equals("ko") && !Utils.pref.getBoolean("CountryKo", false)) {
            Utils.edit.putBoolean("cal_holiday", true);
            Utils.edit.putString("CountryList", "Holiday_30");//활성화된 휴일 국가 목록
            Utils.edit.putBoolean("CountryKo", true);
            Utils.edit.commit();
        }
        // Called after the defaults above are committed so the holiday lists are built from them
        // on the very first launch.
        initHolidays();

        // Clears the shared download list left from an earlier run of the activity.
        Utils.downloadList.clear();
    }

    private void findViews() {
        mDrawerLayout = findViewById(R.id.drawer);
        nav_avatar = findViewById(R.id.nav_avatar);
        nav_progressBar = findViewById(R.id.nav_progressbar);
        vuMeter = findViewById(R.id.nav_vumeter);
        bgmIcon = findViewById(R.id.nav_bgm_icon);
        main_title = findViewById(R.id.main_title);
        listYm = findViewById(R.id.list_ym);
        ymDate = findViewById(R.id.list_ym_date);
        action_sync = findViewById(R.id.action_sync);
        action_sync_fail = findViewById(R.id.action_sync_fail);
        floating = findViewById(R.id.floating_btn);
        timelineView = findViewById(R.id.timelineView);
        musicPlayView = findViewById(R.id.musicPlayView);
        cardView = findViewById(R.id.cardView);

        sync_account = findViewById(R.id.nav_cover_account);
        sync_date = findViewById(R.id.nav_sync_date);
        sync_info = findViewById(R.id.nav_sync_info);
    }

    private void syncGDrive() {
        // Syncing starts only with the accounts permission, after the intro has been seen, and not
        // when the activity is being recreated for a theme change, which sets changeTheme.
        if(PermissionUtils.hasPermission(this, "android.permission.GET_ACCOUNTS")) {
            boolean isIntro = Utils.pref.getBoolean("isIntro", false);
            boolean isChange = Utils.pref.getBoolean("changeTheme", false);
            if(isIntro && !isChange) startSyncDiaryGDrive();
        }
    }

    private void initToolbar() {
        s_toolbar = findViewById(R.id.selection_toolbar);
        s_title = findViewById(R.id.selection_title);
        s_all = findViewById(R.id.selection_01);
        ImageView s_add_bdcolor = findViewById(R.id.selection_02);
        ImageView s_add_tag = findViewById(R.id.selection_03);
        ImageView s_delete = findViewById(R.id.selection_04);
        s_all.setImageResource(R.drawable.ic_selection_all_s);
        s_delete.setImageResource(R.drawable.ic_action_delete_a);
        s_add_bdcolor.setImageResource(R.drawable.ic_selection_bgcolor);
        s_add_tag.setImageResource(R.drawable.ic_selection_tag);
        s_delete.setVisibility(View.VISIBLE);
    }

    private void initNavigation() {
        DisplayMetrics dm= getResources().getDisplayMetrics();
        int displayW = dm.widthPixels;
        int displayH = dm.heightPixels - Utils.getStatusBarHeight(this);
        // The back panel is sized to 30% of the width and 70% of the height below the status bar;
        // on a 1080×2340 screen with an 80 px bar that is 324×1582 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(displayW * 0.3f), (int)(displayH * 0.7f));
        params.addRule(RelativeLayout.ALIGN_PARENT_END); params.addRule(RelativeLayout.CENTER_VERTICAL);
        findViewById(R.id.back_content).setLayoutParams(params);

        DuoDrawerToggle drawerToggle = new DuoDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setActivity(this);
        mDrawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // A closed drawer hides the menu and squares off the content card; setCardViewRadius
        // restores the radius as the drawer moves.
        if(!mDrawerLayout.isDrawerVisible()) {
            mDrawerLayout.getMenuView().setAlpha(0f);
            cardView.setRadius(0f);
        }

        initCover();
        // Premium users get the music and calendar entries instead of the today's-checklist
        // progress bar, which only non-premium users see.
        if(Utils.isPremium()) {
            findViewById(R.id.nav_progress).setVisibility(View.GONE);
            findViewById(R.id.nav_bgm).setVisibility(View.VISIBLE);
            findViewById(R.id.nav_calendar).setVisibility(View.VISIBLE);
        } else {
            todayCheckBoxProgress();
        }

        TextView nightTheme = findViewById(R.id.nav_night);
        if(Utils.isDarkTheme(this)) {
            nightTheme.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_day, 0, 0, 0);
            nightTheme.setText(getString(R.string.ss_008));
        } else {
            nightTheme.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_night, 0, 0, 0);
            nightTheme.setText(getString(R.string.ss_007));
        }

        // Tapping the drawer area closes an open drawer; a closed one ignores the tap.
        findViewById(R.id.navDrawer).setOnClickListener(view -> { if(isOpenDrawer()) mDrawerLayout.closeDrawer();
        });
    }

    public void setCardViewRadius(float radius) {
        cardView.setRadius(radius);
    }

    /**
     * Opening the drawer while the music page is shown (currentView 1) switches back to the
     * timeline, so the drawer always leads back to the memo list.
     */
    public void duoDrawerOpened() {
        if(Utils.currentView == 1) {
            pageAnimation(timelineView);
            initTimeline();
        }
    }

    public void ToggleDrawer(View v) {
        // Used by the action_nav button through actionItemClick.
        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }else{
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public boolean isOpenDrawer() {
        return mDrawerLayout.isDrawerOpen();
    }

    private void closeDrawerCheck() {
        if(memoAdapter.isSelection()) unSelection();
    }

    public void initHolidays() {
        Utils.koholidaysName.clear();
        Utils.koholidaysDate.clear();
        Utils.holidaysName.clear();
        Utils.holidaysDate.clear();
        // The holiday switch defaults to on for Korean or Japanese UI; when off, all four lists
        // stay empty after the clears above.
        if(Utils.pref.getBoolean("cal_holiday", Utils.isKoJaLanguage())) {
            String Pref = Utils.pref.getString("CountryList", "Holiday");//휴일 국가 설정 정보를 스트링으로 불러옵니다.
            // The setting is a prefix and country codes joined by "_"; "Holiday_30" splits into
            // ["Holiday", "30"], so the loop starts at index 1 to skip the prefix.
            String[] countryList = Pref.split("_");
            for(int i = 1; i < countryList.length; i++) {
                // The code "30" is routed to HolidayUtils.getKoreaHolidays() and fills the
                // koholidays lists; every other code is read from a preference named by that code
                // and fills the general lists.
                if (countryList[i].equals("30")) {
                    String holidays = HolidayUtils.getKoreaHolidays();
                    // Holiday strings are ":"-separated entries after a leading segment, so index
                    // 0 is skipped; each entry is name and date joined by "_", giving temp[0] and
                    // temp[1].
                    String[] holidayList = holidays.split(":");
                    for (int j = 1; j < holidayList.length; j++) {
                        String[] temp = holidayList[j].split("_");
                        Utils.koholidaysName.add(temp[0]);
                        Utils.koholidaysDate.add(temp[1]);
                    }
                } else {
                    // A code with no stored string yields "", which splits to a single element, so
                    // the inner loop adds nothing.
                    String holidays = Utils.pref.getString(countryList[i], "");//"휴일 국가" 선택값을 리스트로 변환합니다.
                    String[] holidayList = holidays.split(":");
                    for (int j = 1; j < holidayList.length; j++) {
                        String[] temp = holidayList[j].split("_");
                        Utils.holidaysName.add(temp[0]);
                        Utils.holidaysDate.add(temp[1]);
                    }
                }
            }
        }
    }

    private void initTimelineView() {
        memoList = findViewById(R.id.memoList);
        memoEmpty = findViewById(R.id.emptyView);

        // initDate must run before the label is set and before memoListArray, which needs mYear
        // and mMonth for the monthly query.
        initDate();
        ymDate.setText(DateUtils.format(String.valueOf(mYear), String.valueOf(mMonth)));
        // The picker only reloads when OK was pressed and the year or month actually differs,
        // avoiding a needless query and animation.
        ymDate.setOnClickListener(v -> {
            MonthPicker monthPicker = new MonthPicker(this, mYear, mMonth);
            monthPicker.setOnDismissListener(dialog -> {
                if(monthPicker.isOK) {
                    if(mYear != monthPicker.selectedYear || mMonth != monthPicker.selectedMonth) {
                        mYear = monthPicker.selectedYear;
                        mMonth = monthPicker.selectedMonth;
                        UpdateListByDate();
                    }
                }
            });
            monthPicker.show();
        });
        findViewById(R.id.list_ym_prev).setOnClickListener(v -> {
            // Going back from January wraps to December of the previous year: mMonth 1 becomes 12
            // and mYear drops by one.
            if(mMonth <= 1) {mMonth = 12; mYear--;}
            else mMonth--;
            UpdateListByDate();
        });
        findViewById(R.id.list_ym_next).setOnClickListener(v -> {
            // Going forward from December wraps to January: mMonth 12 is above 11, so it becomes 1
            // and mYear rises by one.
            if(mMonth > 11) {mMonth = 1; mYear++;}
            else mMonth++;
            UpdateListByDate();
        });

        // Visibility of the title or month bar is set before loading so the monthly flag read in
        // initUtils shows the matching header.
        listYmVisibility();
        memoListArray();
        memoAdapter = new ListMemoAdapter(this, Glide.with(this), memoArray,
                mSortBy, listLines, listMonthly, listSimply, listBackground, listRichText, listTags);
        memoList.setLayoutManager(new LinearLayoutManager(this));
        memoList.setNestedScrollingEnabled(false);
        // The adapter serves as the pinned-header source; updatePinnedHeader can detach it by
        // passing null.
        memoList.setPinnedHeaderInterface(memoAdapter);
        memoList.setAdapter(memoAdapter);
        Utils.playLayoutAnimation(this, memoList, 1);
        // Shows the empty view instead of the list when no memos were loaded.
        emptyMemoList();
        // Marks the timeline as the current page, records it as previousView and unlocks the
        // drawer.
        initTimeline();
    }

    private void initDate() {
        GregorianCalendar date = new GregorianCalendar();
        // GregorianCalendar months are zero-based, hence the +1 so mMonth matches the picker and
        // the month query.
        mYear = date.get(Calendar.YEAR);
        mMonth = date.get(Calendar.MONTH) + 1;
    }

    private void UpdateListByDate() {
        // Refreshes the label first, then queues the layout animation so the rows reloaded by
        // UpdateMemoList animate in.
        ymDate.setText(DateUtils.format(String.valueOf(mYear), String.valueOf(mMonth)));
        Utils.playLayoutAnimation(this, memoList, 1);
        UpdateMemoList();
    }

    public void UpdateTimelineHeader(String date) {
        main_title.setText(date);
    }

    private void listYmVisibility() {
        // Monthly mode swaps the plain title for the month bar with its prev/next buttons; only
        // one of the two is visible.
        main_title.setVisibility(listMonthly ? View.GONE : View.VISIBLE);
        listYm.setVisibility(listMonthly ? View.VISIBLE : View.GONE);
    }

    private void memoListArray() {
        // Monthly mode queries by a key of the year, a hyphen and the month as padded by
        // Utils.doubleString; otherwise all memos are loaded, both in mSortBy order.
        memoArray = listMonthly ? Utils.db.getMonthlyMemoList(mYear + "-" + Utils.doubleString(mMonth), mSortBy) :
                Utils.db.getAllMemoList(mSortBy);
        // The database returns one direction; any mOrder other than 1 reverses the loaded list in
        // place.
        if(mOrder != 1) Collections.reverse(memoArray);
    }

    private void emptyMemoList() {
        // The empty view and the list are always shown in opposite states.
        boolean mHasItems = !memoArray.isEmpty();
        memoEmpty.setVisibility(mHasItems ? View.GONE : View.VISIBLE);
        memoList.setVisibility(mHasItems ? View.VISIBLE : View.GONE);
    }

    public void updatePinnedHeader(boolean isPinned) {
        if(isPinned) {
            memoList.setPinnedHeaderInterface(memoAdapter);
        } else {
            memoList.setPinnedHeaderInterface(null);
        }
    }

    private void OpenMenuDrawer() {
        // The drawer gets the current options and writes changes to preferences; the dismiss
        // listener then reads them back.
        MenuDrawer menuDrawer = new MenuDrawer(this, mSortBy, mOrder, listLines, listMonthly, listSimply, listBackground, listRichText, listTags);
        menuDrawer.setOnDismissListener(dialog -> {
            // Line count is saved before UpdateListOptions so the new value is in preferences when
            // it compares.
            menuDrawer.saveListLines();
            UpdateListOptions();
            navItemId = menuDrawer.getNavItemId();
            switch (navItemId) {
                case R.id.menu_nav_01:
                    // The first menu item starts selection mode with nothing selected, passing -1;
                    // it only applies on the timeline page.
                    if(Utils.currentView == 0) MemoListItemLongClick(-1);
                    break;
                case R.id.menu_nav_02:
                    launchSyncDiaryGDrive();
                    break;
                case R.id.menu_nav_03:
                    settingsIntent();
                    break;
            }
        });
        menuDrawer.show();
    }

    public void UpdateListOptions() {
        // Every value is read fresh with the same defaults as initUtils so each "_same" flag
        // reflects a real change.
        int NsortBy = Utils.pref.getInt("listSortBy", 0);
        int NOrder = Utils.pref.getInt("listOrder", 1);
        int NLines = Utils.pref.getInt("listLines", 4);
        boolean NMonthly = Utils.pref.getBoolean("listMonthly", false);
        boolean NSimply = Utils.pref.getBoolean("listSimply", false);
        boolean NBackground = Utils.pref.getBoolean("listBackground", true);
        boolean NRichText = Utils.pref.getBoolean("listRichText", true);
        boolean NTags = Utils.pref.getBoolean("listTags", true);
        boolean mSortBy_same = mSortBy == NsortBy;
        boolean mOrder_same = mOrder == NOrder;
        boolean mLines_same = listLines == NLines;
        boolean mMonthly_same = listMonthly == NMonthly;
        boolean mSimply_same = listSimply == NSimply;
        boolean mBackground_same = listBackground == NBackground;
        boolean mRichText_same = listRichText == NRichText;
        boolean mTags_same = listTags == NTags;
        // Nothing happens when all eight options match; otherwise the fields are updated first and
        // then the cheapest refresh that covers the change is chosen.
        if(!mSortBy_same || !mOrder_same || !mLines_same || !mMonthly_same || !mSimply_same || !mBackground_same || !mRichText_same || !mTags_same) {
            mSortBy = NsortBy;
            mOrder = NOrder;
            listLines = NLines;
            listMonthly = NMonthly;
            listSimply = NSimply;
            listBackground = NBackground;
            listRichText = NRichText;
            listTags = NTags;
            // If only the order changed, reversing the list in place is enough; a sort or monthly
            // change needs a new query.
            if(mSortBy_same && mMonthly_same) {
                if(!mOrder_same) Collections.reverse(memoArray);
            } else {
                // The header switches between title and month bar only when monthly mode itself
                // changed.
                if(!mMonthly_same) listYmVisibility();
                memoListArray();
            }
            // Toggling the simple view builds a new adapter, presumably because row layouts
            // differ; other changes reuse the adapter through swapData.
            if(!mSimply_same) {
                memoAdapter = new ListMemoAdapter(this, Glide.with(this), memoArray,
                        mSortBy, listLines, listMonthly, listSimply, listBackground, listRichText, listTags);
                memoList.setPinnedHeaderInterface(memoAdapter);
                memoList.setAdapter(memoAdapter);
            } else {
                // 간단히 보기에서 줄수만 바뀐 경우 목록을 다시 그리지 않음
                if(NSimply && mSortBy_same && mOrder_same && mMonthly_same && mBackground_same && mRichText_same && mTags_same) return;
                memoAdapter.swapData(memoArray, mSortBy, listLines, listMonthly, listSimply, listBackground, listRichText, listTags);
            }
            Utils.playLayoutAnimation(this, memoList, 1);
            emptyMemoList();
        }
    }

    public void mainNavItemClick (View v) {
        // A click rejected by Utils.clickInterval() is ignored, so rapid taps cannot open a screen
        // twice.
        if (!Utils.clickInterval()) return;
        switch (v.getId()) {
            case R.id.nav_avatar_s:
            case R.id.nav_back:
                toggleCoverView();
                break;

            case R.id.nav_cover_account:
                // When the permission check returns false, onRequestPermissionsResult opens the
                // picker once REQUEST_GET_ACCOUNT is granted.
                if(PermissionUtils.checkAccountPermission(this, Utils.REQUEST_GET_ACCOUNT)) launchGooglePicker(this);
                break;

            case R.id.nav_cover_photo:
                // Same pattern: the gallery opens here when the image permission is already held,
                // or later from onRequestPermissionsResult.
                if(PermissionUtils.checkImagePermission(this, Utils.REQUEST_READ_MEDIA_IMAGES)) Utils.openGallery(this, 1);
                break;

            case R.id.nav_cover_sync:
                launchSyncDiaryGDrive();
                break;

            case R.id.nav_night:
                Utils.applyDayNightTheme(this);
                break;

            case R.id.nav_favorites:
                // The request code picks how onActivityResult refreshes: 104, 102 and 113 all lead
                // to SyncUpdateViews; 109, 108 and 107 have their own branches.
                Utils.callActivityForResult(this, new Intent(this, GroupFavoriteActivity.class), 104, R.anim.n_fade_in);
                break;

            case R.id.nav_tags:
                Utils.callActivityForResult(this, new Intent(this, GroupTagActivity.class), 104, R.anim.n_fade_in);
                break;

            case R.id.nav_todo:
            case R.id.nav_progress:
                // The progress bar shown to non-premium users opens the same to-do screen as the
                // to-do entry.
                Utils.callActivityForResult(this, new Intent(this, GroupTodoActivity.class), 102, R.anim.n_fade_in);
                break;

            case R.id.nav_reminder:
                Utils.callActivityForResult(this, new Intent(this, GroupReminderActivity.class), 104, R.anim.n_fade_in);
                break;

            case R.id.nav_trash:
                Utils.callActivityForResult(this, new Intent(this, TrashActivity.class), 109, R.anim.n_fade_in);
                break;

            case R.id.nav_search:
                Utils.callActivityForResult(this, new Intent(this, SearchActivity.class), 108, R.anim.n_fade_in);
                break;

            case R.id.nav_bgm:
                // Music needs both premium and the audio permission; a grant that arrives later
                // reopens the page through onRequestPermissionsResult.
                if(Utils.isPremium()) {
                    if(PermissionUtils.checkAudioPermission(this, Utils.REQUEST_READ_MEDIA_AUDIO)) OpenMusicPlayView();
                } else {
                    new InfoPremiumDialog(this).show();
                }
                break;

            case R.id.nav_photo:
                Utils.callActivityForResult(this, new Intent(this, PhotoListActivity.class), 113, R.anim.n_fade_in);
                break;

            case R.id.nav_audio:
                Utils.callActivityForResult(this, new Intent(this, AudioListActivity.class), 113, R.anim.n_fade_in);
                break;

            case R.id.nav_video:
                Utils.callActivityForResult(this, new Intent(this, VideoListActivity.class), 113, R.anim.n_fade_in);
                break;

            case R.id.nav_youtube:
                Utils.callActivityForResult(this, new Intent(this, YoutubeListActivity.class), 113, R.anim.n_fade_in);
                break;

            case R.id.nav_file:
                Utils.callActivityForResult(this, new Intent(this, FileListActivity.class), 113, R.anim.n_fade_in);
                break;

            case R.id.nav_drawing:
                Utils.callActivityForResult(this, new Intent(this, DrawingListActivity.class), 113, R.anim.n_fade_in);
                break;

            case R.id.nav_map:
                Utils.callActivityForResult(this, new Intent(this, MapActivity.class), 107, R.anim.n_fade_in);
                break;

            case R.id.nav_calendar:
                if(Utils.isPremium()) {
                    calendarIntent();
                } else {
                    new InfoPremiumDialog(this).show();
                }
                break;

            case R.id.nav_settings:
                settingsIntent();
                break;

        }
    }

    public void actionItemClick(View v) {
        if (!Utils.clickInterval()) return;
        switch (v.getId()) {
            case R.id.floating_btn:
                NewMemoIntent(0);
                break;

            case R.id.action_sync:
                launchSyncDiaryGDrive();
                break;

            case R.id.action_01:
                OpenMenuDrawer();
                break;

            case R.id.action_nav :
                ToggleDrawer(v);
                break;
        }
    }

    public void MemoListItemClick(int position) {
        // Outside selection mode a tap opens the memo; inside it the tap toggles that row.
        if(!memoAdapter.isSelection()) {
            ListItemIntent(memoArray, position);
        } else {
            setSelectedItemToggle(position);
        }
    }

    public void MemoListItemLongClick(int position) {
        // With no rows, even the menu's select command does nothing, so selection mode never
        // starts on an empty list.
        if(memoAdapter.getItemCount() == 0) return;

        // The first long press shows the selection toolbar and then toggles the pressed row; later
        // long presses just toggle.
        if (!memoAdapter.isSelection()) {
            setSelection();
            setSelectedItemToggle(position);
        } else {
            setSelectedItemToggle(position);
        }
    }

    private void ListItemIntent(ArrayList<Memo> memoArray, int position) {
        // The whole list goes through the static Utils.mMemoArray and only the index goes in the
        // intent, so the editor reads the same objects this screen shows.
        Utils.mMemoArray = memoArray;
        Intent intent = new Intent(this, TagNAddActivity.class);
        // Mode 1 opens an existing memo at the given position; NewMemoIntent passes other modes
        // for a new memo.
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", position);
        Utils.callActivityForResult(this, intent, 100, R.anim.n_fade_in);
    }

    public void fullscreenPhotoView(int position, ArrayList<String> photoArray) {
        Intent intent = new Intent(this, PhotoFullScreenActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("photoArray", photoArray);
        // Code 101 has no branch in onActivityResult, so returning from the photo viewer refreshes
        // nothing.
        Utils.callActivityForResult(this, intent, 101, R.anim.n_fade_in);
    }

    private void NewMemoIntent(int mode) {
        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", mode);
        Utils.callActivityForResult(this, intent, 100, R.anim.n_fade_in);
    }

    public void settingsIntent() {
        Utils.callActivityForResult(this, new Intent(this, SettingsActivity.class), 110, R.anim.n_fade_in);
    }

    private void calendarIntent() {
        Utils.callActivityForResult(this, new Intent(this, CalendarActivity.class), 111, R.anim.n_fade_in);
    }

    private void setSelectedItemToggle(int position) {
        // -1 comes from the menu's select command and only resets the counter to 0, leaving the
        // adapter's selection unchanged.
        if(position == -1) {
            s_title.setText(String.valueOf(0));
            return;
        }
        // The toggle updates the adapter's selection; if that leaves zero rows, selection mode is
        // closed.
        memoAdapter.toggleSelection(position);
        int count = memoAdapter.getSelectedCount();
        int itemCount = memoAdapter.getMemoCount();
        if (count > 0) {
            s_title.setText(String.valueOf(count));
        } else {
            unSelection();
        }
        // The select-all icon is highlighted exactly when every memo is selected; getMemoCount is
        // used instead of getItemCount, which may also count headers.
        s_all.setSelected(itemCount == count);
    }

    private void setSelection() {
        // Cross-fades from the floating button to the selection toolbar, then redraws rows in
        // selection style.
        Utils.crossFadeAnimation(s_toolbar, floating, 400);
        memoAdapter.selectedItemChanged();
    }

    private void unSelection() {
        // Reverses setSelection: toolbar back to the floating button and rows back to normal.
        unSelectionToolbar(); memoAdapter.unSelectedItemChanged();
    }

    private void SyncBgColorItemChanged() {
        // After the adapter redraws the changed rows, the save time is updated and a memo backup
        // starts.
        memoAdapter.selectedBgColorChanged(); saveTime_launchBackupMemo();
    }

    private void SyncTagItemChanged() {
        memoAdapter.selectedTagChanged(); saveTime_launchBackupMemo();
    }

    /**
     * The list is reloaded as memoListArray loads it, the month's memos alone when the list is
     * monthly, and re-reversed to match mOrder before the adapter drops the selected rows.
     */
    private void SyncDeleteItemChanged() {
        memoListArray();
        memoAdapter.selectedItemRemoved(); emptyMemoList(); saveTime_launchBackupMemo();
    }

    /**
     * Swapping the argument order from setSelection makes the floating button fade in and the
     * toolbar fade out.
     */
    private void unSelectionToolbar() {
        Utils.crossFadeAnimation(floating, s_toolbar, 400);
    }

    private void setSelectedNavItemView(View view) {
        if(view instanceof TextView) {
            if(prevNavView == view) return;
            if(prevNavView != null ) setSelectedNavTextDrawable(prevNavView, false);
            setSelectedNavTextDrawable((TextView)view, true);
        }
    }

    private void setSelectedNavTextDrawable(TextView textView, boolean isSelect) {
        textView.setCompoundDrawablesWithIntrinsicBounds(isSelect ? R.drawable.oval_dot_red : R.drawable.oval_dot_black, 0, 0, 0);
        textView.setSelected(isSelect);
        prevNavView = textView;
    }

    public void selectedItemClick(View v) {
        if (!Utils.clickInterval()) return;
        switch (v.getId()) {
            case R.id.selection_01:
                // Acts as a toggle: with every memo selected it clears the selection, otherwise it
                // selects all and shows the new count.
                int count = memoAdapter.getSelectedCount();
                int itemCount = memoAdapter.getMemoCount();
                if(itemCount == count) {
                    v.setSelected(false);
                    memoAdapter.initSelection();
                    s_title.setText(String.valueOf(0));
                } else {
                    v.setSelected(true);
                    memoAdapter.allSelection(true);
                    s_title.setText(String.valueOf(memoAdapter.getSelectedCount()));
                }
                break;

            case R.id.selection_02:
                int count2 = memoAdapter.getSelectedCount();
                if(count2 > 0) {
                    // Empty strings mean no preset colour, and the dialog may return an empty
                    // colour or pattern to keep the old one.
                    final ColorPickerDialog colorPicker = new ColorPickerDialog(this, "", "");
                    colorPicker.setOnDismissListener(dialog -> {
                        if(colorPicker.isOK()) {
                            String sBgColor = colorPicker.sBgColor();
                            String sPattern = colorPicker.sPattern();
                            ArrayList<Memo> memoList = new ArrayList<>();
                            SparseBooleanArray selected = memoAdapter.getSelectedIds();
                            // Selected memos are collected from the adapter's sparse selection
                            // array first, so the database updates below do not iterate over the
                            // selection while changing it.
                            for (int i = selected.size() - 1; i >= 0; i--) {
                                if (selected.valueAt(i)) {
                                    Memo selectedItem = memoAdapter.getItem(selected.keyAt(i));
                                    if(selectedItem != null) memoList.add(selectedItem);
                                }
                            }
                            for (Memo memo : memoList) {
                                String bgColorString = memo.getBgColor();
                                // Background strings hold colour and pattern joined by "―"; for
                                // "A―B" with only a new colour C picked, the result is "C―B".
                                String[] oldColor = bgColorString.split("―");
                                String newColor = TextUtils.isEmpty(sBgColor) ? oldColor[0] : sBgColor;
                                String newPattern = TextUtils.isEmpty(sPattern) ? oldColor[1] : sPattern;
                                memo.setBgColor(newColor + "―" + newPattern);
                                Utils.db.updateMemo(memo);
                            }
                            SyncBgColorItemChanged();
                            // count2 was taken before the dialog, so the toast reports how many
                            // rows were selected when it opened.
                            Utils.showToast(this, String.format(Locale.US, getString(R.string.memo_109), count2));
                        }
                        // Selection ends whether the colour was applied or the dialog was
                        // cancelled.
                        unSelection();
                    });
                    colorPicker.show();
                } else {
                    Utils.showToast(this, getString(R.string.memo_110));
                }
                break;

            case R.id.selection_03:
                if(memoAdapter.getSelectedCount() > 0) {
                    // The dialog gets two listeners: one only dismisses, the other applies the
                    // chosen tags; either way, dismissal ends selection.
                    sDialog = new STagDialog(this, dismissTagClickListener, selectTagClickListener);
                    sDialog.setOnDismissListener(dialog -> unSelection());
                    sDialog.show();
                } else {
                    Utils.showToast(this, getString(R.string.memo_110));
                }
                break;

            case R.id.selection_04:
                int count3 = memoAdapter.getSelectedCount();
                if(count3 > 0) {
                    // With note_delete on, memos are deleted permanently and the dialog warns of
                    // that; otherwise they go to the trash and the message shows the count.
                    boolean notePass = Utils.pref.getBoolean("note_delete", false);
                    if(notePass) {
                        mCustomDialog = new CustomDialog(this,
                                getString(R.string.memo_021),
                                getString(R.string.memo_029),
                                getString(R.string.dialog_05),
                                getString(R.string.dialog_01),
                                SelectedDeleteClickListener, dismissClickListener);
                    } else {
                        mCustomDialog = new CustomDialog(this,
                                getString(R.string.memo_018),
                                String.format(Locale.US, getString(R.string.memo_079), count3),
                                getString(R.string.memo_025),
                                getString(R.string.dialog_01),
                                SelectedDeleteClickListener, dismissClickListener);
                    }
                    // Selection ends when the dialog closes, whether or not the delete ran.
                    mCustomDialog.setOnDismissListener(dialog -> unSelection());
                    mCustomDialog.show();
                } else {
                    Utils.showToast(this, getString(R.string.memo_110));
                }
                break;

            case R.id.selection_close:
                unSelection();
                break;
        }
    }

    /**
     * Plain dismissal; the dismiss listener set on the dialog clears the selection.
     */
    private View.OnClickListener dismissTagClickListener = v -> sDialog.dismiss();

    private View.OnClickListener selectTagClickListener = v -> {
        // Confirming with no tags chosen just closes the dialog and changes no memo.
        ArrayList<String> sTag = sDialog.getSTags();
        if(sTag.isEmpty()) {
            sDialog.dismiss();
        } else {
            ArrayList<Memo> memoList = new ArrayList<>();
            SparseBooleanArray selected = memoAdapter.getSelectedIds();
            // Same reverse walk over the adapter's selection as the colour change, collecting
            // non-null memos before updating.
            for (int i = selected.size() - 1; i >= 0; i--) {
                if (selected.valueAt(i)) {
                    Memo selectedItem = memoAdapter.getItem(selected.keyAt(i));
                    if(selectedItem != null) memoList.add(selectedItem);
                }
            }
            for (Memo memo : memoList) {
                String memoTag = memo.getTag();
                // Tags are merged: with "―a―b―" and chosen [b, c], removeAll leaves [a] and addAll
                // gives [a, b, c], so no tag is stored twice and chosen tags go last.
                ArrayList<String> tempTag = addTagString(memoTag);
                tempTag.removeAll(sTag);
                tempTag.addAll(sTag);
                memo.setTag(getSaveTagString(tempTag));
                Utils.db.updateMemo(memo);
            }
            SyncTagItemChanged();
            sDialog.dismiss();
            Utils.showToast(this, String.format(Locale.US, getString(R.string.ss_057), memoList.size()));
        }
    };

    private View.OnClickListener dismissClickListener = view -> {
        mCustomDialog.dismiss();
    };

    private View.OnClickListener SelectedDeleteClickListener = v -> {
        // The preference is read again here rather than taken from the dialog, so the branch
        // matches the current setting.
        boolean notePass = Utils.pref.getBoolean("note_delete", false);
        ArrayList<Memo> memoList = new ArrayList<>();
        int count = memoAdapter.getSelectedCount();
        SparseBooleanArray selected = memoAdapter.getSelectedIds();
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (selected.valueAt(i)) {
                Memo selectedItem = memoAdapter.getItem(selected.keyAt(i));
                if(selectedItem != null) memoList.add(selectedItem);
            }
        }
        for (Memo memo : memoList) {
            // Every reminder is cancelled, whether the memo is moved to the trash or deleted
            // outright.
            Utils.cancelReminder(getApplicationContext(), memo);
            // Permanent delete also removes the memo's files; the trash path only sets the trashed
            // flag and updates the row.
            if(notePass) {
                Utils.deleteMemoFiles(memo);
                Utils.db.deleteMemo(memo);
            } else {
                memo.setTrashed(1);
                Utils.db.updateMemo(memo);
            }
        }
        // Reloads the list and lets the adapter remove the selected rows, then shows the empty
        // view if needed and starts a backup.
        SyncDeleteItemChanged();
        mCustomDialog.dismiss();
        if(notePass) {
            // The count was read before deletion, since the selection is cleared afterwards.
            Utils.showToast(this, String.format(Locale.US, getString(R.string.todo_046), count));
        } else {
            Utils.showToast(this, String.format(Locale.US, getString(R.string.memo_080), count));
        }
    };

    /**
     * Parses the tag format written by getSaveTagString: "―a―b―" splits into ["", "a", "b"]
     * because Java drops trailing empty strings, and subList(1, …) skips the leading empty one.
     */
    private ArrayList<String> addTagString(String memoTag) {
        ArrayList<String> tempTag = new ArrayList<>();
        if(!TextUtils.isEmpty(memoTag)){
            String[] oldTag = memoTag.split("―");
            tempTag.addAll(Arrays.asList(oldTag).subList(1, oldTag.length));
        }
        return tempTag;
    }

    /**
     * Writes tags with "―" before each and one at the end, so [a, b] becomes "―a―b―"; an empty
     * list is stored as "".
     */
    private String getSaveTagString(ArrayList<String> tempTag) {
        if(tempTag.isEmpty()) return "";
        StringBuilder newTag = new StringBuilder();
        for (String s : tempTag) {
            newTag.append("―").append(s);
        }
        newTag.append("―");
        return newTag.toString();
    }

    private void initMusicPlayView() {
        // The music views, song list and controller are only set up for premium users; for others
        // musicAdapter and controller stay null.
        if(Utils.isPremium()) {
            SongFindViews();
            initSongList();
            setController();
            initUI();
        }
    }

    private void SongFindViews() {
        musicList = findViewById(R.id.music_recycler);
        musicEmpty = findViewById(R.id.bgm_empty);

        shuffle = findViewById(R.id.action_shuffle);
        // The shuffle button state is restored from the saved preference, which onServiceConnected
        // also falls back to.
        shuffle.setSelected(Utils.pref.getBoolean("musicShuffle", false));

        ss_toolbar = findViewById(R.id.music_selection_toolbar);
        ss_title = findViewById(R.id.music_selection_title);
        ss_all = findViewById(R.id.music_selection_01);

    }

    private MusicPlaylistAdapter musicAdapter;
    private void initUI() {
        musicList.setHasFixedSize(true);
        musicList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets songArray itself, so later in-place changes show after a notify or
        // swapData.
        musicAdapter = new MusicPlaylistAdapter(this, this, songArray);
        musicList.setAdapter(musicAdapter);
        emptyMusic();
        // The helper enables drag reordering; onStartDrag hands a dragged row to it.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(musicAdapter, this);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(musicList);
    }

    private void emptyMusic() {
        boolean mHasItems = !songArray.isEmpty();
        musicEmpty.setVisibility(mHasItems ? View.GONE : View.VISIBLE);
        musicList.setVisibility(mHasItems ? View.VISIBLE : View.GONE);
    }

    public void playSong() {
        // Highlights the row the service reports as playing and starts the drawer's level meter.
        musicAdapter.playSong(musicSrv.getSongPosn());
        navPlaySong(true);
    }

    public void updatePausePlay() {
        // Flips the state: a playing service leaves the foreground and shows state 2; otherwise it
        // re-enters the foreground and shows state 1.
        if (isPlaying()) {
            musicSrv.stopForeground(true);
            musicAdapter.updatePausePlay(2);
            navPlaySong(false);
        } else {
            musicSrv.startForegroundService();
            musicAdapter.updatePausePlay(1);
            navPlaySong(true);
        }
    }

    private void navPlaySong(boolean isPlay) {
        // While playing, the animated meter replaces the static music icon in the drawer; when
        // paused they switch back.
        if(isPlay) {
            vuMeter.resume(true);
            vuMeter.setVisibility(View.VISIBLE);
            bgmIcon.setVisibility(View.GONE);
        } else {
            vuMeter.pause();
            vuMeter.setVisibility(View.GONE);
            bgmIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        mItemTouchHelper.startDrag(holder);
    }

    public void itemMoveSortBy() {
        // A manual drag saves the new path order and resets sorting to 0, so the next options
        // change re-sorts from scratch.
        saveSongArray();
        Utils.savePrefs("musicSortBy", 0);
        musicSortBy = 0;
    }

    public void OpenMusicPlayView() {
        // The page needs a bound service; without one a toast is shown and nothing opens.
        if(musicSrv == null || !musicBound) { Utils.showToast(this, getString(R.string.ss_019)); return; }
        mDrawerLayout.closeDrawer(GravityCompat.START);
        if(Utils.currentView != 1) {
            // The 300 ms delay lets the drawer close before the page animates; if music is already
            // the current page, only the drawer closes.
            new Handler().postDelayed(() -> {
                pageAnimation(musicPlayView);
                initMusicPlay();
            },300);
        }
    }

    public void pauseForeground() {
        navPlaySong(false);
        // Pauses through the controller when it is visible, otherwise by clicking the drawer's
        // music icon.
        if(controller.isShowing()) controller.pauseButtonPerformClick();
        else findViewById(R.id.nav_bgm_icon).performClick();
    }

    public void initSongList() {
        // Cover row 1 holds the playlist as one string; initCover creates the row if it is
        // missing.
        Cover cover = Utils.db.getCover(1);
        if(cover != null) {
            String musicPath = cover.getMusic();
            if(!TextUtils.isEmpty(musicPath)) {
                // The stored string is paths joined by "―", written by getSavePathString; each
                // path is looked up in MediaStore and appended.
                String[] mPath = musicPath.split("―");
                for (String s : mPath) {
                    getSongList(s);
                }
            }
        }
    }

    public void getSongList(String musicPath) {
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = android.provider.MediaStore.Audio.Media.DATA + " = ? ";
        // MediaStore is queried for rows whose DATA column equals the path; a path no longer
        // indexed returns no rows and adds no song.
        Cursor musicCursor = musicResolver.query(musicUri, null, selection, new String[]{musicPath}, null);
        if(musicCursor != null && musicCursor.moveToFirst()){
            int idColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
            int titleColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
            int artistColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
            int albumColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM);
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String thisAlbum = musicCursor.getString(albumColumn);
                // The song keeps the given path instead of reading DATA back, so saved paths
                // round-trip unchanged.
                songArray.add(new Song(thisId, musicPath, thisTitle, thisArtist, thisAlbum));
            }
            while (musicCursor.moveToNext());
        }
    }

    public void saveSongArray() {
        Cover cover = Utils.db.getCover(1);
        if (cover != null) {
            // Saves the current songArray order, so sorting, drags, adds and deletes all persist
            // through this method.
            cover.setMusic(getSavePathString());
            Utils.db.updateCover(cover);
        }
    }

    private String getSavePathString() {
        // Paths are joined with "―" between them and none at the ends, so ["x", "y"] becomes "x―y"
        // and an empty list becomes "".
        if(songArray.isEmpty()) return "";
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < songArray.size(); i++) {
            path.append(songArray.get(i).getPath());
            if(i < songArray.size() -1) path.append("―");
        }
        return path.toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // playIntent is null only on the first start, so the service is bound once per activity
        // instance.
        if(Utils.isPremium() && playIntent==null){
            playIntent = new Intent(this, MusicService.class);
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            // startService also keeps the service running on its own; any exception it throws is
            // ignored and the binding stays.
            try { startService(playIntent);
            } catch ( Exception ignored ) { }
        }
    }

    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if(Utils.isPremium()) {
                MusicService.MusicBinder binder = (MusicService.MusicBinder)service;
                musicSrv = binder.getService();
                // The service gets the shared songArray reference, so later playlist edits reach
                // it without another call.
                musicSrv.setList(songArray);
                // When the music views were never built, shuffle is null and the saved preference
                // is used instead.
                musicSrv.setShuffle(shuffle == null ? Utils.pref.getBoolean("musicShuffle", false) : shuffle.isSelected());
                musicBound = true;
                // With auto-play on, playback starts at the song whose ID was saved by saveBgm; if
                // none matches, mPosition stays 0 and the first song plays.
                if(!songArray.isEmpty() && Utils.pref.getBoolean("bgm_auto", false)) {
                    int defaultID = Utils.pref.getInt("bgm_songID", 0);
                    int mPosition = 0;
                    for (int i = 0; i < songArray.size(); i++) {
                        if(songArray.get(i).getID() == defaultID) {mPosition = i; break;}
                    }
                    MusicPlaylistItemClick(mPosition);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    private void setController() {
        // Only one controller is ever built; later calls return at once.
        if(controller != null) return;
        controller = new MediaController(this);
        controller.setPrevNextListeners(view -> playNext(), view -> playPrev());
        controller.setMediaPlayer(this);
        controller.setAnchorView(findViewById(R.id.musicPlayView));
        controller.setEnabled(true);
    }

    private void playPrev() {
        musicSrv.playPrev();
        // Clears playbackPaused once a skip resumes playback.
        if(playbackPaused){ setController(); playbackPaused=false; }
    }

    private void playNext() {
        musicSrv.playNext();
        if(playbackPaused){ setController(); playbackPaused=false; }
    }

    @Override
    public void start() {
        musicSrv.go();
    }

    @Override
    public void pause() {
        playbackPaused=true;
        musicSrv.pausePlayer();
    }

    @Override
    public int getDuration() {
        // Returns 0 unless the service is bound and playing, so the controller never reads a
        // stopped player.
        if(musicSrv!=null && musicBound && musicSrv.isPng())
            return musicSrv.getDur();
        else return 0;
    }

    @Override
    public int getCurrentPosition() {
        if(musicSrv!=null && musicBound && musicSrv.isPng())
            return musicSrv.getPosn();
        else return 0;
    }

    @Override
    public void seekTo(int pos) {
        musicSrv.seek(pos);
    }

    @Override
    public boolean isPlaying() {
        return musicSrv!=null && musicBound && musicSrv.isPng();
    }

    @Override
    public int getBufferPercentage() {
        // Playback is local, so no buffering is reported.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    public void MusicPlaylistItemClick(int which) {
        // In selection mode a tap toggles the row instead of playing it.
        if(musicAdapter.isSelection()) {
            SongSetSelectedItemToggle(which);
        } else {
            // Stored first so the code-101 permission result can replay this click with the same
            // row.
            this.tempPosition = which;
            // Playing needs the notification permission; if not yet granted,
            // onRequestPermissionsResult replays the click whatever the answer.
            if(PermissionUtils.checkNotificationPermission(this, 101)) {
                if(playbackPaused){ setController(); playbackPaused=false; }
                musicSrv.setController(controller);
                musicSrv.setSong(which);
                musicSrv.playSong();
            }
        }
    }

    public void setSong(int which) {
        musicSrv.setSong(which);
    }

    private void SongSetSelection() {
        // Playback pauses and the controller hides before selection mode, so it cannot float over
        // the selection toolbar.
        if(isPlaying()) {controller.pauseButtonPerformClick();}
        if(controller.isShowing()) controller.hide();
        Utils.fadeInAnimation(ss_toolbar, 400);
        ss_title.setText(String.valueOf(0));
        musicAdapter.setSelectionMode();
    }

    private void SongUnSelection() {
        Utils.fadeOutAnimation(ss_toolbar, 400);
        musicAdapter.unSelectedItemChanged();
    }

    private void SongSetSelectedItemToggle(int position) {
        if(position == -1) {
            ss_title.setText(String.valueOf(0));
            return;
        }
        // Same flow as the memo toggle: zero selected closes selection mode, and the select-all
        // icon is set when every song is picked.
        musicAdapter.toggleSelection(position);
        int count = musicAdapter.getSelectedCount();
        int itemCount = musicAdapter.getItemCount();
        if (count > 0) {
            ss_title.setText(String.valueOf(count));
        } else {
            SongUnSelection();
        }
        ss_all.setSelected(itemCount == count);
    }

    public void SongSelectedItemClick(View v) {
        if (!Utils.clickInterval()) return;
        switch (v.getId()) {
            case R.id.music_selection_01:
                int count = musicAdapter.getSelectedCount();
                int itemCount = musicAdapter.getItemCount();
                // Select-all toggle: with every song selected it clears all, otherwise it selects
                // all and shows the count.
                if(itemCount == count) {
                    v.setSelected(false);
                    musicAdapter.initSelection();
                    ss_title.setText(String.valueOf(0));
                } else {
                    v.setSelected(true);
                    musicAdapter.allSelection(true);
                    ss_title.setText(String.valueOf(musicAdapter.getSelectedCount()));
                }
                break;

            case R.id.music_selection_02:
                // Deleting needs at least one selected song; the dialog's dismiss ends selection
                // either way.
                if(musicAdapter.getSelectedCount() > 0) {
                    mCustomDialog = new CustomDialog(this,
                            getString(R.string.music_033),
                            getString(R.string.music_032),
                            getString(R.string.dialog_18),
                            getString(R.string.dialog_01),
                            SongSelectedDeleteClickListener, dismissClickListener);
                    mCustomDialog.setOnDismissListener(dialog -> SongUnSelection());
                    mCustomDialog.show();
                } else {
                    Utils.showToast(this, getString(R.string.memo_110));
                }
                break;

            case R.id.music_selection_close:
                SongUnSelection();
                break;
        }
    }

    private View.OnClickListener SongSelectedDeleteClickListener = v -> {
        int count = musicAdapter.getSelectedCount();
        // Songs are removed from the shared list by the adapter, then the remaining order is saved
        // to the cover row.
        musicAdapter.selectedItemRemoved();
        emptyMusic();
        saveSongArray();
        mCustomDialog.dismiss();
        Utils.showToast(this, String.format(Locale.US, getString(R.string.todo_046), count));
    };

    public void musicOnClick(View v) {
        if (!Utils.clickInterval()) return;
        switch (v.getId()) {
            case R.id.action_add:
                // The picker is capped at 100 minus the current count, keeping the playlist at no
                // more than 100 songs; results arrive with request code 10001.
                FilePicker.from(this).chooseForBrowser()
                        .setMaxCount(100 - musicAdapter.getItemCount())
                        .setFileTypes("3gp", "acc", "flac", "ogg", "m4a", "mid", "mp3", "xmf", "wav")
                        .requestCode(10001)
                        .start();
                break;

            case R.id.action_shuffle:
                // The button, the service and the preference are all flipped together so they stay
                // in step.
                shuffle.setSelected(!shuffle.isSelected());
                musicSrv.toggleShuffle();
                Utils.savePrefs("musicShuffle", shuffle.isSelected());
                break;

            case R.id.action_menu:
                OpenMusicMenu();
                break;

            case R.id.action_end :
                mBackAction();
                break;


        }
    }

    private void OpenMusicMenu() {
        MusicMenuDrawer musicMenuDrawer = new MusicMenuDrawer(this);
        musicMenuDrawer.setOnDismissListener(dialog -> {
            // An empty playlist skips both selection mode and re-sorting.
            if(songArray.isEmpty()) return;
            if (musicMenuDrawer.getNavItemId() == R.id.music_menu_01){
                SongSetSelection();
            }
            UpdateMusicOption();
        });
        musicMenuDrawer.show();
    }

    public void UpdateMusicOption() {
        int NTitle = Utils.pref.getInt("musicTitle", 0);
        int NSortBy = Utils.pref.getInt("musicSortBy", 0);
        int NOrder = Utils.pref.getInt("musicOrder", 0);
        boolean musicTitle_same = musicTitle == NTitle;
        boolean musicSortBy_same = musicSortBy == NSortBy;
        boolean musicOrder_same = musicOrder == NOrder;
        // Nothing is redrawn when title style, sort key and order all match the preferences.
        if(!musicTitle_same || !musicSortBy_same || !musicOrder_same) {
            // The playing position is saved before songArray is reordered so the adapter can find
            // it again.
            musicAdapter.saveSongPosn();
            musicTitle = NTitle;
            musicSortBy = NSortBy;
            musicOrder = NOrder;
            // Sort 0 leaves the current manual order untouched; any other value sorts
            // case-insensitively by the chosen field.
            if(NSortBy != 0) {
                if(!musicSortBy_same) {
                    switch (NSortBy) {
                        case 1:
                            Collections.sort(songArray, (a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
                            break;
                        case 2:
                            Collections.sort(songArray, (a, b) -> a.getArtist().compareToIgnoreCase(b.getArtist()));
                            break;
                        case 3:
                            Collections.sort(songArray, (a, b) -> a.getAlbum().compareToIgnoreCase(b.getAlbum()));
                            break;
                    }
                    // A new sort produces ascending order, and order 1 then reverses it, so
                    // "title, order 1" gives Z to A.
                    if(NOrder == 1) Collections.reverse(songArray);
                } else {
                    // With the same sort key, only an order change needs a reverse; a title-only
                    // change skips this.
                    if(!musicOrder_same) Collections.reverse(songArray);
                }
            }
            // Any reorder or title change redraws the list and saves the new path order.
            if(!musicTitle_same || NSortBy != 0) {
                Utils.playLayoutAnimation(this, musicList);
                musicAdapter.swapData(songArray, NTitle);
                saveSongArray();
            }
        }
    }

    private void initCover() {
        // Other methods load cover 1 and skip their work when it is null, so a missing row is
        // created here with empty avatar and music.
        Cover cover = Utils.db.getCover(1);
        if(cover != null) {
            String avatarPath = cover.getAvatar();
            if(!TextUtils.isEmpty(avatarPath)) {
                setAvatarPhoto(PathUtils.DIRECTORY_IMAGE + avatarPath);
            }
        } else {
            // New cover: id 1 with empty avatar and music strings, so the split and isEmpty checks
            // elsewhere see "no data".
            Cover coverData = new Cover();
            coverData.setId(1);
            coverData.setAvatar("");
            coverData.setMusic("");
            Utils.db.CreateCover(coverData);
        }
        initAccount();
    }

    private void setAvatarPhoto(String avatarPath) {
        // Glide rejects loads for a finishing or destroyed activity, so the call is skipped then.
        if(isFinishing() || isDestroyed()) return;
        // Both caches are skipped so a new avatar under a reused path is always re-read; a failed
        // load shows a transparent oval.
        Glide.with(this)
                .asBitmap()
                .load(avatarPath)
                .apply(new RequestOptions()
                        .error(R.drawable.oval_transparent)
                        .centerCrop())
                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(nav_avatar);
    }

    public void saveAvatar() {
        // An empty path means nothing was picked while the cover panel was open, so the stored
        // avatar is kept.
        if(TextUtils.isEmpty(newAvatarPath)) return;
        Cover cover = Utils.db.getCover(1);
        if(cover != null) {
            File directory = new File(PathUtils.DIRECTORY_IMAGE);
            if (!directory.exists()) directory.mkdirs();
            String mPath = cover.getAvatar();
            // The old avatar file is removed before the copy, so only the newest one stays in the
            // image folder.
            if(!TextUtils.isEmpty(mPath)) DeleteFile(PathUtils.DIRECTORY_IMAGE + mPath);
            File sourceImagePath = new File(newAvatarPath);
            // A new time-based name is used for each save instead of overwriting, which pairs with
            // the cache skipping in setAvatarPhoto.
            String s_name = Utils.getTime() + ".jpg";
            final File destinationImagePath = new File(directory, s_name);
            // A failed copy is only logged; the cover still records the new name and a photo
            // backup still starts.
            try { destinationImagePath.createNewFile();
                PathUtils.CopyFile(sourceImagePath, destinationImagePath);
            } catch (IOException e) { e.printStackTrace(); }
            cover.setAvatar(s_name);
            Utils.db.updateCover(cover);
            saveTime_launchBackupPhoto();
        }
    }

    private String getExtension(String path){
        return path.substring(path.lastIndexOf("."));
    }

    private void toggleCoverView() {
        // Opening the cover panel hides the nav items and the music or progress entry; closing it
        // reverses this.
        isCoverView = !isCoverView;
        findViewById(R.id.nav_item_view).setVisibility(isCoverView ? View.GONE : View.VISIBLE);
        findViewById(R.id.nav_cover_view).setVisibility(isCoverView ? View.VISIBLE : View.GONE);
        if(Utils.isPremium()) findViewById(R.id.nav_bgm).setVisibility(isCoverView ? View.GONE : View.VISIBLE);
        else findViewById(R.id.nav_progress).setVisibility(isCoverView ? View.GONE : View.VISIBLE);
        findViewById(R.id.nav_back).setVisibility(isCoverView ? View.VISIBLE : View.GONE);
        // Entering the panel clears any earlier pick; leaving it saves a newly picked avatar, if
        // there is one.
        if(isCoverView) newAvatarPath = ""; else saveAvatar();
    }

    private void todayCheckBoxProgress() {
        // Loads today's memos by date string, and the memos' checklist items feed the progress
        // bar.
        ArrayList<Memo> memoArray = Utils.db.getAllMemoForDate(getCurrentDateFormat(), 0);
        if(!memoArray.isEmpty()) {
            int tCheck = 0, fCheck = 0;
            for (Memo memo : memoArray) {
                // Index 0 counts checked items and index 1 unchecked ones, so their sum is the
                // total.
                int[] checkList = checkListProgress(memo.getHtml());
                tCheck += checkList[0]; fCheck += checkList[1];
            }
            int total = tCheck + fCheck;
            if(total != 0) {
                // For 3 checked and 1 unchecked, 3 / 4.0 × 100 gives 75; a zero total leaves the
                // bar unchanged instead of dividing by zero.
                nav_progressBar.setProgress((int) (tCheck / (double)total * 100));
            }
        }
    }

    // 체크리스트 블록에서 체크된 항목과 체크되지 않은 항목의 수를 셉니다.
    public int[] checkListProgress(String html) {
        // The note is split into blocks on "〔∵〕", and only blocks starting with "〔che〕" are
        // scanned, so other text with the markers is not counted.
        String[] mHTML = html.split("〔∵〕");
        int progressOffset = -1, totalOffset = -1, progress = 0, total = 0;
        for (String s : mHTML) {
            if (s.startsWith("〔che〕")) {
                // Each search starts one past the last hit, so a block "〔che〕〔v〕 a〔 〕 b〔 〕 c"
                // gives progress 1 and total 2; both offsets carry over between blocks.
                while ((progressOffset = s.indexOf("〔v〕 ", progressOffset + 1)) >= 0) {
                    progress++;
                }
                while ((totalOffset = s.indexOf("〔 〕 ", totalOffset + 1)) >= 0) {
                    total++;
                }
            }
        }
        return new int[]{progress, total};
    }

    private String getCurrentDateFormat() {
        // Locale.US keeps the digits ASCII so the string matches the dates stored in the database.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new  Date());
    }

    private void ViewVisibility(View view) {
        // Exactly one of the two pages stays visible, and it becomes previousView for the next
        // pageAnimation.
        View[] views = new View[]{timelineView, musicPlayView};
        for (int i = 0; i < 2; i++) {
            if(view == views[i]) {
                views[i].setVisibility(View.VISIBLE);
                previousView = view;
            } else {
                views[i].setVisibility(View.GONE);
            }
        }
    }

    private void pageAnimation(View view) {
        // The target view plays R.anim.fade_in while the page now shown plays R.anim.fade_out.
        Animation out = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        Animation in = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        view.startAnimation(out);
        previousView.startAnimation(in);
    }

    private void nfadeInAnimation(View view) {
        Animation in = AnimationUtils.loadAnimation(this, R.anim.n_fade_in);
        view.startAnimation(in);
        view.setVisibility(View.VISIBLE);
    }

    private void nfadeOutAnimation(View view) {
        Animation in = AnimationUtils.loadAnimation(this, R.anim.n_fade_out);
        view.startAnimation(in);
        view.setVisibility(View.GONE);
    }

    private void runLayoutAnimation(RecyclerView view){
        Context context = view.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.anim_layout_fall_down);
        view.setLayoutAnimation(controller);
        view.getAdapter().notifyDataSetChanged();
        view.scheduleLayoutAnimation();
    }

    private SpringyAnimator buttonSpringyAnimator() {
        return new SpringyAnimator(SpringAnimationType.SCALEXY, 100d, 6d, 0.5f, 1f);
    }

    public void RestoreUpdateViews() {
        // The database helper is recreated first, so after a restore the reloads below read the
        // replaced data.
        Utils.db = TagNDBHelper.reInstance(this);
        // May be called from a background thread, so view updates are posted to the UI thread.
        runOnUiThread(() -> {
            UpdateMemoList();
            UpdateMusicList();
            initCover();
            if (!Utils.isPremium()) { todayCheckBoxProgress(); }
        });
    }

    public void SyncUpdateViews() {
        // Views refresh on the UI thread while the backup call below runs on the calling thread.
        runOnUiThread(() -> {
            UpdateMemoList();
            if (!Utils.isPremium()) { todayCheckBoxProgress(); }
        });
        // Each sync-driven refresh also records the save time and starts a memo backup.
        saveTime_launchBackupMemo();
    }

    public void UpdateMemoList() {
        // Before initTimelineView has built the adapter this does nothing.
        if(memoAdapter != null) {
            memoListArray();
            memoAdapter.swapData(memoArray, mSortBy, listLines, listMonthly, listSimply, listBackground, listRichText, listTags);
            emptyMemoList();
        }
    }

    private void UpdateMusicList() {
        // The playlist is rebuilt only when premium and the service is bound, since the service
        // shares songArray.
        if (!Utils.isPremium() || musicSrv == null || !musicBound) return;
        songArray.clear();
        initSongList();
        musicAdapter.swapData(songArray);
        emptyMusic();
    }

    private void initTimeline() {
        // currentView 0 is the timeline; backAction and duoDrawerOpened branch on it.
        Utils.currentView = 0;
        ViewVisibility(timelineView);
        // Mode 0 unlocks the drawer on the timeline; initMusicPlay passes 1 to lock it while the
        // music page shows.
        mDrawerLayout.setDrawerLockMode(0);
    }

    private void initMusicPlay() {
        Utils.currentView = 1;
        ViewVisibility(musicPlayView);
        mDrawerLayout.setDrawerLockMode(1);
    }

    public void showUpdate() {
        try {PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            // The stored version only rises to the installed code; on a failed lookup a toast is
            // shown.
            if(Utils.pref.getInt("version", 0) < versionCode) {
                Utils.savePrefs("version", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) { Utils.showToast(this, getString(R.string.file_22)); }
    }

    private void showPopDialog() {
        Configuration configuration = getResources().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                configuration.getLocales().get(0) : configuration.locale;
        if (locale.getCountry().equals("KR") && !available()) {
            new PopDialog(this).show();
        } else {
            Utils.savePrefs("adPOP2", true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the memo editor; its result can turn off the list refresh and flags which
        // media types need syncing.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                boolean isUpdateView = data.getBooleanExtra("isUpdateView", true);
                // These sync flags are kept for the backup that SyncUpdateViews starts.
                isSyncPhoto = data.getBooleanExtra("isSyncPhoto", false);
                isSyncAudio = data.getBooleanExtra("isSyncAudio", false);
                isSyncVideo = data.getBooleanExtra("isSyncVideo", false);
                isSyncFile = data.getBooleanExtra("isSyncFile", false);
                if(isUpdateView) SyncUpdateViews();
            }
        } else if(requestCode == 110) {
            if (resultCode == RESULT_OK && data != null) {
                boolean isImportData = data.getBooleanExtra("isImportData", false);
                boolean isUpdateFontSize = data.getBooleanExtra("isUpdateFontSize", false);
                boolean isUpdateUrlStyle = data.getBooleanExtra("isUpdateUrlStyle", false);
                boolean isUpdateDateFormat = data.getBooleanExtra("isUpdateDateFormat", false);
                boolean isUpdateHoliday = data.getBooleanExtra("isUpdateHoliday", false);
                boolean isUpdateCountry = data.getBooleanExtra("isUpdateCountry", false);
                // Holiday lists are rebuilt only when the holiday switch or country list changed
                // in settings.
                if(isUpdateHoliday || isUpdateCountry) initHolidays();
                if (isUpdateDateFormat) Utils.dateFormat = Utils.pref.getInt("date_format", 4);

                // An import reloads the list and records the save time; holiday or date-format
                // changes only reload; font or link-style changes just redraw rows.
                if(isImportData) {
                    UpdateMemoList();
                    saveTime();
                } else if(isUpdateHoliday || isUpdateCountry || isUpdateDateFormat) {
                    UpdateMemoList();
                } else if(isUpdateFontSize || isUpdateUrlStyle) {
                    memoAdapter.itemNoteChanged();
                }
            }
        } else if (requestCode == 104 || requestCode == 102 || requestCode == 113) {
            // Favourites, tags, to-do and media lists all return with code 104, 102 or 113 and
            // refresh the same way.
            if (resultCode == RESULT_OK && data != null) {
                SyncUpdateViews();
            }
        } else if (requestCode == 109) {
            if (resultCode == RESULT_OK && data != null) {
                boolean isUpdateView = data.getBooleanExtra("isUpdateView", true);
                // The trash screen can ask for a backup without a list refresh by setting
                // isUpdateView false.
                if (isUpdateView) SyncUpdateViews(); else saveTime_launchBackupMemo();
            }
        } else if(requestCode == 10001) {
            if (resultCode == RESULT_OK && data != null) {
                boolean isExist = false;
                int beforeSize = songArray.size();
                // Only audio MIME types are added; a path already in the playlist is skipped and
                // later shown as a toast.
                ArrayList<EssFile> files = data.getParcelableArrayListExtra("extra_result_selection");
                for(EssFile essFile : files) {
                    if(essFile.getMimeType().startsWith("audio")) {
                        String path = essFile.getAbsolutePath();
                        boolean isDuplicate = false;
                        for(Song song : songArray) {
                            if (song.getPath().equals(path)) {
                                isDuplicate = true; break;
                            }
                        }
                        if(isDuplicate) isExist = true;
                        else getSongList(path);
                    }
                }
                saveSongArray();
                // The new songs were appended after beforeSize, so only that range is announced;
                // with nothing new the count is 0.
                musicAdapter.notifyItemRangeInserted(beforeSize, songArray.size() - beforeSize);
                Utils.playLayoutAnimation(this, musicList, 1);
                emptyMusic();
                if(isExist) Utils.showToast(this, getString(R.string.music_031));
            }
        } else if (requestCode == Utils.REQUEST_PICK_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Uri> uri = data.getParcelableArrayListExtra("extra.SELECTION");
                if(uri != null && !uri.isEmpty()) {
                    // Only the first picked image is used; it is previewed now and saved when the
                    // cover panel closes.
                    newAvatarPath = PathUtils.getPath(this, uri.get(0));
                    if(!TextUtils.isEmpty(newAvatarPath)) {
                        setAvatarPhoto(newAvatarPath);
                        ((ImageView)findViewById(R.id.nav_back)).setImageResource(R.drawable.ic_nav_save);
                    }
                }
            }
        } else if(requestCode == 107 || requestCode == 108 || requestCode == 111) {
            if (resultCode == RESULT_OK && data != null) {
                SyncUpdateViews();
            }
        } else if(requestCode == 21) {
            if(resultCode == RESULT_OK && data != null) {
                String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if(name != null) {
                    if(mAccountName != null) {
                        // Picking the same account returns at once, which also skips the lockState
                        // reset below.
                        if(mAccountName.equals(name)) return;
                        mService = null;
                    }
                    mAccountName = name;
                    Utils.savePrefs("ACCOUNT_NAME", mAccountName);
                    Utils.savePrefs("SYNC_NAME", "");
                    // A new account clears both Drive service handles and the sync name so the
                    // next sync starts again.
                    GoogleDriveUtils.mService = null;
                    sync_account.setText(mAccountName);
                }
            }
        } else if (requestCode == 22) {
            if(resultCode == RESULT_OK) {
                // Codes 22, 23 and 24 come back after a Drive authorization screen; OK retries
                // sync mode 1, the backup or sync mode 4, and anything else clears mService.
                syncDiaryGDrive(1);
            } else {
                mService = null;
            }
        } else if (requestCode == 23) {
            if(resultCode == RESULT_OK) {
                launchBackupDiaryToGDrive();
            } else {
                mService = null;
            }
        } else if (requestCode == 24) {
            if(resultCode == RESULT_OK) {
                syncDiaryGDrive(4);
            } else {
                mService = null;
            }
        }
        // onActivityResult runs before onResume, so clearing lockState here stops onResume from
        // showing the lock screen after a return from this app's own screens.
        Utils.lockState = false;
    }

    private void savedFields() {
        SharedPreferences pref = getSharedPreferences("savedState", MODE_PRIVATE);
        // When the "savedState" preferences hold a mode, the editor is reopened at launch in that
        // mode.
        if(pref.contains("mode")) NewMemoIntent(pref.getInt("mode", 10));

    }

    public void saveDatabase() {
        // isSave gates the export, so the database is exported and old copies pruned only when
        // something set it.
        if(isSave) {
            exportDatabase();
            deleteOldestFile();
            isSave = false;
        }
    }

    private void saveBgm() {
        if (Utils.isPremium() && musicSrv != null && musicBound) {
            // The playing song's ID is kept as an int for the next auto-play lookup in
            // onServiceConnected.
            Utils.savePrefs("bgm_songID", (int) musicSrv.getSongId());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only a real day/night change recreates the activity, pausing visible playback first.
        if(isDarkTheme != Utils.isDarkTheme(this)) {
            if(Utils.isPremium() && musicSrv != null && musicBound && controller.isShowing() && isPlaying())
                controller.pauseButtonPerformClick();
            recreate();
        }
        // Always set here; on the next onResume it skips the lock screen once and then clears
        // itself, and syncGDrive skips syncing while it is set.
        Utils.savePrefs("changeTheme", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock screen appears when enabled, unless "once" mode is on and it has already been
        // shown.
        boolean themeChanged = Utils.pref.getBoolean("changeTheme", false);
        boolean lock = Utils.pref.getBoolean("LOGIN_CHECKBOX", false);
        boolean once = Utils.pref.getBoolean("LOGIN_CHECK_ONE", false);
        String password = Utils.pref.getString("RESULT_PASSWORD", "");
        if (themeChanged) {
            Utils.savePrefs("changeTheme", false);
        } else {
            // With lockState false (set by onActivityResult) it is only re-armed, so the next
            // resume after onPause will lock.
            if (lock && (!once || !isStart)) {
                if (Utils.lockState) {
                    // A stored password of any other length shows no lock screen.
                    if (password.length() == Utils.PASSWORD_LENGTH) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("password", password);
                        intent.putExtra("btn_mode", 2);
                        startActivity(intent);
                        // The first launch shows the login screen with no transition and sets
                        // isStart; later launches slide up.
                        if(isStart) overridePendingTransition(R.anim.slide_up_pager, R.anim.hold);
                        else isStart = true;
                    }
                } else Utils.lockState = true;
            }
        }

        // A memo shared in from elsewhere sets this flag; the list is refreshed and the flag
        // cleared.
        if(Utils.pref.getBoolean("SHARED_MEMO", false)) {
            SyncUpdateViews();
            Utils.savePrefs("SHARED_MEMO", false);
        }

        // After a pause the controller is built again, though setController returns at once when
        // one already exists.
        if (paused) { setController(); paused = false; }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Arms the lock so the next onResume shows the login screen unless onActivityResult clears
        // lockState first.
        paused = true;
        Utils.lockState = true;
    }

    private void mBackAction() {
        // Premium users exit by double back press; others see the end dialog.
        if(Utils.isPremium()) {
            mFinish();
        } else {
            showEndAdDialog();
        }
    }

    private boolean available() {
        try { getPackageManager().getPackageInfo("com.enex9.reviewz", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) { }
        return false;
    }

    public void adfinish() {
        // Exit work runs in order: export the database, remember the song, trim media folders,
        // then close every activity in the task.
        saveDatabase();
        saveBgm();
        cleanStorageFile();
        finishAffinity();
    }

    public void mFinish(){
        // A second press within 2000 ms exits; otherwise a hint is shown and the time recorded.
        if(System.currentTimeMillis() - pressTime < 2000){ adfinish(); return; }
        Utils.showToast(this, getString(R.string.diary_30));
        pressTime = System.currentTimeMillis();
    }

    private void backPressedCallback() {
        // Every back press, gesture or button, goes through backAction.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void backAction() {
        // Back closes the topmost thing first: snackbar, cover panel, drawer, then selection mode;
        // only then does it exit or, on the music page, open the drawer.
        if(mSnackbar != null && mSnackbar.isShown()) mSnackbar.dismiss();
        else if(isCoverView) toggleCoverView();
        else if(isOpenDrawer()) mDrawerLayout.closeDrawer();
        else if(Utils.currentView == 0) {
            if(memoAdapter.isSelection()) unSelection();
            else mBackAction();
        } else if(Utils.currentView == 1) {
            if(musicAdapter.isSelection()) SongUnSelection();
            else mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onDestroy() {
        // The service is stopped only when it was bound, and musicSrv is cleared afterwards.
        if(Utils.isPremium() && musicSrv!=null && musicBound) {
            stopService(playIntent); musicSrv=null;
        }
        super.onDestroy();
    }

    public void cleanStorageFile() {
        boolean isAuto = Utils.pref.getBoolean("SYNC_STATUS", false);
        String db_name = Utils.pref.getString("SAVE_TIME", "20210301200000");
        String syncName = Utils.pref.getString("SYNC_TIME", "");
        // Folders are trimmed only with an account, auto-sync on, and the stored save time equal
        // to the sync time; download and temp folders are cleared every time.
        if(mAccountName != null && isAuto && db_name.equals(syncName)) {
            for (int i = 0; i < 3 ; i++) {
                cleanStorageFile(i);
            }
        }
        removeCacheDir();
    }

    public void cleanStorageFile(int type) {
        boolean auto; long size; File directory;
        if(type == 0) {
            auto = Utils.pref.getBoolean("STORAGE_VIDEO", false);
            // Limits default to 200×1024×1024 = 209,715,200 bytes per folder; a negative stored
            // limit disables trimming.
            size = Utils.pref.getLong("limitedStorageVideo", 200*1024*1024);
            directory = new File(PathUtils.DIRECTORY_VIDEO);
        } else if(type == 1) {
            auto = Utils.pref.getBoolean("STORAGE_AUDIO", false);
            size = Utils.pref.getLong("limitedStorageAudio", 200*1024*1024);
            directory = new File(PathUtils.DIRECTORY_AUDIO);
        } else {
            auto = Utils.pref.getBoolean("STORAGE_FILE", false);
            size = Utils.pref.getLong("limitedStorageFile", 200*1024*1024);
            directory = new File(PathUtils.DIRECTORY_FILE);
        }
        // Trimming runs only when enabled, the folder exists and its size is above the limit;
        // ".nomedia" is never listed, so it is never deleted.
        if(auto && size >= 0 && directory.exists() && getFolderSize(directory) > size) {
            File[] files = directory.listFiles((dir, name) -> !name.equals(".nomedia"));
            // 최신순으로 정렬한 뒤 오래된 파일부터 삭제합니다.
            Arrays.sort(files, new Comparator(){
                public int compare(Object o1, Object o2) {
                    return Long.compare(((File)o2).lastModified(), ((File)o1).lastModified());
                }
            });
            // The array is newest-first, so walking from the end deletes the oldest file first and
            // stops once the size is at or below the limit.
            for (int i=files.length-1; i >= 0; i--) {
                files[i].delete(); if(getFolderSize(directory) <= size) return;
            }
        }
    }

    public void removeCacheDir() {
        try {
            // Both folders hold temporary files; any error while clearing them is ignored.
            PathUtils.cleanDirectory(new File(PathUtils.DIRECTORY_DOWNLOAD));
            PathUtils.cleanDirectory(new File(PathUtils.DIRECTORY_TEMP));
        } catch (Exception ignored) { }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == Utils.REQUEST_READ_MEDIA_AUDIO) {
            // Each granted permission re-runs the action that asked for it; a denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) OpenMusicPlayView();
        } else if(requestCode == Utils.REQUEST_READ_MEDIA_IMAGES) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) Utils.openGallery(this, 1);
        } else if (requestCode == Utils.REQUEST_GET_ACCOUNT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) launchGooglePicker(this);
        } else if (requestCode == Utils.REQUEST_MUSIC_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) initMusicPlayView();
        } else if (requestCode == 101) {
            // Code 101 replays the playlist tap stored in tempPosition whatever the answer, after
            // which the permission check runs again.
            MusicPlaylistItemClick(tempPosition);
        }
    }

    private void initAds() {
        // The billing client is started to check past purchases only while that preference key is
        // absent.
        if(!Utils.pref.contains("remove_ads_2021_06")) new PurchaseHistory(this).initBillingClient();
        // The ads SDK is initialized only for non-premium users, and its completion callback does
        // nothing.
        if(!Utils.isPremium()) MobileAds.initialize(this, initializationStatus -> { });
    }

    private void showEndAdDialog() {
        // Non-premium exit goes through this ad dialog instead of mFinish's double-press check.
        new AdDialog(this).show();
    }

}
