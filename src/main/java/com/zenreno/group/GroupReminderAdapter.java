/*
 * Binds memos with reminders into rows grouped by the month of each memo's edited date, and serves
 * SectionIndexer and the pinned-header interface from the same section tables. setupSections
 * builds those tables from the current item order, so it must rerun whenever the list is replaced,
 * reordered or shrunk, as swapData, notifyDataSectionChanged and selectedItemRemoved do. Selection
 * is a set of adapter positions driven by the activity. Row clicks cast the context to
 * GroupReminderActivity, so the adapter only works inside that activity.
 */
package com.zenreno.group;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupReminderAdapter extends RecyclerView.Adapter<GroupReminderAdapter.GroupHolder> implements SectionIndexer, PinnedHeaderGroupView.PinnedHeaderInterface {

    private Context c;
    private RequestManager glide;
    private ArrayList<Memo> items;
    /**
     * Thumbnail size in pixels, from the same 108 by 81 dp used for the card.
     */
    private int w, h;

    private boolean isSelection;
    /**
     * Keyed by adapter position, not memo id. Only true entries are stored, so size() is the
     * selected count.
     */
    private SparseBooleanArray selectedItemIds = new SparseBooleanArray();

    /**
     * A single header view, inflated lazily and reused for the pinned header.
     */
    private RelativeLayout headerView;
    private TextView list_header_date;

    /**
     * Rebuilt by setupSections. For edited months March, March, February: sections has two
     * entries, positionForSections is [0, 2] and sectionForPositions is [0, 0, 1]. Each section
     * string is the month label, a "-", and that month's reminder count from the database.
     */
    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;

    private SimpleDateFormat df_diffYMD;

    public GroupReminderAdapter(Context c, RequestManager glide, ArrayList<Memo> items) {
        this.c = c;
        this.glide = glide;
        this.items = items;
        w = Utils.dp2px(108);
        h = Utils.dp2px(81);
        // Ids come from memo ids, so a row keeps its id across reordering.
        setHasStableIds(true);
        // 날짜별 묶기
        setupSections();
        df_diffYMD = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    public class GroupHolder extends RecyclerView.ViewHolder {
        RelativeLayout headerView, parent;
        CardView cardView;
        ImageView photo, video_icon, icon;
        TextView group_header_date, photo_count, note, date;

        private GroupHolder(View itemView) {
            super(itemView);
            // group header
            headerView = itemView.findViewById(R.id.group_header);
            group_header_date = itemView.findViewById(R.id.group_header_date);
            // group item
            parent = itemView.findViewById(R.id.group_parent);
            cardView = itemView.findViewById(R.id.group_cardView);
            photo = itemView.findViewById(R.id.group_photo);
            video_icon = itemView.findViewById(R.id.group_video_icon);
            photo_count = itemView.findViewById(R.id.group_photo_count);
            note = itemView.findViewById(R.id.group_note);
            date = itemView.findViewById(R.id.group_date);
            icon = itemView.findViewById(R.id.group_icon);

            Utils.setListCardViewSize(cardView, 108, 81);

            // The full list and the row's current position go to the activity; the cast fails
            // outside GroupReminderActivity.
            itemView.setOnClickListener(v -> ((GroupReminderActivity) c).GroupReminderItemClick(items, getAbsoluteAdapterPosition()));

            itemView.setOnLongClickListener(v -> {
                ((GroupReminderActivity) c).GroupReminderItemLongClick(getAbsoluteAdapterPosition());
                return true;
            });
        }
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.group_list_item, null);
        return new GroupHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        Memo item = items.get(position);

        HtmlUtils.setListImageView(item.getHtml(), glide, holder.cardView, holder.photo, holder.video_icon, holder.photo_count, w, h);

        holder.note.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.resizeNote(0.5f));
        holder.note.setText(HtmlUtils.noteSpannableText(c, item));

        // 알림 시간 비교해서 지났으면
        String todoDate = item.getReminder();
        // isAfterReminder returns true for a reminder still in the future or one that cannot be
        // parsed; those get the accent colour, and past ones get grey.
        if (isAfterReminder(todoDate)) {
            holder.icon.setColorFilter(ContextCompat.getColor(c, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
            holder.date.setTextColor(ContextCompat.getColor(c, R.color.colorAccent));
        } else {
            holder.icon.setColorFilter(ContextCompat.getColor(c, R.color.grey_02), android.graphics.PorterDuff.Mode.SRC_IN);
            holder.date.setTextColor(ContextCompat.getColor(c, R.color.grey_02));
        }
        holder.date.setText(DateUtils.format10(todoDate, "."));

        // BG Color
        final String BGs[] = item.getBgColor().split("―");
        String CL = BGs[0]; // BG Color
        String BG = BGs[1]; // BG Pattern
        int idCOLOR = c.getResources().getIdentifier(CL, "color", c.getPackageName());
        // Either default value gives a plain colour background; otherwise the pattern drawable is
        // tinted with the colour.
        if (CL.equals(Utils.COLOR_00C) || BG.equals(Utils.PATTERN_00C)) {
            holder.parent.setBackgroundResource(idCOLOR);
        } else {
            int idPATTERN = c.getResources().getIdentifier(BG, "drawable", c.getPackageName());
            Drawable drawable = ContextCompat.getDrawable(c, idPATTERN);
            if (drawable != null) {
                // mutate() keeps the tint from reaching other users of the same drawable. A null
                // drawable leaves the recycled row's previous background.
                drawable.mutate().setColorFilter(new android.graphics.PorterDuffColorFilter(ContextCompat.getColor(c, idCOLOR), android.graphics.PorterDuff.Mode.SRC_IN));
                holder.parent.setBackground(drawable);
            }
        }

        // header
        if (isSectionHeaderView(position)) {
            String temp = getSections()[getSectionForPosition(position)].toString();
            holder.group_header_date.setText(temp.split("-")[0]);
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }

        // selected state
        if (isSelection && getSelectedIds().get(position)) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    /**
     * A "unSelection" payload only clears the highlight and other payloads are ignored; an empty
     * payload list falls back to the full bind.
     */
    @Override
    public void onBindViewHolder(GroupHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object object : payloads) {
                if (object instanceof String) {
                    if (TextUtils.equals((String) object, "unSelection")) {
                        holder.itemView.setSelected(false);
                    }
                }
            }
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
     * Rebuilds sections for the new reference before a full refresh.
     */
    public void swapData(ArrayList<Memo> items) {
        setItems(items);
        notifyDataSectionChanged();
    }

    public void notifyDataSectionChanged() {
        setupSections();
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<Memo> items) {
        this.items = items;
    }

    public List<Memo> getItems() {
        return items;
    }

    public void setSelection(boolean select) {
        isSelection = select;
    }

    public boolean isSelection() {
        return isSelection;
    }

    private void initSelection() {
        isSelection = false;
        selectedItemIds = new SparseBooleanArray();
    }

    /**
     * A missing key reads as false, so an unselected row becomes selected and vice versa.
     */
    public void toggleSelection(int position) {
        selectView(position, !selectedItemIds.get(position));
    }

    /**
     * false removes the key instead of storing false, which keeps getSelectedCount exact.
     */
    public void selectView(int position, boolean value) {
        if (value)
            selectedItemIds.put(position, value);
        else
            selectedItemIds.delete(position);
        notifyItemChanged(position);
    }

    /**
     * Starts from a fresh array. true marks every position from 0 to size-1; false leaves it
     * empty.
     */
    public void allSelection(boolean value) {
        int itemAssist;
        selectedItemIds = new SparseBooleanArray();
        if (value) {
            for (itemAssist = 0; itemAssist < items.size(); itemAssist++)
                selectedItemIds.put(itemAssist, value);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItemIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedItemIds;
    }

    /**
     * Keys are ascending, so walking from the last key removes higher positions first and lower
     * ones still point at the right items; with {1, 3} selected, 3 goes before 1. Sections are
     * rebuilt and all rows rebound so headers move. The selected keys stay for the caller to
     * clear.
     */
    public void selectedItemRemoved() {
        int itemAssist;
        for (itemAssist = getSelectedIds().size() - 1; itemAssist >= 0; itemAssist--) {
            int removePos = getSelectedIds().keyAt(itemAssist);
            items.remove(removePos);
            notifyItemRemoved(removePos);
        }
        setupSections();
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * The payload is sent before the reset, which is safe because the payload bind does not read
     * selection state.
     */
    public void unSelectionItemChanged() {
        notifyItemRangeChanged(0, getItemCount(), "unSelection");
        initSelection();
    }

    public String dateTimeFormat(String date, String time) {
        String tempDate;
        if (date.equals("0"))
            tempDate = c.getString(R.string.todo_014);
        else
            tempDate = dateFormat(date);
        StringBuilder tempTime = new StringBuilder(tempDate).append("  ");
        if (time.equals("0")) {
            tempTime.append(c.getString(R.string.todo_013));
        } else {
            tempTime.append(time);
        }
        return tempTime.toString();
    }

    /**
     * Expects yyyy-MM-dd input. Japanese and Korean use yyyy.MM.dd, and everything else uses the
     * US "MMM dd, yyyy" form. On a parse failure the input string is returned unchanged.
     */
    private String dateFormat(String date) {
        SimpleDateFormat df_normalDate;
        String lang = Utils.language;
        switch (lang) {
            case "ja":
            case "ko":
                df_normalDate = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
                break;
            default:
                df_normalDate = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        }
        try {
            date = df_normalDate.format(df_diffYMD.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * The lazy .*? ends each match at the first ">", so text between two images survives. Null or
     * empty input returns "".
     */
    private String getReplaceHtml(String html) {
        if (TextUtils.isEmpty(html)) return "";

        Pattern pattern = Pattern.compile("<img .*?>", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        String removeImg = matcher.replaceAll("");

        return removeImg;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default time zone; true means strictly later than now. Any
     * exception, including a null or empty reminder, yields true.
     */
    private boolean isAfterReminder(String todoDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        try {
            Calendar today = Calendar.getInstance();
            Date d2 = sdf.parse(todoDate);
            Date d3 = today.getTime();
            return d2.after(d3);
        } catch (Exception e) {
            return true;
        }
    }

    // PinnedHeaderInterface
    @Override
    public int getPinnedHeaderState(int position) {
        // return int constant which describes header state
        if (isSectionHeaderView(position + 1))
            return 2;
        // other cases
        return 0;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        // Only the header part of an inflated row is kept, and it is returned on every call.
        if (headerView == null) {
            View header = LayoutInflater.from(c).inflate(R.layout.group_list_item, null);
            headerView = header.findViewById(R.id.group_header);
            list_header_date = header.findViewById(R.id.group_header_date);
        }
        // With no items the old text is kept, since the section tables are empty.
        if (!items.isEmpty()) {
            String temp = getSections()[getSectionForPosition(position)].toString();
            list_header_date.setText(temp.split("-")[0]);
        }
        return headerView;
    }

    /**
     * A new section starts whenever the month label differs from the previous item's, so one
     * month's items are grouped only when adjacent. getEdited() needs at least two "-" parts. Each
     * section costs one database count query on those two parts joined by "-".
     */
    private void setupSections() {
        List<String> sectionList = new ArrayList<>();
        List<Integer> positionList = new ArrayList<>();
        sectionForPositions = new int[items.size()];
        String tmp = null;
        int position = 0;
        for (Memo memo : items) {
            String[] date = memo.getEdited().split("-");
            // section
            String month = DateUtils.format(date[0], date[1]);
            if (tmp == null || !tmp.equals(month)) {
                StringBuilder temp = new StringBuilder();
                temp.append(month).append("-").append(Utils.db.getMonthReminderCount(date[0] + "-" + date[1]));
                sectionList.add(temp.toString());
                positionList.add(position);
            }
            tmp = month;
            // position
            sectionForPositions[position++] = (sectionList.size() - 1);
        }
        //Set the data
        sections = new String[sectionList.size()];
        positionForSections = new Integer[positionList.size()];
        sections = sectionList.toArray(sections);
        positionForSections = positionList.toArray(positionForSections);
    }

    private boolean isSectionHeaderView(int position) {
        // Linear scan of section start positions; a position past the end matches nothing.
        for (int pos : positionForSections) {
            if (pos == position)
                return true;
        }
        return false;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        return positionForSections[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Any position outside the table, such as -1 or one past the end, maps to section 0.
        try {
            return sectionForPositions[position];
        } catch (Exception e) {
            return 0;
        }
    }

}
