/*
 * Runs a diary note screen that either creates one note or pages through a list of stored notes,
 * switching each page between a read-only view and an editing state. A ViewPager, driven by the
 * inner adapter, inflates one editor page per note. The activity keeps fields pointing at one
 * page's views and re-finds them by per-position view tags whenever the visible page matters. On
 * leaving edit, the edited content is normalized and compared with the stored memo to choose
 * between a silent exit, a save prompt and database writes, while a 15-second timer writes a draft
 * to a private preferences file that a later launch in mode 10 or 11 restores. Attachments come
 * back from picker activities and permission callbacks and are copied into app directories by
 * background tasks before the editor receives them.
 */
package com.zenreno.diary;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.view.ActionMode;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenreno.alarm.AlarmReceiver;
import com.zenreno.dialog.CustomDialog;
import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.lib.are.colorpicker.ColorPickerView;
import com.zenreno.lib.are.styles.toolbar.ARE_Toolbar;
import com.zenreno.lib.audiorecorder.AudioPlayback;
import com.zenreno.lib.bitmap.BitmapUtils;
import com.zenreno.lib.filepicker.util.FileSizeUtil;
import com.zenreno.lib.filepicker.util.FileUtils;
import com.zenreno.lib.indicatorseekbar.IndicatorSeekBar;
import com.zenreno.lib.jzvd.JZVideoPlayer;
import com.zenreno.lib.loadingview.CircularLoadingView;
import com.zenreno.lib.mediapicker.home.MediaPickerActivity;
import com.zenreno.lib.mediapicker.utils.MediaItem;
import com.zenreno.lib.mediapicker.utils.MediaOptions;
import com.zenreno.lib.mediapicker.utils.MediaUtils;
import com.zenreno.lib.richeditor.RichTextEditor;
import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.lib.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import com.zenreno.map.MapDiaryActivity;
import com.zenreno.photo.CropActivity;
import com.zenreno.photo.PhotoFullScreenActivity;
import com.zenreno.sketch.SketchActivity;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.PermissionUtils;
import com.zenreno.utils.Utils;
import com.zenreno.youtube.YoutubeUtils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity state is shared by every page: the per-page view fields below are rebound as pages are
 * created, while mode, editMode and the working note fields describe the single note the user is
 * acting on.
 */
public class TagNAddActivity extends BaseActivity {

    SwipeViewPager rPager;
    /**
     * Holds the editor of whichever page was bound last by FindViewRMemo, FindTagViewRMemo or
     * FindEditor; because the adapter rebinds it for each page it inflates, view-mode code calls
     * FindEditor before using it.
     */
    RichTextEditor editor;
    BottomRecorder mBottomRecorder;
    BottomPager bottomPager;
    private BottomLocation bottomLocation;
    ARE_Toolbar editorBar;
    ColorPickerView txtColorBar;

    View bottomBar, alignmentBar, fontSizeBar, highlightBar, searchBar;
    TableRow highlightTable;
    IndicatorSeekBar fontSizeSeekBar, alignmentSeekBar;

    View toolBar;
    EditText s_input;
    TextView s_count;

    View header_block, header_line;
    View menuView;
    ImageView menu_item_01, menu_item_02, menu_item_03, menu_item_04, menu_item_05, menu_item_06, menu_item_07;

    Drawable bgDrawable;

    CircularLoadingView loading;
    private ZzHorizontalProgressBar save_progress;

    RelativeLayout container;
    View front;
    TextView day, date, tagEmpty;
    TagContainerLayout tagContainer;
    ImageView favorite;
    CustomDialog mCustomDialog;

    DrawerLayout infoNavDrawer;
    LinearLayout infoNav;

    /**
     * Tag list of the stored memo as loaded, kept as the baseline that isEqualsData compares the
     * working tag list against.
     */
    ArrayList<String> mTags = new ArrayList<>();
    /**
     * Working tag list edited through the tag dialog and written out by getSaveTagString;
     * setMemoData fills it as a copy of mTags so edits do not disturb the baseline.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private ArrayList<String> colors = new ArrayList<>();

    public ArrayList<MediaItem> mediaSelectedList = new ArrayList<>();
    /**
     * Empty sDate or sTime means "now" to getMemoDateTime and getMemoDate; dataStr holds the most
     * recent output of editor.buildEditData and is what gets saved and compared.
     */
    String sDate = "", sTime = "", sReminder = "", dataStr = "";
    public double latitude = -100, longitude = -200;
    public String addressStr;
    /**
     * Background colour resource name and pattern, saved together as "colour―pattern" in the
     * memo's bgColor column.
     */
    String sBgColor = Utils.COLOR_00C, sPattern = Utils.PATTERN_00C;

    /**
     * In view mode this is the shared Utils.mMemoArray list; each pager position maps to the memo
     * at the same index.
     */
    ArrayList<Memo> mMemoArray = new ArrayList<>();    //Pager 사용용 MemoArray

    Memo mMemo;
    /**
     * infoId remembers which memo the info drawer was last filled for; -1 forces the next opening
     * to refill it.
     */
    long memoId = 0, infoId = -1;

    /**
     * mimeType arrives with the view-mode intent and selects which attachment entries isEqualFiles
     * compares; searchInput is highlighted in each page as it opens.
     */
    String mimeType = "", searchInput = "";
    ActionMode mActionMode;

    public ArrayList<Uri> mSelection = new ArrayList<>();
    /**
     * mode is 0 for a new note, 1 for viewing stored notes, 10 and 11 for reopening a saved draft
     * as new or as an update; upTopNo names the menu action to run once the slide-down menu
     * closes.
     */
    int mode, upTopNo;
    /**
     * The isUpdate and isSync flags are only reported back to the caller in mFinish; isFinishing
     * stops the onPause draft save that follows finish().
     */
    boolean is0pos, findMode, isShowEditorBar, menuOpen,
            editMode, isShareIntent,
            isUpdateFile, isUpdateTag, isUpdateView, isFinishing,
            isSyncPhoto, isSyncAudio, isSyncVideo, isSyncFile;

    ImageView action_01, action_02, action_03, action_04, action_05, action_06, action_07;
    /**
     * Preferences file used only for the autosaved draft; edit is a single editor reused by every
     * draft write and clear.
     */
    SharedPreferences saved;
    SharedPreferences.Editor edit;

    /**
     * The timer thread fires every 15 seconds and posts mUpdateTimerTask to mHandler so the draft
     * is built on the main thread.
     */
    Timer mTimer;
    Handler mHandler = new Handler();

