/*
 * Shows each memo's checklist in a list grouped by edit date, drawing a date header on the first
 * row of each group and supplying the same kind of header to PinnedHeaderGroupView for the group
 * of the first visible row. setupSections walks the items once and fills three shared arrays:
 * section labels, each section's first position, and each position's section. onBindViewHolder,
 * getPinnedHeaderState and getPinnedHeaderView all read these arrays, so they must be rebuilt
 * through swapData or notifyDataSectionChanged whenever the list changes. Header colors come from
 * the whole days between a memo's edited date and today.
 */
package com.zenreno.group;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.lib.timeline.RoundTimelineView;
import com.zenreno.lib.timeline.TimelineView;
import com.zenreno.lib.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.HtmlUtils;
import com.zenreno.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupTodoAdapter extends RecyclerView.Adapter<GroupTodoAdapter.GroupHolder> implements SectionIndexer, PinnedHeaderGroupView.PinnedHeaderInterface {
    private Context c;
    private ArrayList<Memo> items;
    private boolean isUnCheckedList;

    public GroupTodoAdapter(Context context, ArrayList<Memo> items, boolean isUnCheckedList) {
        this.c = context;
        this.items = items;
        this.isUnCheckedList = isUnCheckedList;

        // Stable ids come from getItemId, which returns the memo id, so each memo in the list
        // needs a distinct id.
        setHasStableIds(true);
        // sdf must be set before setupSections runs, because setupSections calls
        // sectionBetweenDay, which parses with sdf.
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        setupSections();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_todo_item, null);
        GroupHolder groupHolder = new GroupHolder(view);
        return groupHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        Memo memo = items.get(position);
        holder.note.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.resizeNote(0.5f));
        SpannableStringBuilder ssb;
        // The flag picks which HtmlUtils renderer turns the memo HTML into the displayed checklist
        // text.
        if (isUnCheckedList) {
            ssb = HtmlUtils.getUnChecklistFromHtml(c, memo.getHtml());
        } else {
            ssb = HtmlUtils.getChecklistFromHtml(c, memo.getHtml());
        }

        holder.note.setText(ssb);

        int checkCount = checkListProgress(memo.getHtml())[0]; // 체크 갯수
        int notCheckCount = checkListProgress(memo.getHtml())[1]; // 미체크 갯수

        // A memo with no checklist items at all (0 checked, 0 unchecked) also counts as finished.
        boolean isFinished = (notCheckCount == 0) ? true : false; // 모두 체크하면 완료
        int allCount = checkCount + notCheckCount; // 전체갯수

        // Integer truncation: 2 of 3 checked gives 66.66 and then 66, while 3 of 4 gives 75. The
        // allCount guard keeps an empty checklist at 0 instead of dividing by zero.
        int progress = (allCount != 0) ? (int) (((double) checkCount / (checkCount + notCheckCount)) * 100) : 0;
        holder.progressBar.setProgress(progress);
        holder.count.setText(checkCount + "/" + allCount);

        // Only the first whitespace-separated token of the edited value is used, and it must match
        // sdf's yyyy-MM-dd pattern for the day calculations below.
        final String[] splitEdited = memo.getEdited().split("\\s+");
        int betweenDay = getBetweenDay(splitEdited[0]);
        int diffColor = getDiffColorId(betweenDay);
        holder.timeline2.setLineColor(ContextCompat.getColor(c, diffColor));

        // Both branches set the header's visibility because holders are recycled, and a holder
        // that last showed a group's first row would otherwise keep its header.
        if (isSectionHeaderView(position)) {
            String groupDate = DateUtils.format2(splitEdited[0]);
            String dayDiff = sectionBetweenDay(splitEdited[0]);
            holder.diffDay.setText(spannableText(dayDiff, groupDate, diffColor));

            // The finished state here comes from this row's memo, which is the first memo of its
            // date group.
            if (isFinished) {
                holder.timeline.setIndicatorInternalColor(ContextCompat.getColor(c, diffColor), ContextCompat.getColor(c, diffColor));
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.timeline.setIndicatorInternalColor(ContextCompat.getColor(c, diffColor), ContextCompat.getColor(c, R.color.white_background));
                holder.check.setVisibility(View.INVISIBLE);
            }

            holder.timeline.setLineColor(ContextCompat.getColor(c, diffColor));
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Memo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * Sections are rebuilt before the notify, so rebinding never reads arrays sized for the old
     * list.
     */
    public void swapData(ArrayList<Memo> items, boolean isUnCheckedList) {
        this.items = items;
        this.isUnCheckedList = isUnCheckedList;
        notifyDataSectionChanged();
    }

    public void notifyDataSectionChanged() {
        setupSections();
        notifyDataSetChanged();
    }

    public List<Memo> getItems() {
        return items;
    }

    public class GroupHolder extends RecyclerView.ViewHolder {
        RelativeLayout headerView;
        RoundTimelineView timeline, timeline2;
        TextView diffDay, count, note;
        ImageView check;
        ZzHorizontalProgressBar progressBar;
        FrameLayout parent;

        private GroupHolder(@NonNull View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.group_header);
            timeline = itemView.findViewById(R.id.todo_timeline);
            timeline2 = itemView.findViewById(R.id.timeline2);
            check = itemView.findViewById(R.id.todo_check);
            diffDay = itemView.findViewById(R.id.todo_diffDay);
            progressBar = itemView.findViewById(R.id.todo_progressBar);
            parent = itemView.findViewById(R.id.group_parent);
            count = itemView.findViewById(R.id.todo_count);
            note = itemView.findViewById(R.id.todo_note);

            // The context must be a GroupTodoActivity, or the cast throws on click. The handler
            // receives the whole current list plus the absolute adapter position.
            itemView.setOnClickListener(v -> {
                ((GroupTodoActivity) c).GroupTodoItemClick(items, getAbsoluteAdapterPosition());
            });
        }
    }

    /**
     * Splits the HTML on the separator token and scans only parts that start with the
     * checklist-block marker. In each such part it counts occurrences of two markers, each
     * followed by a space. It returns them as {checked, unchecked}, so a block with two of the
     * first and one of the second gives {2, 1}.
     */
    public int[] checkListProgress(String html) {
        String bodyHtml[] = html.split("\u3014\u2235\u3015");
        int[] c = new int[2];
        int checks = 0;
        int noChecks = 0;

        for (String str : bodyHtml) {
            if (str.startsWith("\u3014che\u3015")) {
                int index = -1;
                // Starting at -1 makes the first search begin at index 0, and each later search
                // starts one past the previous match.
                while ((index = str.indexOf("\u3014v\u3015 ", index + 1)) >= 0) {
                    checks++;
                }

                index = -1;
                while ((index = str.indexOf("\u3014 \u3015 ", index + 1)) >= 0) {
                    noChecks++;
                }
            }
        }

        c[0] = checks;
        c[1] = noChecks;
        return c;
    }

    private String timeFormat(String time) {
        SimpleDateFormat transFormat = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat transFormat2 = new SimpleDateFormat("hh:mm aa", Locale.US);
        Date to = null;
        String time2 = "";
        try {
            to = transFormat.parse(time);
            time = transFormat2.format(to);
            time2 = time.toLowerCase();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time2;
    }

    private Calendar calendarFromFormat(String time) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        Date to = null;
        try {
            to = format2.parse(time);
            calendar.setTime(to);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return calendar;
    }

    private String formatFromCalendar(Calendar calendar) {
        SimpleDateFormat transFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
        String time = transFormat.format(calendar.getTime());
        time = time.toLowerCase();
        return time;
    }

    private SpannableString percentSpannableText(String text1, String text2) {
        String source = text1 + " " + text2;
        SpannableString ss = new SpannableString(source);

        float scale = 0.8f;
        int start = source.indexOf(text2);
        ss.setSpan(new RelativeSizeSpan(scale), start, ss.length(), 0);

        return ss;
    }

    private SimpleDateFormat sdf;
    /**
     * sections holds one "label∀date∀unchecked" string per date group, positionForSections holds
     * each group's first row, and sectionForPositions maps every row to its group index.
     */
    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;

    private int dateBetweenDays(String oldDate) {
        if (oldDate.equals("0")) {
            return 0;
        }

        Date today = null, date = null;
        Calendar calendar = Calendar.getInstance();
        String toDay = null;
        try {
            date = sdf.parse(oldDate);
            toDay = sdf.format(calendar.getTime());
            today = sdf.parse(toDay);
        } catch (ParseException e) {
            e.printStackTrace(); // Date parse Err
        }
        long substr = today.getTime() - date.getTime();
        int days = (int) Math.round((double) substr / (24 * 60 * 60 * 1000));
        return days;
    }

    private int getWeek(String date) {
        Date to = null;

        try {
            to = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(to);

        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Chooses the header color from a label produced by sectionBetweenDay. The pinned header needs
     * this overload because the section string stores only the label, not the day count.
     */
    private int getDiffColorId(String dayDiff) {
        int color;

        if (dayDiff.equals(c.getString(R.string.time_11))) { // 오늘
            color = R.color.colorAccent;
        } else if (dayDiff.equals(c.getString(R.string.time_12))) { // 내일
            color = R.color.color_05;
        } else if (dayDiff.contains(c.getString(R.string.time_20))) {
            color = R.color.deco_green;
        } else { // 기타
            color = R.color.deco_grey_03;
        }

        return color;
    }

    /**
     * betweenDay is positive for past dates: 0 is today, -1 is one day ahead, anything below -1 is
     * further ahead, and every past date falls to grey.
     */
    private int getDiffColorId(int betweenDay) {
        int color;

        if (betweenDay == 0) { // 오늘
            color = R.color.colorAccent;
        } else if (betweenDay == -1) { // 내일
            color = R.color.color_05;
        } else if (betweenDay < -1) {
            color = R.color.deco_green;
        } else { // 기타
            color = R.color.deco_grey_03;
        }

        return color;
    }

    /**
     * Turns the day difference into a header label. For example, three days ago gives days = 3,
     * which is formatted into time_08. Five days ahead gives -5, and the negation puts 5 into
     * time_09.
     */
    private String sectionBetweenDay(String oldDate) {
        Date today = null, date = null;
        Calendar calendar = Calendar.getInstance();
        String toDay = null;
        try {
            date = sdf.parse(oldDate);
            toDay = sdf.format(calendar.getTime());
            today = sdf.parse(toDay);
        } catch (ParseException e) {
            e.printStackTrace(); // Date parse Err
        }
        long substr = today.getTime() - date.getTime();
        // Both dates are midnights in sdf's pattern, so the difference rounds to whole days.
        // The result is positive for past dates.
        int days = (int) Math.round((double) substr / (24 * 60 * 60 * 1000));
        String diffDay;

        if (days > 2) {
            diffDay = String.format(Locale.US, c.getString(R.string.time_08), days);
        } else if (days == 2) {
            diffDay = c.getString(R.string.todo_036);
        } else if (days == 1) {
            diffDay = c.getString(R.string.time_10);
        } else if (days == 0) {
            diffDay = c.getString(R.string.time_11);
        } else if (days == -1) {
            diffDay = c.getString(R.string.time_12);
        } else {
            diffDay = String.format(Locale.US, c.getString(R.string.time_09), -days);
        }
        return diffDay;
    }

    /**
     * Uses the same midnight-to-midnight computation as sectionBetweenDay, but returns the raw day
     * count, which drives the row color.
     */
    private int getBetweenDay(String oldDate) {
        Date today = null, date = null;
        Calendar calendar = Calendar.getInstance();
        String toDay = null;
        try {
            date = sdf.parse(oldDate);
            toDay = sdf.format(calendar.getTime());
            today = sdf.parse(toDay);
        } catch (ParseException e) {
            e.printStackTrace(); // Date parse Err
        }
        long substr = today.getTime() - date.getTime();
        int days = (int) Math.round((double) substr / (24 * 60 * 60 * 1000));
        return days;
    }

    /**
     * Joins the label and the date with three spaces and colors the whole text. The date part is
     * then shrunk to 85% and raised by SuperscriptSpanAdjuster.
     */
    private SpannableString spannableText(String text1, String text2, int color) {
        String source = text1 + "   " + text2;
        SpannableString ss = new SpannableString(source);

        float scale = 0.85f;
        int start = source.indexOf(text2);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(c, color)), 0, ss.length(), 0);
        ss.setSpan(new RelativeSizeSpan(scale), start, ss.length(), 0);
        ss.setSpan(new SuperscriptSpanAdjuster(), start, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Superscript 위치 조정

        return ss;
    }

    /**
     * Set up the sections array list
     */
    private void setupSections() {
        List<String> sectionList = new ArrayList<>();
        List<Integer> positionList = new ArrayList<>();
        // Has one entry per item, so every row position has a section index.
        sectionForPositions = new int[items.size()];
        String lastDate = null;

        // A new section starts whenever the edited date changes
        int counter = 0;
        for (Memo m : items) {
            String[] splitEdited = m.getEdited().split("\\s+");
            String groupDate = DateUtils.format2(splitEdited[0]);

            final int[] confirm = checkListProgress(m.getHtml()); // 체크/미체크 갯수

            // Rows are grouped by the formatted date of consecutive items. The list must already
            // be ordered so that equal dates sit next to each other, or one date yields several
            // sections.
            if (lastDate == null || !lastDate.equals(groupDate)) {
                String betweenDay = sectionBetweenDay(splitEdited[0]);
                // "∀" separates the three fields that getPinnedHeaderView splits back out, so
                // neither the label nor the formatted date may contain it. The unchecked count
                // stored is that of the group's first memo only.
                final String formatDate = groupDate + "∀" + confirm[1];

                sectionList.add(betweenDay + "∀" + formatDate);
                positionList.add(counter);
            }
            // Example: dates A, A, B give sections of length 2, positionForSections {0, 2} and
            // sectionForPositions {0, 0, 1}.
            sectionForPositions[counter] = sectionList.size() - 1;
            counter++;
            lastDate = groupDate;
        }

        sections = new String[sectionList.size()];
        positionForSections = new Integer[positionList.size()];

        sections = sectionList.toArray(sections);
        positionForSections = positionList.toArray(positionForSections);
    }

    /**
     * A position is a header row when it is the first row of some section. This scan is linear in
     * the number of sections.
     */
    private boolean isSectionHeaderView(int position) {
        for (int integer : positionForSections) {
            if (integer == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // No bounds check is made, so section must be within the sections array.
        return positionForSections[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        try {
            // Out-of-range positions map to section 0, including -1 from an empty layout.
            return sectionForPositions[position];
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * These views belong to a single header that is inflated lazily and reused. They are separate
     * from the recycled row holders and are refreshed on every call.
     */
    private RelativeLayout headerView;
    private TimelineView timeline;
    private ImageView check;
    private TextView diffDay;

    @Override
    public int getPinnedHeaderState(int position) {
        // When the next row starts a new group, the pinned header reports PUSHED_UP so the view
        // can slide it up as that row arrives.
        if (isSectionHeaderView(position + 1)) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        if (headerView == null) {
            View view = LayoutInflater.from(c).inflate(R.layout.group_todo_item, null);
            headerView = view.findViewById(R.id.group_header);
            timeline = view.findViewById(R.id.todo_timeline);
            check = view.findViewById(R.id.todo_check);
            diffDay = view.findViewById(R.id.todo_diffDay);
        }

        // With an empty list the sections array is empty, so the header is returned without
        // updating its text.
        if (!items.isEmpty()) { // 데이터가 있다면
            /* 섹션헤더 초기화 */
            final String section = getSections()[getSectionForPosition(position)].toString();

            String[] split = section.split("∀");
            String betweenDay = split[0];
            String groupDate = split[1];
            int count = Integer.parseInt(split[2]); // 현재 섹션의 미체크

            boolean isFinished = (count == 0) ? true : false; // 모두 체크하면 완료
            int colorId = getDiffColorId(betweenDay);

            diffDay.setText(spannableText(betweenDay, groupDate, colorId));

            if (isFinished) {
                timeline.setIndicatorInternalColor(ContextCompat.getColor(c, colorId), ContextCompat.getColor(c, colorId));
                check.setVisibility(View.VISIBLE);
            } else {
                timeline.setIndicatorInternalColor(ContextCompat.getColor(c, colorId), ContextCompat.getColor(c, R.color.white_background));
                check.setVisibility(View.INVISIBLE);
            }

            timeline.setLineColor(ContextCompat.getColor(c, colorId));
        }

        return headerView;
    }


    /**
     * 위 첨자 위치를 조절하는 클래스
     */
    private class SuperscriptSpanAdjuster extends MetricAffectingSpan {

        /**
         * 텍스트 크기 대비 베이스 라인을 조절하기 위한 비율(크면 클수록 위로 이동)
         * default : 0.075
         */
        double ratio = 0.075;

        @Override
        public void updateDrawState(TextPaint tp) {
            // Paint ascent is negative, so adding ascent times ratio raises the baseline. An
            // ascent of -40 px with ratio 0.075 shifts the text up 3 px. The measure pass applies
            // the same shift so line metrics match drawing.
            tp.baselineShift += (int) (tp.ascent() * ratio);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.baselineShift += (int) (paint.ascent() * ratio);
        }
    }
}
