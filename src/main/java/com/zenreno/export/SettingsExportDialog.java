/*
 * Collects a date range and an optional tag filter for exporting memos, then shows a summary of
 * the matching memos. One date picker serves both ends of the range: whichever of the two date
 * labels is selected receives picker changes, and its date is also kept in fromCal or toCal so the
 * picker can be reloaded when the user switches ends. The tag filter keeps the chosen tags in
 * sTags and the combining operator in tagOperator, and both go into the database query. On OK, the
 * label texts are split back into year, month and day, rebuilt as yyyy-MM-dd strings, compared and
 * used as query bounds. A row of app tiles opens other apps or their store pages.
 */
package com.zenreno.export;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenreno.dialog.STagBottomDialog;
import com.zenreno.lib.gregorianlunarcalendar.ChineseCalendar;
import com.zenreno.lib.gregorianlunarcalendar.GregorianLunarCalendar;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SettingsExportDialog extends Dialog implements GregorianLunarCalendar.OnDateChangedListener {

    /**
     * The Context passed in at construction, used for strings, colors, the package manager and
     * starting activities.
     */
    private Context context;
    private CheckBox check_tag;
    private TextView tv_tag, export_from, export_to;
    private STagBottomDialog sDialog;
    private GregorianLunarCalendar s_picker;
    /**
     * Both start as the current moment in onCreate; picker updates change only year, month and
     * day, so the time-of-day fields keep their creation values.
     */
    private Calendar fromCal, toCal;
    /**
     * Snapshot of sTags taken each time the tag dialog opens, so selectTagClickListener can tell
     * whether the selection changed while it was open.
     */
    private ArrayList<String> mTags = new ArrayList<>();
    /**
     * Tags currently applied to the export; an empty list means no tag filter, and this same list
     * object is handed to STagBottomDialog.
     */
    private ArrayList<String> sTags = new ArrayList<>();
    /**
     * Includes surrounding spaces because it goes into the label text and into the tag query as
     * given.
     */
    private String tagOperator = " AND ";

    public SettingsExportDialog(Context _context) {
        super(_context, R.style.BottomPager);
        this.context = _context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_export_dialog);
        getWindow().setWindowAnimations(R.style.DialogAnimationFadeIn);

        initToolbar();

        // Must exist before initPicker runs, because picker callbacks write into these calendars.
        fromCal = Calendar.getInstance();
        toCal = Calendar.getInstance();

        check_tag = findViewById(R.id.check_tag);
        tv_tag = findViewById(R.id.tv_tag);

        s_picker = findViewById(R.id.export_picker);
        export_from = findViewById(R.id.export_from);
        export_to = findViewById(R.id.export_to);

        TextView export_OK = findViewById(R.id.export_OK);
        TextView tv_photos = findViewById(R.id.tv_photos);

        export_from.setOnClickListener(mListener);
        export_to.setOnClickListener(mListener);
        export_OK.setOnClickListener(mListener);
        tv_photos.setOnClickListener(mListener);
        tv_tag.setOnClickListener(mListener);

        s_picker.setOnDateChangedListener(this);
        // Wires the app tiles; the dates are set last, after every view lookup.
        clickApps();

        initPicker();
    }

    private void initToolbar() {
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(context.getString(R.string.vivi_111));

        ImageView toolbar_close = findViewById(R.id.toolbar_close);
        toolbar_close.setImageResource(R.drawable.ic_action_back);
        toolbar_close.setOnClickListener(v -> dismiss());
    }

    private void initPicker() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added here for format() and initCalendar subtracts
        // it again.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        initCalendar(year, month, day);
        String dateShow = format(year, month, day);
        export_from.setText(dateShow);
        // The from label starts selected, so the first picker changes go to the start date.
        export_from.setSelected(true);
        export_to.setText(dateShow);
        export_to.setSelected(false);
    }

    private void initCalendar(int year, int month, int day) {
        ChineseCalendar mCalendarData = new ChineseCalendar(false, year, month - 1, day);
        s_picker.init(mCalendarData, true, false);
    }

    /////////////////////////////
    //// DatePicker Listener ////
    /////////////////////////////

    @Override
    public void onDateChanged(GregorianLunarCalendar.CalendarData calendarData) {
        // Fired by the picker on each change; the new date goes to whichever end is currently
        // selected.
        Calendar cal = calendarData.getCalendar();
        setGregorianDateString(cal);
    }

    private void setGregorianDateString(Calendar cal) {
        int iYear = cal.get(Calendar.YEAR);
        int iMonth = cal.get(Calendar.MONTH) + 1;
        int iDate = cal.get(Calendar.DAY_OF_MONTH);
        String dateShow = format(iYear, iMonth, iDate);
        // The selected flag set by printDateSelected is the only thing that routes the date to the
        // start or the end of the range.
        if (export_from.isSelected()) {
            export_from.setText(dateShow);
            setPickerData(cal, fromCal);
        } else {
            export_to.setText(dateShow);
            setPickerData(cal, toCal);
        }
    }

    /**
     * Copies only the date of cal into pCal; a month of 0 for January comes out as 1 and is set
     * back as 0.
     */
    public void setPickerData(Calendar cal, Calendar pCal) {
        int iYear = cal.get(Calendar.YEAR);
        int iMonth = cal.get(Calendar.MONTH) + 1;
        int iDate = cal.get(Calendar.DAY_OF_MONTH);
        pCal.set(iYear, iMonth - 1, iDate);
    }

    ///////////////////////////////
    //// DatePicker Listener END //
    ///////////////////////////////

    private void setPickerCalendar(Calendar calendar) {
        // Loads a stored end of the range into the picker and rewrites the selected label, so
        // after a switch the picker and label show the stored date.
        ChineseCalendar mCalendarData = new ChineseCalendar(false, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        s_picker.init(mCalendarData, true, true);

        int iYear = calendar.get(Calendar.YEAR);
        int iMonth = calendar.get(Calendar.MONTH) + 1;
        int iDate = calendar.get(Calendar.DAY_OF_MONTH);
        String showDate = format(iYear, iMonth, iDate);
        if (export_from.isSelected()) {
            export_from.setText(showDate);
        } else {
            export_to.setText(showDate);
        }
    }

    private final View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.export_from:
                    // Tapping the label that is already selected does nothing; otherwise it
                    // becomes selected first, so setPickerCalendar rewrites that label and not the
                    // other.
                    if (!export_from.isSelected()) {
                        printDateSelected(export_from, export_to);
                        setPickerCalendar(fromCal);
                    }
                    break;
                case R.id.export_to:
                    if (!export_to.isSelected()) {
                        printDateSelected(export_to, export_from);
                        setPickerCalendar(toCal);
                    }
                    break;

                case R.id.export_OK:
                    showExportSummaryDialog();
                    break;

                case R.id.tv_photos:
                    break;
                case R.id.tv_tag:
                    // Taken before the dialog opens, so a later edit to the list sTags refers to
                    // can be compared with this snapshot.
                    mTags = (ArrayList<String>) sTags.clone();

                    sDialog = new STagBottomDialog(
                            context,
                            context.getString(R.string.memo_054),
                            context.getString(R.string.dialog_16),
                            context.getString(R.string.dialog_15),
                            doNotSelectTagClickListener,
                            selectTagClickListener, sTags);
                    sDialog.show();
                    break;
            }
        }
    };

    private final View.OnClickListener doNotSelectTagClickListener = view -> {
        // Clears the filter when tags were set before the dialog opened or ticked in it. sTags is
        // replaced by a new list rather than emptied.
        if (!mTags.isEmpty() || !sTags.isEmpty()) {
            sTags = new ArrayList<>();
            setTagName(sTags);
        }
        sDialog.dismiss();
    };

    private final View.OnClickListener selectTagClickListener = view -> {
        // With nothing selected the tag dialog stays open and nothing is applied.
        if (!sTags.isEmpty()) {
            // The label is redrawn only when the operator or the set of tags differs from what was
            // applied before.
            if (!tagOperator.equals(sDialog.getTagOperator()) || !Utils.equalLists(sTags, mTags)) {
                tagOperator = sDialog.getTagOperator();
                setTagName(sTags);
            }
            sDialog.dismiss();
        }
    };

    private void setTagName(ArrayList<String> tag_list) {
        // A non-empty list ticks the checkbox and shows the operator and tag count; an empty one
        // unticks it and shows the default prompt.
        if (tag_list.size() > 0) {
            check_tag.setChecked(true);
            String str = String.format(context.getString(R.string.setting_200), tagOperator, tag_list.size());
            tv_tag.setText(str);
        } else {
            check_tag.setChecked(false);
            tv_tag.setText(context.getString(R.string.memo_054));
        }
    }

    private final View.OnClickListener picListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //  현재 선택값으로 다시 세팅.
            Calendar cal = (export_from.isSelected() ? fromCal : toCal);
            setPickerCalendar(cal);
        }
    };

    private void printDateSelected(TextView t1, TextView t2) {
        // The selected flag decides where picker changes go; the text colors only show which end
        // is active.
        t1.setSelected(true);
        t1.setTextColor(ContextCompat.getColor(context, R.color.white_black));
        t2.setSelected(false);
        t2.setTextColor(ContextCompat.getColor(context, R.color.grey_600));
    }

    private void showExportSummaryDialog() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // format() separates the parts with " / ", so splitting on whitespace, slash, whitespace
        // gives three parts in the same order format() wrote them.
        String[] fromDate = export_from.getText().toString().split("\\s\\/\\s");
        String[] toDate = export_to.getText().toString().split("\\s\\/\\s");

        String fromText, toText, summaryText;
        // Korean and Japanese labels are always year, month, day, so the parts are taken in that
        // order.
        if (Utils.isKoJaLanguage()) {
            fromText = fromDate[0] + "-" + Utils.doubleString(fromDate[1]) + "-" + Utils.doubleString(fromDate[2]);
            toText = toDate[0] + "-" + Utils.doubleString(toDate[1]) + "-" + Utils.doubleString(toDate[2]);
            summaryText = fromText + " ~ " + toText;
        } else {
            // These cases match format(): 0 is year-month-day, 2 and 4 are day-month-year,
            // anything else month-day-year. For example, with 2 the parts day, month, year are
            // reordered to year-month-day.
            switch (Utils.dateFormat) {
                case 0:
                    fromText = fromDate[0] + "-" + Utils.doubleString(fromDate[1]) + "-" + Utils.doubleString(fromDate[2]);
                    toText = toDate[0] + "-" + Utils.doubleString(toDate[1]) + "-" + Utils.doubleString(toDate[2]);
                    break;
                case 2:
                case 4:
                    fromText = fromDate[2] + "-" + Utils.doubleString(fromDate[1]) + "-" + Utils.doubleString(fromDate[0]);
                    toText = toDate[2] + "-" + Utils.doubleString(toDate[1]) + "-" + Utils.doubleString(toDate[0]);
                    break;
                default:
                    fromText = fromDate[2] + "-" + Utils.doubleString(fromDate[0]) + "-" + Utils.doubleString(fromDate[1]);
                    toText = toDate[2] + "-" + Utils.doubleString(toDate[0]) + "-" + Utils.doubleString(toDate[1]);
                    break;
            }
            // The summary keeps the label's own order of parts and only changes the separator to
            // "/".
            String fromSummaryText = Utils.doubleString(fromDate[0]) + "/" + Utils.doubleString(fromDate[1]) + "/" + fromDate[2];
            String toSummaryText = Utils.doubleString(toDate[0]) + "/" + Utils.doubleString(toDate[1]) + "/" + toDate[2];
            summaryText = fromSummaryText + " ~ " + toSummaryText;
        }

        try {
            ArrayList<Memo> memos;
            // Equal dates pass, so a one-day range is allowed; only a start later than the end
            // shows the summary with no list and mode 1.
            if (simpleDateFormat.parse(fromText).compareTo(simpleDateFormat.parse(toText)) > 0) {
                new ExportSummaryDialog(context, null, summaryText, 1).show();
            } else {
                // Without tags the query is bounded by date alone; with tags the operator and list
                // are passed in as well.
                if (sTags.isEmpty())
                    memos = Utils.db.getPDFMemoList(fromText, toText);
                else
                    memos = Utils.db.getPDFMemoList(fromText, toText, tagOperator, sTags);
                new ExportSummaryDialog(context, memos, summaryText, 0).show();
            }
        } catch (Exception exception) {
            // A label that does not split into three parts, text that does not parse, or a failing
            // query all end here with a toast.
            Utils.showToast(context, context.getString(R.string.setting_126));
        }
    }

    private String format(int y, int m, int d) {
        Locale mLocale;
        String date_format = "%yy% / %m% / %d%";
        // Korean and Japanese always use year-month-day with their own locale; other languages use
        // US locale and the order picked by Utils.dateFormat.
        switch (Utils.language) {
            case "ja":
                mLocale = Locale.JAPAN;
                break;
            case "ko":
                mLocale = Locale.KOREA;
                break;
            default:
                mLocale = Locale.US;
                switch (Utils.dateFormat) {
                    case 0:
                        date_format = "%yy% / %m% / %d%";
                        break;
                    case 2:
                    case 4:
                        date_format = "%d% / %m% / %yy%";
                        break;
                    default:
                        date_format = "%m% / %d% / %yy%";
                        break;
                }
                break;
        }
        Calendar cal = new GregorianCalendar();
        // m is 1-based here, so 1 is subtracted to get the Calendar month.
        cal.set(y, m - 1, d);
        return DateUtils.format(cal, date_format, mLocale);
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