    rMemoAdapter rAdapter;
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tagn_add_activity);
        // Sets the attachment limits in Utils before anything counts attachments against them.
        setFileCount();
        // The draft preferences must exist before any page is inflated, because instantiateItem
        // calls savedFields in modes 10 and 11.
        initSavedPreferences();
        findViews();
        bindAreToolbar();
        // Toolbar buttons must be bound before initUI, since initUI ends in editMemoAction or
        // viewMemoAction, which set their icons.
        initToolbar();
        initActionSearch();
        initUI();
        initListener();
        backPressedCallback();
    }

    /**
     * Binds only activity-level views; the date, tag, favourite and editor views live inside each
     * pager page and are bound by FindViewRMemo or FindTagViewRMemo.
     */
    private void findViews() {
        rPager = (SwipeViewPager) findViewById(R.id.deco_pager);
        editorBar = (ARE_Toolbar)findViewById(R.id.deco_editor_bar);
        bottomBar = findViewById(R.id.deco_bottom_bar);
        txtColorBar = (ColorPickerView) findViewById(R.id.deco_txtColor_bar);
        fontSizeBar = findViewById(R.id.deco_fontSize_bar);
        fontSizeSeekBar = (IndicatorSeekBar) findViewById(R.id.fontSize_seekBar);
        alignmentBar = findViewById(R.id.deco_alignment_bar);
        alignmentSeekBar = (IndicatorSeekBar) findViewById(R.id.alignment_seekBar);
        highlightBar = findViewById(R.id.deco_highlight_bar);
        highlightTable = (TableRow) findViewById(R.id.highlight_table);
        toolBar = findViewById(R.id.main_toolbar);
        searchBar = findViewById(R.id.search_toolbar);
        container = (RelativeLayout) findViewById(R.id.deco_container);
        header_block = findViewById(R.id.deco_header_block);
        front = findViewById(R.id.deco_front);
        menuView = findViewById(R.id.deco_memuView);
        loading = (CircularLoadingView) findViewById(R.id.deco_loading);
        save_progress = (ZzHorizontalProgressBar) findViewById(R.id.deco_progressbar);
        menu_item_01 = (ImageView) findViewById(R.id.menu_item_01);
        menu_item_02 = (ImageView) findViewById(R.id.menu_item_02);
        menu_item_03 = (ImageView) findViewById(R.id.menu_item_03);
        menu_item_04 = (ImageView) findViewById(R.id.menu_item_04);
        menu_item_05 = (ImageView) findViewById(R.id.menu_item_05);
        menu_item_06 = (ImageView) findViewById(R.id.menu_item_06);
        menu_item_07 = (ImageView) findViewById(R.id.menu_item_07);
        infoNavDrawer = (DrawerLayout) findViewById(R.id.deco_nav_info_drawer);
        infoNav = (LinearLayout) findViewById(R.id.info_nav);
    }

    private void bindAreToolbar() {
        editorBar.bindAreToolbar(txtColorBar, fontSizeBar, fontSizeSeekBar,
                alignmentBar, alignmentSeekBar, highlightBar, highlightTable);
    }

    /**
     * Each of the seven toolbar buttons has two roles, chosen at click time from editMode, and the
     * icons are swapped to match by editMemoAction and viewMemoAction.
     */
    public void initToolbar() {
        action_01 = (ImageView) findViewById(R.id.toolbar_action_01);
        action_02 = (ImageView) findViewById(R.id.toolbar_action_02);
        action_03 = (ImageView) findViewById(R.id.toolbar_action_03);
        action_04 = (ImageView) findViewById(R.id.toolbar_action_04);
        action_05 = (ImageView) findViewById(R.id.toolbar_action_05);
        action_06 = (ImageView) findViewById(R.id.toolbar_action_06);
        action_07 = (ImageView) findViewById(R.id.toolbar_action_07);

        action_01.setOnClickListener(v -> {
            // In edit mode this button saves straight away through onCheckedMemoAction, with no
            // confirmation dialog; in view mode it leaves the screen.
            if (editMode) {
                onCheckedMemoAction();
            } else {
                mFinish();
            }
        });
        action_02.setOnClickListener(v -> downTopAnimation());
        action_03.setOnClickListener(v -> {
            if (editMode) {
                toggleRichEditor();
            } else {
                menuInfo();
            }
        });
        action_04.setOnClickListener(v -> {
            if (editMode) {
                AddPhoto();
            } else {
                menuViewPhoto();
            }
        });
        action_05.setOnClickListener(v -> {
            if (editMode) {
                InsertCheckList();
            } else {
                menuShare();
            }
        });
        action_06.setOnClickListener(v -> {
            if (editMode) {
                openLinkDialog();
            } else {
                openActionSearch();
            }
        });
        action_07.setOnClickListener(v -> {
            if (editMode) {
                menuBgColor();
            } else {
                EditMemo();
            }
        });
    }

    private void initActionSearch() {
        s_input = (EditText) findViewById(R.id.search_input);
        s_count = (TextView) findViewById(R.id.search_count);
        ImageView closeView = (ImageView) findViewById(R.id.search_close);
        ImageView clearView = (ImageView) findViewById(R.id.search_clear);

        s_input.addTextChangedListener(new AutoTextChangedListener(this));
        closeView.setOnClickListener(v -> closeActionSearch());
        // Clearing only acts when the field has non-blank text, so a tap on an empty field does
        // not disturb current matches.
        clearView.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(s_input.getText().toString().trim())) {
                editor.clearMatches();
                s_input.setText("");
                s_count.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Live search over the current page's editor: each text change re-runs findAllMatches with the
     * trimmed input and shows the match count only when it is above zero.
     */
    public class AutoTextChangedListener implements TextWatcher {
        public AutoTextChangedListener(Context context) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                String inputStr = s.toString().trim();

                // Blank or whitespace-only input clears highlights instead of searching, so typing
                // spaces never matches anything.
                if (!TextUtils.isEmpty(inputStr)) {
                    int count_result = editor.findAllMatches(inputStr);
                    s_count.setText(String.valueOf(count_result));
                    s_count.setVisibility(count_result == 0 ? View.INVISIBLE : View.VISIBLE);
                } else {
                    editor.clearMatches();
                    s_count.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

    /**
     * The intent's "memo_mode" decides the page set: anything other than 1 shows one editable
     * page, while 1 opens the shared memo list at the given position in view mode.
     */
    private void initUI() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("memo_mode", 0);

        if (mode != 1) {    //Add Mode
            rMemoPager(0);
            editMemoAction();
        } else {    //View Mode
            int position = intent.getIntExtra("position", 0);
            searchInput = intent.getStringExtra("input");
            mimeType = intent.getStringExtra("mimeType");
            mMemoArray = Utils.mMemoArray;

            rMemoPager(position);
            viewMemoAction();
        }
    }

    public void initListener() {
        // The drawer is locked closed so it cannot be swiped open; OpenDrawer is the only way in,
        // and the drawer listener fills its content on each opening.
        infoNavDrawer.addDrawerListener(drawerListener);
        infoNavDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, infoNav);

        // Tapping the dimmed front layer while the menu is open slides the menu back; it returns
        // false so the touch still reaches the views beneath.
        front.setOnTouchListener((v, event) -> {
            if (Utils.clickInterval()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (menuOpen) {
                        upTopAnimation();
                    }
                }
            }
            return false;
        });
    }

    public void rMemoPager(int position) {
        // When the pager starts at position 0, setCurrentItem does not change the item and so
        // fires no onPageSelected; is0pos lets the first instantiated page load memoId and mMemo
        // itself.
        is0pos = position == 0;
        rAdapter = new rMemoAdapter(this);
        rPager.setAdapter(rAdapter);
        rPager.addOnPageChangeListener(rAdapter);
        rPager.setCurrentItem(position, false);
        // Keeps up to two pages alive on each side, which is why several pages exist at once and
        // views must be told apart by their position tags.
        rPager.setOffscreenPageLimit(2);
    }

    //Add Mode
    public void NewMemo() {
        initBgColor(Utils.COLOR_00C, Utils.PATTERN_00C);
        day.setText(getCurrentDay());
        // An empty date string is passed for the day colour because a new note has no stored date
        // yet.
        day.setTextColor(Utils.getDayColor(TagNAddActivity.this, ""));
        date.setText(monthDayFormat(getMemoDate()));
        editor.setA(TagNAddActivity.this);
        setUpAreToolbar();
        editor.setFirstEditFocus();
        prefsEditorBar();
    }

    //View Mode
    public void ViewMemo(Memo memo) {
        String[] patternStr = memo.getBgColor().split("―");
        initBgColor(patternStr[0], patternStr[1]);
        initTagContainer(addTagString(memo.getTag()));
        // Only the date part before the first whitespace is shown; the time part of the edited
        // stamp is ignored here.
        initDate(memo.getEdited().split("\\s+")[0]);
        initFavorite(memo.getFavorite());
        editor.setA(TagNAddActivity.this);
        editor.restoreDecoData(memo.getHtml(), false);
        editor.viewMode();

        // A search term passed from the caller is highlighted on every page as it is created.
        if (!TextUtils.isEmpty(searchInput)) {
            try {
                editor.findAllMatches(searchInput);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Edit Mode
    private void EditMemo() {
        if (mMemo != null) {
            FindTagViewRMemo();
            setMemoData();
            setUpAreToolbar();
            editor.editMode();
            editMemoAction();
            toolbarFlipAnimation();
            bottomBarColor();
            prefsEditorBar();
        }
    }

    /**
     * Copies the stored memo into the working fields; an edited stamp such as "yyyy-MM-dd" with no
     * time part makes dateStr[1] throw, and the time then falls back to "00:00".
     */
    private void setMemoData() {
        String[] dateStr = mMemo.getEdited().split("\\s+");
        sDate = dateStr[0];
        try {
            sTime = dateStr[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            sTime = "00:00";
        }
        sReminder = mMemo.getReminder();
        mTags = addTagString(mMemo.getTag());
        // The working list is filled with a copy so tag edits leave mTags intact as the baseline
        // for change detection.
        tags.clear();
        tags.addAll(mTags);
        String[] patternStr = mMemo.getBgColor().split("―");
        sBgColor = patternStr[0];
        sPattern = patternStr[1];
    }

    /**
     * Links the editor to the shared formatting toolbar and resets the font colour to black, so
     * each page starts editing with the same colour.
     */
    private void setUpAreToolbar() {
        editor.setAREToolbar(editorBar);
        editorBar.getFontColorStyle().applyBlackColor();
    }

    private void toolbarFlipAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.grow_from_middle);
        toolBar.startAnimation(anim);
    }

    //Reminder
    public void menuReminder() {
        new BottomReminder(this, sReminder).show();
    }

    /**
     * Only edit mode shows the reminder icon, which shows the filled or empty variant depending on
     * whether a reminder string is set.
     */
    private void initReminder(String sReminder) {
        if (editMode) {
            if (!TextUtils.isEmpty(sReminder)) {
                menu_item_01.setImageResource(R.drawable.ic_action_reminder_p);
            } else {
                menu_item_01.setImageResource(R.drawable.ic_action_reminder_a);
            }
        }
    }

    private void insertReminder() {
        editor.insertReminder(sReminder);
    }

    private void deleteReminder() {
        editor.removeReminder();
    }

    /**
     * Called by the reminder sheet: the chosen reminder is stored for saving and also inserted
     * into the note as a visible item.
     */
    public void SetDialogReminderData(String reminder) {
        sReminder = reminder;
        insertReminder();
    }

    public void DeleteDialogReminderData() {
        sReminder = "";
        deleteReminder();
    }

    /**
     * Returns a relative label for a "yyyy-MM-dd ..." stamp, counting days from the stamp to
     * today, so past dates give positive values and future dates negative ones.
     */
    private String getBetweenday(String dateLong) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date currentDate = null;
        Date futureDate = null;
        String[] dateStr = dateLong.split("\\s+");
        try {
            // Today is formatted and parsed back to strip the time of day, so both dates sit at
            // midnight and their difference is a whole number of days.
            currentDate = sdf.parse(sdf.format(new Date()));
            futureDate = sdf.parse(dateStr[0]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = currentDate.getTime() - futureDate.getTime();
        // Rounding absorbs the hour a daylight-saving change adds or removes; a 23-hour gap gives
        // 23/24 = 0.96, which rounds to 1 day.
        int betweenday = (int) Math.round(diff / (double) (24 * 60 * 60 * 1000));

        // For a stamp three days ago betweenday is 3 and time_08 is formatted with 3; for three
        // days ahead it is -3 and time_09 is formatted with the positive 3.
        if (betweenday > 1) {
            return String.format(Locale.US, getString(R.string.time_08), betweenday);
        } else if (betweenday == 1) {
            return getString(R.string.time_10);
        } else if (betweenday == 0) {
            return getString(R.string.time_11);
        } else if (betweenday == -1) {
            return getString(R.string.time_12);
        } else if (betweenday < -1) {
            return String.format(Locale.US, getString(R.string.time_09), -betweenday);
        } else {
            return "";
        }
    }

    //Tag
    private void initTagContainer(ArrayList<String> tagArray) {
        setTagList(tagArray);
    }

    /**
     * Shows the memo's tags in the order the database keeps them, not in the memo's own order;
     * names missing from the tag table are not shown.
     */
    private void setTagList(ArrayList<String> tagArray) {
        ArrayList<Tag> pArray = Utils.db.getAllTagPos();
        if (!pArray.isEmpty() && !tagArray.isEmpty()) {
            List<String> tagList = new ArrayList<>();
            List<int[]> tagColor = new ArrayList<>();
            List<String> imageList = new ArrayList<>();
            for (Tag tag : pArray) {
                if (tagArray.contains(tag.getName())) {
                    tagList.add(tag.getName());
                    String color = tag.getColor();
                    // Each tag colour is six hex digits, prefixed here with an alpha byte in the
                    // #AARRGGBB form: a faint alpha for the fill, a strong one for the border and
                    // none for the text.
                    int background = Color.parseColor("#26" + color);
                    int border = Color.parseColor("#D9" + color);
                    int tagtext = Color.parseColor("#" + color);
                    tagColor.add(new int[]{background, border, tagtext});
                    imageList.add(tag.getImage());
                }
            }
            tagContainer.setTags(tagList, tagColor, imageList);
            // Tapping any shown tag opens the bottom pager on page 2, the same page the empty-tag
            // label opens.
            tagContainer.setOnTagClickListener(((position, text, bgColor, image) -> OpenPager(2)));
        }
        emptyTagContainer(tagArray);
    }

    private void emptyTagContainer(ArrayList<String> tagArray) {
        tagContainer.setVisibility(tagArray.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        tagEmpty.setVisibility(tagArray.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Parses the stored "―a―b―" form: split gives "", "a", "b" (trailing empty strings are
     * dropped), and subList(1, 3) skips the leading empty piece to give [a, b].
     */
    private ArrayList<String> addTagString(String tagStr) {
        ArrayList<String> tags = new ArrayList<>();
        if (!TextUtils.isEmpty(tagStr)) {
            String[] strArray = tagStr.split("―");
            tags.addAll(Arrays.asList(strArray).subList(1, strArray.length));
        }
        return tags;
    }

    /**
     * Writes the inverse of addTagString: [a, b] becomes "―a―b―", and an empty list becomes "" so
     * that addTagString returns no tags.
     */
    private String getSaveTagString() {
        if (tags.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            sb.append("―").append(tag);
        }
        sb.append("―");
        return sb.toString();
    }

    //Date I
    private void initDate(String date) {
        day.setText(getMemoDay(date));
        day.setTextColor(Utils.getDayColor(TagNAddActivity.this, date));
        this.date.setText(monthDayFormat(date));
    }

    /**
     * Builds the "date time" edited stamp, using the current date or time wherever the working
     * value is empty.
     */
    private String getMemoDateTime() {
        return (TextUtils.isEmpty(sDate) ? getCurrentDateFormat() : sDate) + " " + (TextUtils.isEmpty(sTime) ? getCurrentTimeFormat() : sTime);
    }

    private String getMemoDate() {
        return TextUtils.isEmpty(sDate) ? getCurrentDateFormat() : sDate;
    }

    /**
     * Creation stamp in "yyyy-MM-dd HH:mm" with the device locale, set once when a memo is first
     * stored.
     */
    private String createDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    //Favorite
    private void initFavorite(int favorite) {
        this.favorite.setSelected(favorite == 1);
    }

    //BgColor I
    private void initBgColor(String sBgColor, String sPattern) {
        this.sBgColor = TextUtils.isEmpty(sBgColor) ? Utils.COLOR_00C : sBgColor;
        int bgColor = getResources().getIdentifier(this.sBgColor, "color", getPackageName());
        editor.setBackgroundResource(bgColor);
        int lineColor = getResources().getIdentifier(this.sBgColor + "x", "color", getPackageName());
        header_line.setBackgroundResource(lineColor);
        bottomBarColor();
    }

    /**
     * The bottom bar is tinted only while editing, so a background change in view mode leaves it
     * untouched.
     */
    private void bottomBarColor() {
        if (editMode) {
            int bgColor = getResources().getIdentifier(sBgColor, "color", getPackageName());
            bottomBar.setBackgroundResource(bgColor);
        }
    }

    //Photo
    private void AddPhoto() {
        showHideKeyboard(false);
        // REQUEST_READ_MEDIA_IMAGES must match its case in onRequestPermissionsResult, which calls
        // AddPhoto again once permission is granted.
        if (PermissionUtils.checkImagePermission(this, Utils.REQUEST_READ_MEDIA_IMAGES)) {
            int photoCount = editor.itemPhotoCount();
            if (photoCount < Utils.PHOTOCOUNT) {
                Utils.openGallery(this, Utils.PHOTOCOUNT - photoCount);
            } else {
                Utils.showToast(this, String.format(getString(R.string.file_26), Utils.PHOTOCOUNT));
            }
        }
    }

    //Video
    private void addVideo() {
        // REQUEST_READ_MEDIA_VIDEO must match the case in onRequestPermissionsResult that retries
        // addVideo.
        if (PermissionUtils.checkVideoPermission(this, Utils.REQUEST_READ_MEDIA_VIDEO)) {
            // Each video slot counts against FILECOUNT; the picker receives only the number of
            // slots still free.
            int videoCount = editor.itemVideoCount();
            if (videoCount < Utils.FILECOUNT) {
                openVideoPicker(Utils.FILECOUNT - videoCount);
            } else {
                showFileLimitToast();
            }
        }
    }

    public void openVideoPicker(int canSelectCount) {
        mSelection.clear();
        // Videos longer than five minutes (5 × 60 × 1000 ms) are rejected by the picker, and sort
        // order and column count come from the user's picker preferences.
        MediaOptions options = new MediaOptions.Builder()
                .canSelectMultiVideo(true)
                .setMaxSize(canSelectCount)
                .setMaxVideoDuration(5 * 60 * 1000)
                .setOrder(Utils.pref.getInt("mediaPickerSortBy", 1))
                .setNumColumns(Utils.pref.getInt("mediaPickerColumns", 3))
                .build();

        if (options != null) {
            MediaPickerActivity.open(this, Utils.REQUEST_PICK_VIDEO, options);
            // The callActivity flag is raised only when the picker really opens.
            Utils.callActivity = true;
        } else {
            Utils.showToast(this, getString(R.string.file_32));
        }
    }

    //Youtube
    private void addYouTube() {
        showHideKeyboard(false);
        // The link sheet's result is checked on dismiss: the URL is inserted only when the sheet
        // was confirmed, the service is reachable and the text is a recognised YouTube URL, and
        // each failure shows its own toast.
        if (editor.itemYoutubeCount() < Utils.YOUTUBECOUNT) {
            BottomYoutube bottomYoutube = new BottomYoutube(this);
            bottomYoutube.setOnDismissListener(dialog -> {
                if (bottomYoutube.isOK()) {
                    if (YoutubeUtils.isYoutubeConnectionStatus(this)) {
                        String url = bottomYoutube.getUrl();
                        if (YoutubeUtils.isYoutubeUrl(url)) {
                            editor.insertYoutube(url);
                        } else {
                            Utils.showToast(this, getString(R.string.vivi_126));
                        }
                    } else {
                        Utils.showToast(this, getString(R.string.sync_15));
                    }
                }
            });
            bottomYoutube.show();
        } else {
            Utils.showToast(this, String.format(getString(R.string.file_28), Utils.YOUTUBECOUNT));
        }
    }

    /**
     * Re-finds the visible page's editor first so that only its YouTube players are paused.
     */
    public void pauseOtherYoutube() {
        FindEditor();
        if (editor != null) {
            editor.pauseOtherYoutube();
        }
    }

    //Audio
    private void addAudio() {
        // REQUEST_RECORD_AUDIO must match the case in onRequestPermissionsResult that retries
        // addAudio.
        if (PermissionUtils.checkRecordPermission(this, Utils.REQUEST_RECORD_AUDIO)) {
            // The recorder sheet opens only while audio slots remain; the recorded clip is added
            // through InsertAudio.
            if (editor.itemAudioCount() < Utils.FILECOUNT) {
                mBottomRecorder = new BottomRecorder(this);
                mBottomRecorder.show();
            } else {
                showFileLimitToast();
            }
        }
    }

    public void InsertAudio(String recName) {
        editor.insertAudio(recName);
    }
    public void InsertCheckList() {
        editor.insertCheckList();
    }

    //Location
    public void addLocation() {
        // Request code 10001 must match the case in onRequestPermissionsResult that retries
        // addLocation after a grant.
        if (PermissionUtils.checkLocationPermission(this, 10001)) {
            if (editor.itemMapCount() < Utils.FILECOUNT) {
                bottomLocation = new BottomLocation(this);
                bottomLocation.setOnDismissListener(dialog -> {});
                bottomLocation.show();
            } else {
                showFileLimitToast();
            }
        }
    }

    public void editLocation(String mapStr) {
        // Request code 0 has no retry case in onRequestPermissionsResult, so after granting the
        // user has to start the edit again.
        if (PermissionUtils.checkLocationPermission(this, 0)) {
            bottomLocation = new BottomLocation(this, mapStr);
            bottomLocation.setOnDismissListener(dialog -> {});
            bottomLocation.show();
        }
    }

    /**
     * The location sheet reports back here; isEdit chooses between replacing the existing map item
     * and adding a new one.
     */
    public void insertLocation(String mapStr, boolean isEdit) {
        if (isEdit) {
            editor.updateLocation(mapStr);
        } else {
            editor.insertLocation(mapStr);
        }
    }

    public void updateAddress(String addressStr) {
        editor.updateAddress(addressStr);
    }

    public void removeLocation() {
        editor.removeLocation();
    }

    public void mapItemClick(String mapStr) {
        Intent intent = new Intent(this, MapDiaryActivity.class);
        intent.putExtra("locationStr", mapStr);
        Utils.callActivityForResult(this, intent, 101, R.anim.n_fade_in);
    }

    //File
    public void addFile() {
        // Only opens the system picker while file slots remain; the count is checked again on the
        // result, since several files can be picked at once.
        if (editor.itemFileCount() < Utils.FILECOUNT) {
            selectSafFile();
        } else {
            showFileLimitToast();
        }
    }

    public void selectSafFile() {
        // The storage access picker accepts any type and several files; its result arrives as
        // REQUEST_SAF_FILE in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Utils.callActivityForResult(this, intent, Utils.REQUEST_SAF_FILE, R.anim.n_fade_in);
    }

    /**
     * For content URIs the provider's display name is used; otherwise, or when the provider gives
     * none, the last path segment stands in.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }

        return result;
    }

    public void fileItemClick(FrameLayout layoutView, RelativeLayout controlView,
                              ImageView buttonView, String fileName) {
        // Opens an attached file by its MIME type: images and videos in the full-screen viewer,
        // audio inline in the item's own layout, and anything else in an external app.
        String filePath = PathUtils.DIRECTORY_FILE + fileName;
        String type = FileUtils.getMimeType(filePath);

        if (type.startsWith("image/") || type.startsWith("video/")) {    //Photo 위주로 보여주자
            ArrayList<String> mediaArray = new ArrayList<>();
            // The full-screen viewer expects entries carrying a prefix that marks them as an
            // attached image or video file, followed by the file name.
            String prefix = type.startsWith("image/") ? "〔f&i〕" : "〔f&v〕";
            mediaArray.add(prefix + fileName);

            Intent intent = new Intent(this, PhotoFullScreenActivity.class);
            intent.putExtra("position", 0);
            intent.putStringArrayListExtra("photoArray", mediaArray);
            Utils.callActivityForResult(this, intent, 101, R.anim.n_fade_in);

        } else if (type.startsWith("audio/")) {    //Audio 두번째로 보여주자
            // The player is added on top of the item layout with its controls hidden, and the
            // button is brought forward so it stays clickable above the player.
            AudioPlayback audioPlayback = new AudioPlayback(this);
            audioPlayback.initAudioPlayback(this, fileName, 2);
            audioPlayback.autoPlaying();
            controlView.setVisibility(View.GONE);
            layoutView.addView(audioPlayback);
            buttonView.bringToFront();
            
        } else {    //Document 기타 파일을 보어주자
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Utils.getFileUri(this, new File(filePath)), type);
            // Read and write grants travel with the intent so the receiving app can open the file
            // URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (Utils.isAvailable(this, intent, null)) {
                startActivity(intent);
            } else {
                Utils.showToast(this, getString(R.string.ss_013));
            }
        }
    }

    //Link
    private void openLinkDialog() {
        // The link is inserted only if the sheet was closed with its OK action.
        BottomLink bottomLink = new BottomLink(this);
        bottomLink.setOnDismissListener(dialog -> {
            if (bottomLink.isOK()) {
                String name = bottomLink.getName();
                String url = bottomLink.getUrl();
                editor.insertLink(name, url);
            }
        });
        bottomLink.show();
    }

    //Editor Bar
    private void toggleRichEditor() {
        // All four pickers are hidden first so none stays on screen after the toolbar slides away.
        editorBar.hideColorPalette();
        editorBar.hideFontSizePicker();
        editorBar.hideAlignmentPicker();
        editorBar.hideBackgroundPicker();

        isShowEditorBar = !isShowEditorBar;
        showHideEditorBar(isShowEditorBar);
        action_03.setSelected(isShowEditorBar);
    }

    private void showHideEditorBar(boolean show) {
        if (show) {
            editorBar.setVisibility(View.VISIBLE);
            Animation slide_up = AnimationUtils.loadAnimation(this, R.anim.slide_up_pager);
            editorBar.startAnimation(slide_up);
        } else {
            editorBar.setVisibility(View.GONE);
            Animation slide_down = AnimationUtils.loadAnimation(this, R.anim.slide_down_pager);
            editorBar.startAnimation(slide_down);
        }
    }

    public String removeTag(String oldWord) {
        return oldWord.replaceAll("<[^>]*>", "");
    }

    /**
     * Opens the action menu by sliding the pager down 48dp; upTopNo is reset so that closing the
     * menu by tapping outside runs no action.
     */
    private void downTopAnimation() {
        upTopNo = 0;
        FindEditor();
        // The editor's background moves to the container so the band uncovered above the sliding
        // pager keeps the note's colour.
        bgDrawable = editor.getBackground();
        editor.setBackgroundResource(0);    //배경 투명
        container.setBackground(bgDrawable);    //상단배경만 남기기
        front.setVisibility(View.VISIBLE);
        menuVisibleItem();

        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, getResources().getDimension(R.dimen.dimen_48));
        animation.setDuration(400);
        // Fill-after keeps the pager in its moved position after the animation; the reverse
        // animation in upTopAnimation brings it back.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation arg0) {
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(300);
                menuView.setVisibility(View.VISIBLE);
                menuView.setAnimation(anim);
                menuOpen = true;
                showHideKeyboard(false);
                JZVideoPlayer.goOnPlayOnPause();

                FindEditor();
                if (editor != null) {
                    editor.pauseAllAudios();
                    editor.pauseAllYoutube();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        rPager.startAnimation(animation);
    }

    /**
     * Waits 400 ms before closing so the icon's click feedback can be seen.
     */
    private void alphaUpTopAnimation() {
        Handler handler = new Handler();
        handler.postDelayed(this::upTopAnimation, 400);
    }

    /**
     * Slides the pager back up, restores the editor background saved by downTopAnimation and then
     * starts the action chosen in upTopNo.
     */
    private void upTopAnimation() {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200);
        menuView.setVisibility(View.GONE);
        menuView.setAnimation(anim);

        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, getResources().getDimension(R.dimen.dimen_48), Animation.ABSOLUTE, 0.0f);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation arg0) {
                animation.setFillAfter(false);
                menuOpen = false;
                front.setVisibility(View.GONE);
                editor.setBackground(bgDrawable);
                container.setBackgroundResource(R.color.white);

                // In view mode only item 1 is visible, so cases 1 and 2 both lead to deletion
                // there; 0 and any other value close the menu without an action.
                switch(upTopNo) {
                    case 1:
                        if (editMode) {
                            menuReminder();
                        } else {
                            menuDelete();
                        }
                        break;
                    case 2:
                        if (editMode) {
                            addVideo();
                        } else {
                            menuDelete();
                        }
                        break;
                    case 3:
                        addYouTube();
                        break;
                    case 4:
                        addAudio();
                        break;
                    case 5:
                        menuDrawing();
                        break;
                    case 6:
                        addLocation();
                        break;
                    case 7:
                        addFile();
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        rPager.startAnimation(animation);
    }

    /**
     * Edit mode shows all seven attachment items, with item 1 as reminder; view mode shows only
     * item 1, turned into a delete icon.
     */
    private void menuVisibleItem() {
        if (editMode) {
            menu_item_01.setImageResource(!TextUtils.isEmpty(sReminder) ? R.drawable.ic_action_reminder_p : R.drawable.ic_action_reminder_a);
            menu_item_02.setImageResource(R.drawable.ic_action_movie_a);
            menu_item_02.setVisibility(View.VISIBLE);
            menu_item_03.setVisibility(View.VISIBLE);
            menu_item_04.setVisibility(View.VISIBLE);
            menu_item_05.setVisibility(View.VISIBLE);
            menu_item_06.setVisibility(View.VISIBLE);
            menu_item_07.setVisibility(View.VISIBLE);
        } else {
            menu_item_01.setImageResource(R.drawable.ic_action_delete_a);
            menu_item_02.setVisibility(View.GONE);
            menu_item_03.setVisibility(View.GONE);
            menu_item_04.setVisibility(View.GONE);
            menu_item_05.setVisibility(View.GONE);
            menu_item_06.setVisibility(View.GONE);
            menu_item_07.setVisibility(View.GONE);
        }
    }

    /**
     * In edit mode item 1, the reminder, needs notification permission. If the request dialog
     * appears, the REQUEST_POST_NOTIFICATIONS result closes the menu instead.
     */
    public void menuItemClick(View v) {
        if (!Utils.clickInterval()) {
            return;
        }

        switch (v.getId()) {
            case R.id.menu_item_01:    //Reminder icon
                // When the notification check shows a request dialog instead of passing, nothing
                // happens here; the permission result sets upTopNo to 1 or 0 and closes the menu
                // itself.
                if (!editMode || PermissionUtils.checkNotificationPermission(this, Utils.REQUEST_POST_NOTIFICATIONS)) {
                    upTopNo = 1;
                    alphaUpTopAnimation();
                }
                break;
            case R.id.menu_item_02:    //Video icon
                upTopNo = 2;
                alphaUpTopAnimation();
                break;
            case R.id.menu_item_03:    //Youtube icon
                upTopNo = 3;
                alphaUpTopAnimation();
                break;
            case R.id.menu_item_04:    //Audio icon
                upTopNo = 4;
                alphaUpTopAnimation();
                break;
            case R.id.menu_item_05:    //Drawing icon
                upTopNo = 5;
                alphaUpTopAnimation();
                break;
            case R.id.menu_item_06:    //Location icon
                upTopNo = 6;
                alphaUpTopAnimation();
                break;
            case R.id.menu_item_07:    //File icon
                upTopNo = 7;
                alphaUpTopAnimation();
                break;
            default:
                alphaUpTopAnimation();
                break;
        }
    }

    //Info
    private void menuInfo() {
        OpenDrawer();
    }
    
    //Drawing
    public void menuDrawing() {
        // Mode 1 tells the sketch screen to start a new drawing; the result comes back as
        // REQUEST_DRAWING.
        if (editor.itemDrawingCount() < Utils.FILECOUNT) {
            Intent intent = new Intent(this, SketchActivity.class);
            intent.putExtra("mode", 1);
            Utils.callActivityForResult(this, intent, Utils.REQUEST_DRAWING, R.anim.n_fade_in);
        } else {
            showFileLimitToast();
        }
    }

    /**
     * Reopens an existing drawing; the index and source mode travel through sketch and crop so the
     * result can replace the image at that position.
     */
    public void startDrawingView(String startFile, int clickPos, int clickFrom) {
        Intent intent = new Intent(this, SketchActivity.class);
        intent.putExtra("imageName", startFile);
        intent.putExtra("index", clickPos);
        intent.putExtra("mode", clickFrom);
        Utils.callActivityForResult(this, intent, Utils.REQUEST_DRAWING, R.anim.n_fade_in);
    }

    //Background
    public void menuBgColor() {
        // Applies the chosen colour and pattern only if the picker was confirmed.
        BottomColorPicker bottomColorPicker = new BottomColorPicker(this, sBgColor, sPattern);
        bottomColorPicker.setOnDismissListener(dialog -> {
            if (bottomColorPicker.isOK()) {
                SetMemoBgColor(bottomColorPicker.sBgColor(), bottomColorPicker.sPattern());
            }
        });
        bottomColorPicker.show();
    }

    //View Photos
    public void menuViewPhoto() {
        // Opens the full-screen viewer at the first of the page's media items; with no media
        // nothing happens.
        FindEditor();
        ArrayList<String> mediaArray = editor.itemMimeTypeMediaArray();

        if (!mediaArray.isEmpty()) {
            Intent intent = new Intent(this, PhotoFullScreenActivity.class);
            intent.putExtra("position", 0);
            intent.putStringArrayListExtra("photoArray", mediaArray);
            Utils.callActivityForResult(this, intent, 101, R.anim.n_fade_in);
        }
    }

    /**
     * Shares the note's plain text with its photo files as content URIs; the send action is chosen
     * by how many URIs there are.
     */
    private void menuShare() {
        FindEditor();
        String allText = editor.itemNoteString(1);
        ArrayList<Uri> uriList = new ArrayList<>();

        ArrayList<String> mediaArray = editor.itemPhotoArray();
        if (!mediaArray.isEmpty()) {
            for (String filelots : mediaArray) {
                Uri uriPath = Utils.getFileUri(this, new File(filelots));
                uriList.add(uriPath);
            }
        }

        Intent intent = new Intent();
        if (!TextUtils.isEmpty(allText)) {
            intent.putExtra(Intent.EXTRA_TEXT, allText);
        }

        // No photos gives a text/plain send, one photo a single EXTRA_STREAM, and two or more use
        // ACTION_SEND_MULTIPLE with a URI list.
        if (uriList.isEmpty()) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
        } else if (uriList.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
            intent.setType("image/*");
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            intent.setType("image/*");
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.memo_042)));
        Utils.lockState2 = false;
    }

    /**
     * The "note_delete" preference decides between permanent deletion and moving the memo to the
     * trash, each behind its own confirmation dialog.
     */
    private void menuDelete() {
        if (Utils.pref.getBoolean("note_delete", false)) {
            mCustomDialog = new CustomDialog(this, getString(R.string.memo_021), getString(R.string.memo_022), getString(R.string.dialog_05), getString(R.string.dialog_01), deleteClickListener, dismissClickListener);
            mCustomDialog.show();
        } else {
            mCustomDialog = new CustomDialog(this, getString(R.string.memo_018), getString(R.string.memo_019), getString(R.string.memo_025), getString(R.string.dialog_01), trashClickListener, dismissClickListener);
            mCustomDialog.show();
        }
    }

    /**
     * Deletes the memo for good: the alarm is cancelled and the attached files removed before the
     * database row goes, while mMemo still describes them.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
            //1.알람 해재
            Utils.cancelReminder(getApplicationContext(), mMemo);

            //2.첨부 파일 삭제
            Utils.deleteMemoFiles(mMemo);

            //3.DB 삭제
            Utils.db.deleteMemo(mMemo);

            Utils.showToast(TagNAddActivity.this, getString(R.string.file_05));
            isUpdateFile = true;
            isUpdateView = true;
            mFinish();
        }
    };

    /**
     * Trashing keeps files and row; only the trashed flag is set, after the reminder alarm is
     * cancelled.
     */
    private View.OnClickListener trashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
            //1.알람 해재
            Utils.cancelReminder(getApplicationContext(), mMemo);

            //2.Trash
            mMemo.setTrashed(1);
            Utils.db.updateMemo(mMemo);

            Utils.showToast(TagNAddActivity.this, getString(R.string.memo_020));
            isUpdateFile = true;
            isUpdateView = true;
            mFinish();
        }
    };

    public View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };
    
    /**
     * Used when a new note is abandoned: files inserted during this session are deleted before
     * leaving.
     */
    public View.OnClickListener cancelSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
            editor.deleteInsertFiles();		//저장안함 상황에서 삭제
            mFinish();
        }
    };
    
    /**
     * Discards edits to a stored memo; in regular mode the page is rebuilt from mMemo and returns
     * to view mode, while a reopened draft simply closes.
     */
    public View.OnClickListener doNotSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
            editor.deleteAddFiles();		//저장안함 상황에서 삭제
            if (isRegularMode()) {
                editor.removeChildViews();    //추가된 view 삭제
                ViewMemo(mMemo);
                viewMemoAction();
                toolbarFlipAnimation();
            } else {
                mFinish();
            }
        }
    };

    /**
     * Saves after the prompt; video copying, if any, runs first.
     */
    public View.OnClickListener memoSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
            SaveMemoVideo();
        }
    };

    /**
     * Runs on the main thread, posted by MemoTimerTask, and saves the draft.
     */
    public Runnable mUpdateTimerTask = () -> savedMemoTempData();
    /**
     * Stops every video player and clears its saved progress and timer.
     */
    public void stopAllVideos() {
        JZVideoPlayer.releaseAllVideos(); //메모화면에서 재생시 화면전환시 멈춤
        JZVideoPlayer.clearSavedProgress(TagNAddActivity.this, null);
        JZVideoPlayer.cancelProgressTimer(); //타이머 강제 종료
    }

    public int generateViewId() {
        return View.generateViewId();
    }

    //Open Drawers
    public void OpenDrawer() {
        infoNavDrawer.openDrawer(infoNav);
    }

    public boolean isOpenDrawer() {
        return infoNavDrawer.isDrawerOpen(infoNav);
    }

    //Info View
    private void initInfoNav() {
        TextView info_data_modified = (TextView) findViewById(R.id.info_data_modified);
        TextView info_data_created = (TextView) findViewById(R.id.info_data_created);
        TextView info_data_tag = (TextView) findViewById(R.id.info_data_tag);
        TextView info_data_image = (TextView) findViewById(R.id.info_data_image);
        TextView info_data_audio = (TextView) findViewById(R.id.info_data_audio);
        TextView info_data_video = (TextView) findViewById(R.id.info_data_video);

        // In view mode the drawer is refilled only when the visible memo has changed since the
        // last opening, and the working fields are loaded from that memo first.
        if (!editMode && mode != 0 && mode != 10) {
            if (infoId == memoId) {
                return;
            }
            infoId = memoId;
            FindTagViewRMemo();
            setMemoData();
        }

        info_data_modified.setText(String.format(getString(R.string.memo_066), infoDateFormat(getMemoDateTime()), getBetweenday(getMemoDateTime())));
        // Only stored memos (mode 1 or 11) have a creation stamp to show; a new note leaves the
        // line empty.
        if (mode != 1 && mode != 11) {
            info_data_created.setText("");
        } else {
            info_data_created.setText(String.format(getString(R.string.memo_066), infoDateFormat(mMemo.getCreated()), getBetweenday(mMemo.getCreated())));
        }

        // Tags are joined with a comma and two spaces, with no separator after the last one.
        if (!tags.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tags.size(); i++) {
                sb.append(tags.get(i));
                if (i < tags.size() - 1) {
                    sb.append(",  ");
                }
            }
            info_data_tag.setText(sb);
        } else {
            info_data_tag.setText("");
        }

        String items = editor.itemImagePath();
        if (!TextUtils.isEmpty(items)) {
            info_data_image.setText(items);
        } else {
            info_data_image.setText("");
        }

        items = editor.itemAudioPath();
        if (!TextUtils.isEmpty(items)) {
            info_data_audio.setText(items);
        } else {
            info_data_audio.setText("");
        }

        items = editor.itemVideoPath();
        if (!TextUtils.isEmpty(items)) {
            info_data_video.setText(items);
        } else {
            info_data_video.setText("");
        }
    }

    //ViewPager Main Screen Item
    public void memoItemClick(View view) {
        if (!Utils.clickInterval()) {
            return;
        }

        // Date and tag entries open the bottom pager on pages 0 and 2; the favourite star is
        // toggled here, is saved only with the memo, and counts as a change in isEqualsData.
        switch (view.getId()) {
            case R.id.memo_datetime:    //Date
                OpenPager(0);
                break;
            case R.id.memo_favorite:    //Favorite
                Utils.playAnimateButton(view);
                Utils.playAnimateButton(view);
                favorite.setSelected(!favorite.isSelected());
                break;
            case R.id.tag_empty:    //Tag
                OpenPager(2);
                break;
        }
        showHideKeyboard(false);
    }

    public void infoNavItemClick(View v) {
        if (!Utils.clickInterval()) {
            return;
        }
        if (v.getId() == R.id.info_nav_back) {
            infoNavDrawer.closeDrawer(infoNav);
        }
    }

    /**
     * Opens the viewer at the clicked item; entries carry a five-character type prefix, so
     * substring(5) compares the bare name, and an unmatched name opens at position 0.
     */
    public void mediaItemClick(String mediaStr) {
        FindEditor();
        int clickPos = 0;
        ArrayList<String> mediaArray = editor.itemMimeTypeMediaArray();

        if (!mediaArray.isEmpty()) {
            for (int i = 0; i < mediaArray.size(); i++) {
                if (mediaArray.get(i).substring(5).equals(mediaStr)) {
                    clickPos = i;
                    break;
                }
            }
            Intent intent = new Intent(this, PhotoFullScreenActivity.class);
            intent.putExtra("position", clickPos);
            intent.putStringArrayListExtra("photoArray", mediaArray);
            Utils.callActivityForResult(this, intent, 101, R.anim.n_fade_in);
        }
    }

    //Pager
    public void OpenPager(int pageNo) {
        // The pager sheet receives the current date, time and working tags and reports back
        // through SetDialogDateData and SetDialogTagData.
        bottomPager = new BottomPager(this, pageNo, sDate, sTime, tags);
        bottomPager.setOnDismissListener(dialog -> {});
        bottomPager.show();
    }

    public void isUpdateTag() {
        isUpdateTag = true;
    }

    /**
     * Replaces the working list with the dialog's list itself, not a copy, and redraws the tag
     * chips.
     */
    public void SetDialogTagData(ArrayList<String> tags) {
        this.tags = tags;
        setTagList(tags);
    }

    public void SetDialogDateData(String date, String time) {
        sDate = date;
        sTime = time;
        initDate(sDate);
    }

    public void SetMemoBgColor(String sBgColor, String sPattern) {
        initBgColor(sBgColor, sPattern);
    }

    public void setDialogTimeView(String timeView, String timeStamp, int timeId) {
        editor.insertTimeView(timeView, timeStamp);
    }

    public void removeTimeView() {
        editor.removeTimeView();
    }

    //SetImage
    private String getExtension(String filePath) {
        // Returns the text from the last dot, so "a.b.jpg" gives ".jpg"; a path with no dot calls
        // substring(-1), which throws StringIndexOutOfBoundsException.
        return filePath.substring(filePath.lastIndexOf("."));
    }

    /**
     * Timestamp to the second used as the base of new image file names.
     */
    protected String getTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * The crop result comes back as REQUEST_CROP_IMAGE, where mode 1 inserts a new image and mode
     * 2 replaces the one at the given index.
     */
    public void startCropView(String startFile, int clickPos, int clickFrom) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("imageName", startFile);
        intent.putExtra("index", clickPos);
        intent.putExtra("mode", clickFrom);
        Utils.callActivityForResult(this, intent, Utils.REQUEST_CROP_IMAGE, R.anim.n_fade_in);
    }

    //search keyword
    private void openActionSearch() {
        // Search starts empty on the visible page and swaps the toolbar for the search bar with a
        // 400 ms cross-fade.
        FindEditor();
        s_input.setText("");
        s_input.requestFocus();
        s_count.setVisibility(View.INVISIBLE);
        findMode = true;
        Utils.crossFadeAnimation(searchBar, toolBar, 400);
    }

    private void closeActionSearch() {
        editor.clearMatches();
        findMode = false;
        Utils.crossFadeAnimation(toolBar, searchBar, 400);
    }

    public void onDownloadUpdate(String fileName, int percent, int position) {
        // A percent of 1000 is treated as completion; in view mode the finished file is also
        // passed to the pages on either side, and the field is left on the current page.
        if (percent == 1000) {
            if (!editMode) {
                int viewPagerCurrentPos = rAdapter.currentPosition();
                editor = (RichTextEditor) rPager.findViewWithTag((viewPagerCurrentPos + 1) + "_editor");
                if (editor != null) {
                    editor.completeDownloadFile(fileName, position);
                }

                editor = (RichTextEditor) rPager.findViewWithTag((viewPagerCurrentPos - 1) + "_editor");
                if (editor != null) {
                    editor.completeDownloadFile(fileName, position);
                }

                editor = (RichTextEditor) rPager.findViewWithTag(viewPagerCurrentPos + "_editor");
            }
            editor.completeDownloadFile(fileName, position);
        } else {
            FindEditor();
            editor.updateDownloadFile(fileName, percent, position);
        }
    }

    //Create/Update
    protected void CreateMemoAction() {
        // Inserts a new memo, then reloads it by the returned id so mMemo and memoId describe the
        // stored row for later updates and the reminder alarm.
        Memo memo = new Memo();
        memo.setTitle("");
        memo.setHtml(dataStr);
        memo.setNote(editor.itemNoteString(0));
        memo.setCreated(createDate());
        memo.setEdited(getMemoDateTime());
        memo.setReminder(sReminder);
        memo.setTag(getSaveTagString());
        memo.setBgColor(sBgColor + "―" + sPattern);
        memo.setFavorite(favorite.isSelected() ? 1 : 0);
        memo.setTrashed(0);
        memoId = Utils.db.CreateMemo(memo);
        mMemo = Utils.db.getMemo(memoId);
        Utils.showToast(TagNAddActivity.this, getString(R.string.diary_07));
        // Runs after the write so unused files are removed only once the saved content is known.
        editor.deleteUnusedFiles();
    }

    /**
     * Writes the working fields over the loaded memo; the creation stamp is left unchanged.
     */
    private void UpdateMemoAction() {
        mMemo.setTitle("");
        mMemo.setHtml(dataStr);
        mMemo.setNote(editor.itemNoteString(0));
        mMemo.setEdited(getMemoDateTime());
        mMemo.setReminder(sReminder);
        mMemo.setTag(getSaveTagString());
        mMemo.setBgColor(sBgColor + "―" + sPattern);
        mMemo.setFavorite(favorite.isSelected() ? 1 : 0);
        mMemo.setTrashed(0);
        Utils.db.updateMemo(mMemo);
        Utils.showToast(TagNAddActivity.this, getString(R.string.diary_05));
        editor.deleteUnusedFiles();
    }

    //Reminder
    private void SaveReminder() {
        // The alarm is keyed by memoId, so this must run after CreateMemoAction has assigned it.
        if (TextUtils.isEmpty(sReminder)) {
            return;
        }
        Calendar calendar = calendarFromFormat(sReminder);
        AlarmReceiver alarm = new AlarmReceiver();
        alarm.setAlarm(getApplicationContext(), calendar, (int) memoId);
    }

    /**
     * Must run before UpdateMemoAction, which overwrites mMemo's reminder with sReminder; the old
     * value is needed here to cancel the previous alarm.
     */
    public void UpdateReminder() {
        if (TextUtils.isEmpty(mMemo.getReminder()) && TextUtils.isEmpty(sReminder)) {
            return;
        }
        AlarmReceiver alarm = new AlarmReceiver();

        if (!TextUtils.isEmpty(mMemo.getReminder())) {
            alarm.cancelAlarm(getApplicationContext(), mMemo.getId());
        }

        if (!TextUtils.isEmpty(sReminder)) {
            Calendar calendar = calendarFromFormat(sReminder);
            alarm.setAlarm(getApplicationContext(), calendar, mMemo.getId());
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm"; if parsing fails, the calendar keeps the current time.
     */
    private Calendar calendarFromFormat(String date) {
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        try {
            Date timestamp = format.parse(date);
            calendar.setTime(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    //Save/Cancel Action(Edit Mode)
    private void onMemoBackAction() {
        // With "note_ask" set, leaving edit mode saves directly; otherwise the user is asked
        // whether to save.
        if (Utils.pref.getBoolean("note_ask", false)) {
            onCheckedMemoAction();
        } else {
            onCheckedBackAction();
        }
    }

    /**
     * Stored memos (mode 1 or 11) that are unchanged just leave edit mode, and emptied ones offer
     * deletion; a new note that is empty closes without saving.
     */
    private void onCheckedMemoAction() {
        dataStr = editor.buildEditData();

        if (mode == 1 || mode == 11) {
            if (isEqualsData()) {
                onBackAction();
            } else {
                if (isEmptyData()) {
                    showEmptyNoteDialog();
                } else {
                    SaveMemoVideo();
                }
            }
        } else {
            if (isEmptyData()) {
                mFinish();
            } else {
                SaveMemoVideo();
            }
        }
    }

    /**
     * Same decision as onCheckedMemoAction, except that a changed note prompts before saving, and
     * the discard path differs for stored and new notes.
     */
    private void onCheckedBackAction() {
        dataStr = editor.buildEditData();
        if (mode == 1 || mode == 11) {
            if (isEqualsData()) {
                onBackAction();
            } else {
                if (isEmptyData()) {
                    showEmptyNoteDialog();
                } else {
                    mCustomDialog = new CustomDialog(this, getString(R.string.note_011), getString(R.string.note_010), getString(R.string.dialog_06), getString(R.string.dialog_07), doNotSaveClickListener, memoSaveClickListener);
                    mCustomDialog.show();
                }
            }
        } else {
            if (isEmptyData()) {
                mFinish();
            } else {
                mCustomDialog = new CustomDialog(this, getString(R.string.note_009), getString(R.string.note_010), getString(R.string.dialog_06), getString(R.string.dialog_07), cancelSaveClickListener, memoSaveClickListener);
                mCustomDialog.show();
            }
        }
    }

    /**
     * An emptied stored memo cannot be saved as empty; the dialog offers permanent deletion.
     */
    private void showEmptyNoteDialog() {
        mCustomDialog = new CustomDialog(this, getString(R.string.note_007), getString(R.string.memo_107), getString(R.string.dialog_05), getString(R.string.dialog_01), deleteClickListener, dismissClickListener);
        mCustomDialog.show();
    }

    private boolean isEmptyData() {
        return editor.isEmptyData();
    }

    /**
     * Counts as unchanged when the normalized markup, the list of CSS colours, the edited stamp,
     * the tags, the background and the favourite all match; with no stored memo it reports no
     * change.
     */
    private boolean isEqualsData() {
        if (mMemo == null) return true;
        return replaceTag(dataStr).equals(replaceTag(mMemo.getHtml()))
                && Utils.equalLists(getCssPatternArray(dataStr), getCssPatternArray(mMemo.getHtml()))
                && (sDate +  " " + sTime).equals(mMemo.getEdited())
                && Utils.equalLists(tags, mTags)
                && (sBgColor + "―" + sPattern).equals(mMemo.getBgColor())
                && (favorite.isSelected() ? 1 : 0) == mMemo.getFavorite();
    }

    /**
     * Once set, the flag stays set; otherwise it is raised when attachments of the caller's MIME
     * type differ between the new and stored content.
     */
    private void checkUpdateFile() {
        if (!isUpdateFile) {
            isUpdateFile = !isEqualFiles(mimeType, dataStr, mMemo.getHtml());
        }
    }

    /**
     * Splits both strings on the item separator and keeps, without their five-character prefix,
     * the entries that begin with mimeStr; an empty mimeStr counts as equal.
     */
    private boolean isEqualFiles(String mimeStr, String newString, String oldString) {
        if (TextUtils.isEmpty(mimeStr)) return true;

        ArrayList<String> newArrays = new ArrayList<>();
        ArrayList<String> oldArrays = new ArrayList<>();

        if (!Utils.isEmpty(newString)) {
            String[] mediaStrings = newString.split("\u3014\u2235\u3015");
            for (String path : mediaStrings) {
                if (path.startsWith(mimeStr)) {
                    newArrays.add(path.substring(5));
                }
            }
        }

        if (!Utils.isEmpty(oldString)) {
            String[] mediaStrings = oldString.split("\u3014\u2235\u3015");
            for (String path : mediaStrings) {
                if (path.startsWith(mimeStr)) {
                    oldArrays.add(path.substring(5));
                }
            }
        }
        return newArrays.equals(oldArrays);
    }

    //문자열이 있는지와 사진이 있는지 확인
    private boolean isEmptyHtmlText(String html){
        if(TextUtils.isEmpty(html)) return true;
        Pattern p = Pattern.compile("<img[^>]*src=[\"']([^\"^']*)");
        Matcher m = p.matcher(html);
        if(m.find()) return false;
        html = html.replaceAll("<[^>]*>","");
        html = html.replaceAll("&nbsp;","");
        html = html.replaceAll("\\s","");

        return TextUtils.isEmpty(html) ? true:false;
    }

    /**
     * Strips tag names and attributes so only text and structure are compared: `<span style="x">`
     * becomes `<>` and `</span>` becomes `</>`, and colours are checked separately by
     * getCssPatternArray.
     */
    private String replaceTag(String str) {
        return str.replaceAll("<([a-zA-Z]+)(\\s[a-zA-Z]*=[^>]*)?(\\s)*>", "<>").replaceAll("</([a-zA-Z]+)?>", "</>");
    }

    /**
     * Collects each whole "color: value;" declaration in order; the pattern also matches inside
     * names such as background-color.
     */
    private ArrayList<String> getCssPatternArray(String html) {
        ArrayList<String> cssList = new ArrayList<>();
        if (!TextUtils.isEmpty(html)) {
            Pattern p = Pattern.compile("color\\s*:\\s*(\\S*);");
            Matcher m = p.matcher(html);
            while (m.find()) {
                cssList.add(m.group(0));
            }
        }
        return cssList;
    }

    /**
     * Pending videos are copied first, and SaveDiaryTask calls SaveMemoAction when the copy
     * finishes; without videos the save runs at once.
     */
    private void SaveMemoVideo() {
        if (!editor.emptySaveVideoPaths()) {
            new SaveDiaryTask(editor.saveVideoPaths, editor.saveVideoNames, save_progress).execute();
        } else {
            SaveMemoAction();
        }
    }

    /**
     * Mode 1 also checks whether attachments changed; 11 only updates; any other mode creates a
     * new memo and then sets its alarm.
     */
    private void SaveMemoAction() {
        switch (mode) {
            case 1:	//View Mode
                checkUpdateFile();
                UpdateReminder();
                UpdateMemoAction();
                break;
            case 11: //Edit Mode
                UpdateReminder();
                UpdateMemoAction();
                break;
            default: //Add Mode
                CreateMemoAction();
                SaveReminder();
                break;
        }
        isUpdateView = true;
        // After a save in regular mode the screen switches to mode 1 so any later save updates the
        // same row, and the info drawer is forced to refresh.
        if (isRegularMode()) {
            mode = 1;
            infoId = -1;
            rAdapter.notifyDataSetChanged();
        }
        onBackAction();
    }

    //Date II
    private String createDateFormat() {
        String date = DateUtils.format(-1, -1, -1, ".", true, false);
        return String.format(getString(R.string.memo_004), date);
    }

    private String monthDayFormat(String date) {
        return DateUtils.format8(date, ".");
    }

    private String infoDateFormat(String date) {
        return DateUtils.format2(date, ".", true, true, true);
    }

    private String getCurrentDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private String getCurrentTimeFormat() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    private String getCurrentDay() {
        return new SimpleDateFormat("dd", Locale.US).format(new Date());
    }

    /**
     * Takes the third dash-separated field of a "yyyy-MM-dd" date as the day of the month.
     */
    private String getMemoDay(String date) {
        return TextUtils.isEmpty(date) ? getCurrentDay() : date.split("-")[2];
    }

    private String timeViewFormat() {
        return new SimpleDateFormat("hh:mm aa", Locale.US).format(new Date()).toLowerCase();
    }

    private String timeViewFormat(String sTimeStamp) {
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        final SimpleDateFormat sdf_time = new SimpleDateFormat("hh:mm aa", Locale.US);
        String result = "";

        try {
            result = sdf_time.format(sdf.parse(sTimeStamp)).toLowerCase();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posting defers the scroll until the view has been laid out.
     */
    public void ScrollToTop(final ScrollView scrollView) {
        scrollView.post(() -> scrollView.scrollTo(0, 0));
    }

    public void ScrollToY(final ScrollView scrollView, final ScrollView ev) {
        scrollView.post(() -> scrollView.scrollTo(0, ev.getScrollY()));
    }

    public void ScrollToRight(final HorizontalScrollView scrollView) {
        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_RIGHT));
    }

    public void ScrollToLeft(final HorizontalScrollView scrollView) {
        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_LEFT));
    }

    //Keyboard
    public void showHideKeyboard(boolean checked) {
        // Uses the root view's window token, so hiding works whichever view holds focus.
        View view = findViewById(android.R.id.content).getRootView();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (checked) {
                imm.showSoftInput(view, 0);
            } else {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void showFileLimitToast() {
        // The premium message names 5, the same FILECOUNT that setFileCount sets for premium
        // users.
        Utils.showToast(this, Utils.isPremium() ? String.format(getString(R.string.file_28), 5) : getString(R.string.file_27));
    }

    private boolean checkFileLengthFromUri(Uri uri) {
        long size = FileSizeUtil.getFileSize(this, uri);
        // 209715200 bytes is 200 × 1024 × 1024, matching the "200MB" in the message.
        if (size > 209715200L) {
            Utils.showToast(this, String.format(getString(R.string.ss_032), "200MB"));
            return false;
        }
        return true;
    }

    /**
     * Modes 0 and 1 came from a normal launch; 10 and 11 are restored drafts, which close after
     * saving instead of returning to view mode.
     */
    private boolean isRegularMode() {
        return mode == 0 || mode == 1;
    }

    /**
     * This toggles, so it expects the bar to be hidden on entry; mBackAction hides it again when
     * edit mode ends.
     */
    private void prefsEditorBar() {
        if (Utils.pref.getBoolean("note_rich", true)) {
            toggleRichEditor();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every request is routed here, and the lock flag is reset afterwards for each of them.
        switch (requestCode) {
            case Utils.REQUEST_SAF_FILE:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<Uri> uriList = new ArrayList<>();
                    ClipData clipData = data.getClipData();
                    // A single pick arrives in getData with no ClipData; several picks arrive as
                    // ClipData.
                    if (clipData == null) {
                        Uri uri = data.getData();
                        if (checkFileLengthFromUri(uri)) {
                            uriList.add(uri);
                        }
                    } else {
                        // Extra picks beyond the free slots are dropped: with 5 slots, 3 used and
                        // 4 picked, canSelectCount is 2, a toast appears and only the first two
                        // are processed.
                        int canSelectCount = Utils.FILECOUNT - editor.itemFileCount();
                        int selectCount = clipData.getItemCount();

                        if (selectCount > canSelectCount) {
                            showFileLimitToast();
                        }

                        for (int i = 0; i < Math.min(canSelectCount, selectCount); i++) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            if (checkFileLengthFromUri(uri)) {
                                uriList.add(uri);
                            }
                        }
                    }
                    // Files that passed the size check are copied in the background and inserted
                    // only after every copy succeeds.
                    new SetFileView(uriList, loading).execute();
                }
                break;
            case Utils.REQUEST_LOCATION_SETTING:
                // Coming back from location settings, the sheet refreshes only if the permission
                // is now granted.
                if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    bottomLocation.stateLocation();
                }
                break;
            case Utils.REQUEST_PICK_VIDEO:
                if (resultCode == RESULT_OK && data != null) {
                    PathUtils.createDirectory(PathUtils.DIRECTORY_VIDEO);
                    // The picker's chosen URIs are kept in mSelection, which the background task
                    // then reads.
                    mSelection = data.getParcelableArrayListExtra("extra.SELECTION");
                    new SetVideoView(loading).execute();
                }
                break;
            case Utils.REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK && data != null) {
                    if (!new File(PathUtils.DIRECTORY_IMAGE).exists()) {
                        new File(PathUtils.DIRECTORY_IMAGE).mkdirs();
                    }
                    mSelection = data.getParcelableArrayListExtra("extra.SELECTION");
                    new SetPhotoView(loading).execute();
                }
                break;
            case Utils.REQUEST_CROP_IMAGE:
                if (resultCode == RESULT_OK && data != null) {
                    String cropFile = data.getStringExtra("saveName");
                    if (TextUtils.isEmpty(cropFile)) {
                        return;
                    }

                    // Mode 1 adds the cropped image as a new item; mode 2 replaces the image at
                    // the given index, and an index of -1 is ignored.
                    int clickFrom = data.getIntExtra("mode", 1);
                    if(clickFrom == 1){
                        //작업뷰에 등록
                        ArrayList<String> changeImage = new ArrayList<>();
                        changeImage.add(cropFile);
                        editor.insertImage(changeImage);

                    }else if(clickFrom == 2){
                        int clickPos = data.getIntExtra("index", -1);
                        if(clickPos == -1) return;

                        editor.replaceImage(clickPos, cropFile);
                    }
                }
                break;
            case Utils.REQUEST_DRAWING:
                if (resultCode == RESULT_OK && data != null) {
                    String drawingFile = data.getStringExtra("saveName");
                    int clickFrom = data.getIntExtra("mode", 1);
                    int clickPos = data.getIntExtra("index", -1);

                    // A finished drawing goes through the crop screen before it reaches the
                    // editor; the crop result comes back as REQUEST_CROP_IMAGE.
                    startCropView(drawingFile, clickPos, clickFrom);
                    // The drawing file is also listed in the editor's insertImages.
                    editor.insertImages.add(drawingFile);
                }
                break;
            case Utils.REQUEST_PLACE_PICKER:
                if (resultCode == RESULT_OK) {
                    String cropLocation = data.getStringExtra("addressStr");
                    double cropLatitude = data.getDoubleExtra("latitude", -100);
                    // Coordinates are rounded to six decimals through formatting, so 1.23456789
                    // becomes 1.234568.
                    cropLatitude = Double.parseDouble(String.format(Locale.US, "%.6f", cropLatitude));
                    double cropLongitude = data.getDoubleExtra("longitude", -200);
                    cropLongitude = Double.parseDouble(String.format(Locale.US, "%.6f", cropLongitude));

                    if (bottomLocation != null && bottomLocation.isShowing()) {
                        bottomLocation.setLocationStr(cropLocation, cropLatitude, cropLongitude);
                    }
                }
                break;
        }
        Utils.lockState2 = false;
    }

    //Activity Flag
    public void scheduleTimerTask() {
        // Any earlier timer is cancelled first so only one runs; it only starts in edit mode,
        // after a 15 second delay.
        cancelTimerTask();
        if (editMode) {
            MemoTimerTask memoTimerTask = new MemoTimerTask();
            mTimer = new Timer();
            // Schedule the TimerTask to run every 15 seconds
            mTimer.schedule(memoTimerTask, 15*1000, 15*1000);
        }
    }

    /**
     * Stops future runs and drops a save already posted to the handler but not yet run.
     */
    public void cancelTimerTask() {
        if (mTimer != null) {
            mTimer.cancel();
            mHandler.removeCallbacks(mUpdateTimerTask);
            mTimer = null;
        }
    }

    public void clearSavedTimer() {
        clearSaved();
        cancelTimerTask();
    }

    private void clearSaved() {
        // Removes the whole draft, so a later launch finds nothing to restore.
        edit.clear();
        edit.apply();
    }

    /**
     * Runs only while editing and not closing; an empty note gets no draft written, and a stored
     * memo only when it differs from the saved one.
     */
    public void savedMemoTempData() {
        if (editMode && !isFinishing) {
            // Clearing is staged first so keys from an earlier draft do not survive, such as
            // memoId when the draft is now for a new note.
            edit.clear();

            if (editor != null) {
                if (!isEmptyData()) {
                    dataStr = editor.buildEditData();

                    // Mode 10 marks a draft for a new note; 11 marks one for a stored memo and
                    // also keeps its id.
                    switch (mode) {
                        default:
                            edit.putInt("mode", 10);
                            savedMemoState();
                            break;
                        case 1:
                        case 11:
                            if (mMemo != null && !isEqualsData()) {
                                edit.putInt("mode", 11);
                                edit.putInt("memoId", mMemo.getId());
                                savedMemoState();
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Stores the working fields under the keys that savedFields reads back, and applies both the
     * staged clear and the new values.
     */
    public void savedMemoState() {
        edit.putString("html", dataStr);
        edit.putString("date", sDate);
        edit.putString("time", sTime);
        edit.putString("reminder", sReminder);
        edit.putString("tag", getSaveTagString());
        edit.putString("bgColor", sBgColor);
        edit.putString("pattern", sPattern);
        edit.putInt("favorite", favorite.isSelected() ? 1 : 0);
        edit.apply();
    }

    public void initSavedPreferences() {
        saved = getSharedPreferences("savedState", MODE_PRIVATE);
        edit = saved.edit();
    }

    /**
     * Restores a draft into a page for modes 10 and 11; a draft whose memo no longer exists falls
     * back to mode 10 and is saved as a new note.
     */
    public void savedFields() {
        if (mode == 11) {
            mMemo = Utils.db.getMemo(saved.getInt("memoId", 1));
            if (mMemo != null) {
                mTags = addTagString(mMemo.getTag());
            } else {
                mode = 10;
            }
        }
        sDate = saved.getString("date", "");
        sTime = saved.getString("time", "");
        sReminder = saved.getString("reminder", "");
        tags = addTagString(saved.getString("tag", ""));
        sBgColor = saved.getString("bgColor", Utils.COLOR_00C);
        sPattern = saved.getString("pattern", Utils.PATTERN_00C);

        initBgColor(sBgColor, sPattern);
        initReminder(sReminder);
        initDate(sDate);
        initFavorite(saved.getInt("favorite", 0));
        editor.setA(TagNAddActivity.this);
        setUpAreToolbar();
        // Without a stored html value the stored memo's content is used in mode 11, and empty
        // content in mode 10.
        editor.restoreDecoData(saved.getString("html", mode == 11 ? mMemo.getHtml() : ""), true);
        editor.editMode();
        prefsEditorBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The autosave timer restarts on each resume; scheduleTimerTask does nothing unless in
        // edit mode.
        Utils.onResumeLockState(this);
        scheduleTimerTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer stops before the immediate save so both cannot write at once; media on the
        // visible page is paused.
        cancelTimerTask();
        savedMemoTempData();
        JZVideoPlayer.goOnPlayOnPause();

        FindEditor();
        if (editor != null) {
            editor.pauseAllAudios();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void mFinish() {
        // An active action mode is closed first and the activity stays open; otherwise media is
        // released and the draft and timer are cleared before finishing.
        if (mActionMode != null) {
            mActionMode.finish();
        } else {
            FindEditor();
            if (editor != null) {
                editor.destroyAllAudios();
                editor.stopAllVideos();
            }
            clearSavedTimer();

            // The result intent is sent only if something changed; the sync flags are worked out
            // then, from dataStr and the editor's loaded content.
            if (isUpdateView || isUpdateTag) {
                isSyncFromHtml();
                Intent intent = getIntent();
                intent.putExtra("isUpdateView", isUpdateView);
                intent.putExtra("isUpdateTag", isUpdateTag);
                intent.putExtra("isUpdateFile", isUpdateFile);
                intent.putExtra("isSyncPhoto", isSyncPhoto);
                intent.putExtra("isSyncAudio", isSyncAudio);
                intent.putExtra("isSyncVideo", isSyncVideo);
                intent.putExtra("isSyncFile", isSyncFile);
                setResult(RESULT_OK, intent);
            }
            // Finishing triggers onPause, and the flag stops that pause from writing a new draft.
            isFinishing = true;
            finish();
        }
    }

    //Gesture 및 백키 처리
    private void onBackAction() {
        // Regular modes return to view mode when editing; restored drafts always close.
        if (isRegularMode()) {	//Add Mode 및 View Mode
            mBackAction();
        } else {
            mFinish();
        }
    }

    private void mBackAction() {
        if (editMode) {
            editor.viewMode();
            viewMemoAction();
            toolbarFlipAnimation();
            if (isShowEditorBar) {
                toggleRichEditor();
            }
            showHideKeyboard(false);
        } else {
            mFinish();
        }
    }

    private void backPressedCallback() { //backkey 대응
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    /**
     * Back closes the topmost layer in order: full-screen media, snackbar, info drawer, action
     * menu, search, formatting bar, then edit mode, and finally the screen.
     */
    private void backAction() {
        FindEditor();
        if (editor != null && editor.clearFullScreen()) {}	//Gesture 대응
        else if (snackbar != null && snackbar.isShown()) {snackbar.dismiss();}
        else if (isOpenDrawer()) {infoNavDrawer.closeDrawer(infoNav);}
        else if (menuOpen) {upTopAnimation();}
        else if (findMode) {closeActionSearch();}
        else if (isShowEditorBar) {toggleRichEditor();}
        else if (editMode) {onMemoBackAction();}
        else {mFinish();}
    }

    //Edit Mode and View Mode
    private void FindViewRMemo(View view) {
        // Binds the activity fields to a freshly inflated page; this overwrites the fields for the
        // previous page, which is why other code re-finds views by tag.
        editor = (RichTextEditor) view.findViewById(R.id.richEditor);
        day = (TextView)view.findViewById(R.id.memo_day);
        date = (TextView) view.findViewById(R.id.memo_date);
        tagContainer = (TagContainerLayout)view.findViewById(R.id.tag_container);
        tagEmpty = (TextView) view.findViewById(R.id.tag_empty);
        favorite = (ImageView) view.findViewById(R.id.memo_favorite);
        header_line = view.findViewById(R.id.memo_header_line);
    }

    /**
     * Each view is tagged with its pager position, so "3_editor" identifies the editor of page 3
     * even while neighbouring pages are also loaded.
     */
    private void SetTagViewRMemo(int position) {
        editor.setTag(position + "_editor");
        day.setTag(position + "_day");
        date.setTag(position + "_date");
        tagContainer.setTag(position + "_tag_container");
        tagEmpty.setTag(position + "_tag_empty");
        favorite.setTag(position + "_favorite");
        header_line.setTag(position + "_header_line");
    }

    /**
     * Rebinds all per-page fields to the page the adapter reports as current.
     */
    private void FindTagViewRMemo() {
        int position = rAdapter.currentPosition();
        editor = (RichTextEditor)rPager.findViewWithTag(position + "_editor");
        day = (TextView) rPager.findViewWithTag(position + "_day");
        date = (TextView) rPager.findViewWithTag(position + "_date");
        tagContainer = (TagContainerLayout) rPager.findViewWithTag(position + "_tag_container");
        tagEmpty = (TextView) rPager.findViewWithTag(position + "_tag_empty");
        favorite = (ImageView) rPager.findViewWithTag(position + "_favorite");
        header_line = (View) rPager.findViewWithTag(position + "_header_line");
    }

    /**
     * In edit mode paging is off and the bound editor is already the current one, so only view
     * mode searches again.
     */
    public void FindEditor() {
        if (!editMode) {
            int position = rAdapter.currentPosition();
            editor = (RichTextEditor) rPager.findViewWithTag(position + "_editor");
        }
    }

    /**
     * Enables swiping between notes, restores the view icons and removes any draft, since view
     * mode has nothing unsaved.
     */
    public void viewMemoAction() {
        rPager.setPagingEnabled(true);
        action_01.setImageResource(R.drawable.ic_action_back_z);
        action_03.setImageResource(R.drawable.ic_action_info_a);
        action_04.setImageResource(R.drawable.ic_action_viewphoto_a);
        action_05.setImageResource(R.drawable.ic_action_share_a);
        action_06.setImageResource(R.drawable.ic_action_search_a);
        action_07.setImageResource(R.drawable.ic_action_edit_a);
        header_block.setVisibility(View.VISIBLE);
        editMode = false;
        Utils.editUrl = false;
        clearSavedTimer();
    }

    /**
     * Swiping is turned off so the page being edited stays bound; the autosave timer starts here.
     */
    private void editMemoAction() {
        rPager.setPagingEnabled(false);
        action_01.setImageResource(R.drawable.ic_action_save_c);
        action_02.setImageResource(R.drawable.ic_action_menu);
        action_03.setImageResource(R.drawable.ic_action_editor_s);
        action_04.setImageResource(R.drawable.ic_action_photo_a);
        action_05.setImageResource(R.drawable.ic_action_checklist_a);
        action_06.setImageResource(R.drawable.ic_action_link_a);
        action_07.setImageResource(R.drawable.ic_action_bgcolor_a);
        header_block.setVisibility(View.GONE);
        editMode = true;
        Utils.editUrl = true;
        scheduleTimerTask();
    }

    // Attachment limits depend on premium status
    private void setFileCount() {
        // Limits are written into static Utils fields, read later by every attachment count check
        // in this screen.
        if (Utils.isPremium()) {
            Utils.PHOTOCOUNT = 20;
            Utils.YOUTUBECOUNT = 10;
            Utils.FILECOUNT = 5;
        } else {
            Utils.PHOTOCOUNT = 10;
            Utils.YOUTUBECOUNT = 5;
            Utils.FILECOUNT = 1;
        }
    }

    /**
     * Supplies the note pages and also tracks the selected position, which FindEditor and
     * FindTagViewRMemo use to find the visible page.
     */
    public class rMemoAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        int pos = 0, prevPos = 0;
        LayoutInflater mInflater;

        public rMemoAdapter(Context c) {
            super();
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // Only view mode pages through the memo list; every other mode has exactly one page.
            return mode == 1 ? mMemoArray.size() : 1;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh and filled by mode: a blank note, a stored memo, or a
            // restored draft.
            View view = mInflater.inflate(R.layout.tagn_add_editor, null);
            FindViewRMemo(view);
            SetTagViewRMemo(position);

            switch(mode) {
                default:
                    NewMemo();	//Add Memo
                    break;
                case 1:    //View Memo
                    Memo memo = Utils.db.getMemo(mMemoArray.get(position).getId());
                    ViewMemo(memo);
                    ScrollToTop(editor);
                    // Handles the start-at-0 case set in rMemoPager, once only.
                    if (is0pos) {
                        pageSelectedAction(position);
                        is0pos = false;
                    }
                    break;
                case 10:    //ReOpen Add Mode
                case 11:    //ReOpen Update Mode
                    savedFields();
                    break;
            }
            // Added at index 0; pages are found later by their position tags, not by their order
            // among the container's children.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The page shown when a drag starts is remembered so onPageSelected can stop its media
            // afterwards.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                prevPos = rPager.getCurrentItem();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            pageSelectedAction(position);
            findModeAction();

            // Videos and audio on the page just left are released and its YouTube paused, so
            // nothing keeps playing off screen.
            RichTextEditor prevEditor = (RichTextEditor) rPager.findViewWithTag(prevPos + "_editor");
            if (prevEditor != null) {
                prevEditor.releaseAllVideos();
                prevEditor.releaseAllAudios();
                prevEditor.pauseAllYoutube();
            }
        }

        /**
         * The selected position also selects the memo: id and full row are loaded for later edit,
         * share or delete.
         */
        private void pageSelectedAction(int position) {
            pos = position;
            memoId = mMemoArray.get(position).getId();
            mMemo = Utils.db.getMemo(memoId);
        }

        /**
         * While search is open, a newly selected page is searched for the same term; a blank term
         * leaves it unsearched.
         */
        private void findModeAction() {	//메모 본문(검색상태)일때 좌,우 페이지 들어왔을 때 검색한 글자 적용시키기
            if (findMode) {
                FindEditor();
                String inputStr = s_input.getText().toString().trim();

                if (!TextUtils.isEmpty(inputStr)) {
                    int count_result = editor.findAllMatches(inputStr);
                    s_count.setText(String.valueOf(count_result));
                    s_count.setVisibility(count_result == 0 ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }

        private int currentPosition() {
            return pos;
        }
    }

    /**
     * Copies each pending video into the video folder under its planned name, showing per-file
     * percent progress, and then saves the memo whether or not copying succeeded.
     */
    public class SaveDiaryTask extends AsyncTaskExecutorService<Void, Integer, Boolean> {
        ArrayList<String> videoPaths, videoNames;
        ZzHorizontalProgressBar progressBar;

        public SaveDiaryTask(ArrayList<String> videoPaths, ArrayList<String> videoNames, ZzHorizontalProgressBar progressBar) {
            this.videoPaths = videoPaths;
            this.videoNames = videoNames;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(final Void param) {
            File dir = new File(PathUtils.DIRECTORY_VIDEO);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            for(int i=0; i<videoPaths.size(); i++){
                File file = new File(videoPaths.get(i));
                try {
                    File folder = new File(dir, videoNames.get(i));
                    // createNewFile returns false when the name already exists, so an existing
                    // copy is left as is and not copied again.
                    if(folder.createNewFile()){
                        try (InputStream is = new FileInputStream(file);
                             OutputStream os = new FileOutputStream(folder)) {

                            int count;
                            long total = 0;
                            long lengthOfFile = file.length();
                            byte[] bytes = new byte[1024];

                            while ((count = is.read(bytes)) > 0) {
                                os.write(bytes, 0, count);
                                total += count;
                                // Percent of the current file: after 256 KB of a 512 KB file, 256
                                // × 100 / 512 = 50; progress starts again at 0 for each file.
                                publishProgress((int)((total * 100) / lengthOfFile));
                            }
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(final Integer progress) {
            // Values above 100 are ignored by the bar.
            if (progress <= 100){
                progressBar.setProgress(progress);
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            progressBar.setVisibility(View.GONE);
            SaveMemoAction();
            if (!success) {
                Utils.showToast(TagNAddActivity.this, getString(R.string.diary_36));
            }
        }
    }

    /**
     * Runs on the timer thread and only posts the save, so view work happens on the main thread.
     */
    public class MemoTimerTask extends TimerTask {
        @Override
        public void run() {
            // Post the request back to the main/UI thread
            mHandler.post(mUpdateTimerTask);
        }
    }

    /**
     * Converts each chosen picture into a new file in the image folder on a background thread,
     * then inserts the new names into the editor in one call.
     */
    public class SetPhotoView extends AsyncTaskExecutorService<String, Void, ArrayList<String>> {
        CircularLoadingView loading;
        ArrayList<String> imageArray = new ArrayList<>();

        protected SetPhotoView(CircularLoadingView loading) {
            this.loading = loading;
        }

        @Override
        protected void onPreExecute() { //되기 전에 화면을 잠시 멈추게 하자
            loading.setVisibility(View.VISIBLE);
            loading.startAnim();
        }

        @Override
        protected ArrayList<String> doInBackground(String param) {
            for (int i = 0; i < mSelection.size(); i++) {
                String picturePath = PathUtils.getPath(TagNAddActivity.this, mSelection.get(i));
                if (!TextUtils.isEmpty(picturePath)) {
                    String saveName;
                    // The 1-based index keeps names unique within one pick: two pictures saved in
                    // the same second get "_1" and "_2".
                    String cut = "_" + (i + 1);
                    try {
                        if (getExtension(picturePath).equalsIgnoreCase(".gif")) {
                            saveName = getTime() + cut + ".gif";    //gif 지원
                            BitmapUtils.saveGifImage(picturePath, PathUtils.DIRECTORY_IMAGE + saveName);
                        } else {
                            saveName = getTime() + cut + ".jpg";
                            BitmapUtils.saveBitmapImage(picturePath, PathUtils.DIRECTORY_IMAGE + saveName);
                        }
                    } catch (StringIndexOutOfBoundsException e) {
                        saveName = getTime() + cut + ".jpg";
                        BitmapUtils.saveBitmapImage(picturePath, PathUtils.DIRECTORY_IMAGE + saveName);
                    }
                    imageArray.add(saveName);
                }
            }
            return imageArray;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            loading.setVisibility(View.GONE);
            loading.stopAnim();
            if (!result.isEmpty()) {
                editor.insertImage(result);
            }
        }
    }

    /**
     * Resolves each chosen video URI to a file path in the background; null URIs and unresolved
     * paths are skipped, and the paths go to the editor.
     */
    public class SetVideoView extends AsyncTaskExecutorService<String, Void, ArrayList<String>> {
        CircularLoadingView loading;
        ArrayList<String> videoArray = new ArrayList<>();

        protected SetVideoView(CircularLoadingView loading) {
            this.loading = loading;
        }

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
            loading.startAnim();
        }

        @Override
        protected ArrayList<String> doInBackground(String param) {
            for (Uri uri : mSelection) {
                if (uri != null) {
                    String videoPath = MediaUtils.getRealVideoPathFromURI(getContentResolver(), uri);
                    if (!TextUtils.isEmpty(videoPath)) {
                        videoArray.add(videoPath);
                    }
                }
            }
            return videoArray;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            loading.setVisibility(View.GONE);
            loading.stopAnim();
            if (!result.isEmpty()) {
                editor.insertVideo(result);
            }
        }
    }

    /**
     * Copies each picked document into the file folder under its display name; any failure stops
     * the task and nothing is inserted, even files already copied.
     */
    public class SetFileView extends AsyncTaskExecutorService<String, Void, Boolean> {
        CircularLoadingView loading;
        ArrayList<Uri> uriList;
        ArrayList<String> fileArray = new ArrayList<>();

        protected SetFileView(ArrayList<Uri> uriList, CircularLoadingView loading) {
            this.uriList = uriList;
            this.loading = loading;
        }

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
            loading.startAnim();
        }

        @Override
        protected Boolean doInBackground(String param) {
            for (Uri uri : uriList) {
                try {
                    // Wrapping in File keeps only the last name part, so a display name containing
                    // slashes cannot reach another folder.
                    String fileName = new File(getFileName(uri)).getName();
                    ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
                    FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
                    File file = new File(PathUtils.DIRECTORY_FILE, fileName);

                    FileChannel src = fis.getChannel();
                    FileChannel dst = null;
                    try {
                        file.createNewFile();
                        dst = new FileOutputStream(file).getChannel();
                        // Copies the whole source channel to the target in one channel transfer.
                        src.transferTo(0, src.size(), dst);
                    } catch (IOException e) {
                        return false;
                    } finally {
                        try {
                            if (src != null) {
                                src.close();
                            }
                            if (dst != null) {
                                dst.close();
                            }
                            fis.close();
                            pfd.close();
                        } catch (IOException e) {
                        }
                    }
                    fileArray.add(fileName);
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            loading.setVisibility(View.GONE);
            loading.stopAnim();

            if (success && !fileArray.isEmpty()) {
                editor.insertFile(fileArray);
            }
        }
    }

    /**
     * For stored memos each flag shows whether that kind of attachment differs between dataStr and
     * the editor's loaded content; for new notes it shows whether any of that kind exists.
     */
    public void isSyncFromHtml() {
        if (editor != null) {
            if (mode == 1 || mode == 11) {
                isSyncVideo = !Utils.equalLists(videoSyncFromHtml(dataStr), videoSyncFromHtml(editor.mHtml));
                // A video change also raises the photo flag.
                isSyncPhoto = isSyncVideo || !Utils.equalLists(imageSyncFromHtml(dataStr), imageSyncFromHtml(editor.mHtml));
                isSyncAudio = !Utils.equalLists(audioSyncFromHtml(dataStr), audioSyncFromHtml(editor.mHtml));
                isSyncFile = !Utils.equalLists(fileSyncFromHtml(dataStr), fileSyncFromHtml(editor.mHtml));
            } else {
                isSyncPhoto = !editor.isEmptyPhoto();
                isSyncAudio = !editor.isEmptyAudio();
                isSyncVideo = !editor.isEmptyVideo();
                isSyncFile = !editor.isEmptyFile();
            }
        }
    }

    /**
     * Image names come from entries with the img or dwg prefix, and from map entries, where the
     * second "―" field after the prefix is the map's image.
     */
    public ArrayList<String> imageSyncFromHtml(String html) {
        ArrayList<String> imageArray = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] html_data = html.split("\u3014\u2235\u3015");
            for (String items : html_data) {
                if (items.startsWith("\u3014img\u3015") || items.startsWith("\u3014dwg\u3015")) {
                    imageArray.add(items.substring(5));
                } else if (items.startsWith("\u3014map\u3015")) {
                    String[] mapTokens = items.substring(5).split("―");
                    imageArray.add(mapTokens[1]);
                }
            }
        }
        return imageArray;
    }

    /**
     * Collects the names of recorded audio entries, without their five-character prefix.
     */
    public ArrayList<String> audioSyncFromHtml(String html) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] html_data = html.split("\u3014\u2235\u3015");
            for (String items : html_data) {
                if (items.startsWith("\u3014rec\u3015")) {
                    arrayList.add(items.substring(5));
                }
            }
        }
        return arrayList;
    }

    /**
     * Collects the names of attached file entries, without their five-character prefix.
     */
    public ArrayList<String> fileSyncFromHtml(String html) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] html_data = html.split("\u3014\u2235\u3015");
            for (String items : html_data) {
                if (items.startsWith("\u3014fil\u3015")) {
                    arrayList.add(items.substring(5));
                }
            }
        }
        return arrayList;
    }

    /**
     * Collects the names of video entries, without their five-character prefix.
     */
    public ArrayList<String> videoSyncFromHtml(String html) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] html_data = html.split("\u3014\u2235\u3015");
            for (String items : html_data) {
                if (items.startsWith("\u3014vid\u3015")) {
                    arrayList.add(items.substring(5));
                }
            }
        }
        return arrayList;
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions,
                                             int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case Utils.REQUEST_READ_MEDIA_IMAGES:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AddPhoto();
                }
                break;
            case Utils.REQUEST_READ_MEDIA_VIDEO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addVideo();
                }
                break;
            case Utils.REQUEST_RECORD_AUDIO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addAudio();
                }
                break;
            case 10001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addLocation();
                }
                break;
            // Granted or not, the menu closes; only a grant makes upTopNo 1 so the reminder sheet
            // opens.
            case Utils.REQUEST_POST_NOTIFICATIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    upTopNo = 1;
                } else {
                    upTopNo = 0;
                }
                alphaUpTopAnimation();
                break;
        }
    }

    /**
     * The drawer is filled each time it finishes opening, with the keyboard hidden first.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerOpened(View view) {
            showHideKeyboard(false);
            initInfoNav();
        }

        @Override
        public void onDrawerClosed(View view) {}

        @Override
        public void onDrawerSlide(View view, float v) {}

        @Override
        public void onDrawerStateChanged(int i) {}
    };

}
