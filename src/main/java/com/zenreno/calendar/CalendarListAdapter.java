/*
 * Shows a list of memos as RecyclerView rows. Each row can have a date header on the first row, a
 * background built from the memo's color and pattern, a strip of media previews parsed from its
 * html, note text, time, a favorite mark, a reminder badge and tag chips. Display options (sort
 * field, line count, background, rich text, tags, highlighted tags) come from the constructor or
 * from setItems/swapData and are read on every bind. Row clicks go to the hosting CalendarActivity
 * with the current list and position. Selection mode keeps chosen positions in a
 * SparseBooleanArray and updates rows through the string payloads "bgColor", "selection" and
 * "unSelection", so they change without a full rebind.
 */
package com.zenreno.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zenreno.lib.flipview.FlipView;
import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.lib.tagview.TagView;
import com.zenreno.lib.timeline.RoundTimelineView;
import com.zenreno.list.ListPhotoAdapter;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.HtmlUtils;
import com.zenreno.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stable ids are on and come from each memo's id, so ids in items must be unique for RecyclerView
 * to match rows across changes.
 */
public class CalendarListAdapter extends RecyclerView.Adapter<CalendarListAdapter.MemoViewHolder> {

    private Context context;
    private RequestManager glide;
    private ArrayList<Memo> items;
    private ArrayList<String> sTags;
    /**
     * listBg draws the memo background, listRich renders the html as spans instead of plain text,
     * and listTags shows the tag chips.
     */
    private boolean listBg, listRich, listTags;

    /**
     * Keyed by adapter position, not memo id; only true values are stored, so size() is the number
     * of selected rows.
     */
    private SparseBooleanArray selectedItemIds = new SparseBooleanArray();
    private boolean isSelection;
    /**
     * Pixel sizes are read once here and handed to each row's timeline indicator on every bind.
     */
    private int dimen_7, dimen_19;
    private int listLines;
    /**
     * A value of 1 picks the created timestamp for the date, the time and the time background; any
     * other value picks the edited timestamp.
     */
    private int sortBy;

    /**
     * All tags from the database, read again on each setItems; setTagList draws chips in this
     * list's order.
     */
    ArrayList<Tag> tagArray;

    public CalendarListAdapter(Context context, RequestManager requestManager, ArrayList<Memo> memoArray, int sortBy,
                               int listLines, boolean listBg, boolean listRich, boolean listTags, ArrayList<String> sTags) {
        this.context = context;
        this.glide = requestManager;
        this.items = memoArray;
        this.sortBy = sortBy;
        this.listLines = listLines;
        this.listBg = listBg;
        this.listRich = listRich;
        this.listTags = listTags;
        this.sTags = sTags;
        setHasStableIds(true);

        tagArray = Utils.db.getAllTagPos();

        this.dimen_7 = context.getResources().getDimensionPixelSize(R.dimen.dimen_7s);
        this.dimen_19 = context.getResources().getDimensionPixelSize(R.dimen.dimen_19);
    }

    public class MemoViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout headerView;
        TextView header_date, header_diff, header_holiday;
        LinearLayout parent, reminder;
        RecyclerView recycler;
        TextView note, time, reminder_badge;
        ImageView favorite, reminder_icon;
        FlipView flipView;
        RoundTimelineView timeline;
        TagContainerLayout tagContainer;

        private MemoViewHolder(View v) {
            super(v);
            headerView = v.findViewById(R.id.list_header);
            header_date = v.findViewById(R.id.list_header_date);
            header_diff = v.findViewById(R.id.list_header_diff);
            header_holiday = v.findViewById(R.id.list_header_holiday);
            parent = v.findViewById(R.id.list_container);
            note = v.findViewById(R.id.list_note);
            time = v.findViewById(R.id.list_date);
            reminder = v.findViewById(R.id.list_reminder);
            reminder_icon = v.findViewById(R.id.list_reminder_icon);
            reminder_badge = v.findViewById(R.id.list_reminder_badge);
            timeline = v.findViewById(R.id.list_timeline);
            flipView = v.findViewById(R.id.list_flipView);
            recycler = v.findViewById(R.id.list_photo_recycler);
            favorite = v.findViewById(R.id.list_favorite);
            tagContainer = v.findViewById(R.id.tag_container);

            // click event listener
            itemView.setOnClickListener(v1 -> ((CalendarActivity) context).CalendarListItemClick(items, getAbsoluteAdapterPosition()));
            // The click listener above needs context to be a CalendarActivity, and it reads the
            // position when the click happens, so the row reports where it sits now. Returning
            // true from the long-click listener consumes the long press, so it does not also fire
            // a click.
            itemView.setOnLongClickListener(v12 -> true);
        }
    }

    @NonNull
    @Override
    public MemoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The view is inflated without a parent; RecyclerView attaches it itself when it lays out
        // the row.
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.calendar_list_item, null);
        return new MemoViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull MemoViewHolder holder, int position) {
        // Each part below is set in both branches of its condition because holders are reused and
        // would otherwise keep what a previous memo set.
        Memo item = items.get(position);
        TextView note;

        // dateTime is read as a date and a time separated by whitespace, in the yyyy-MM-dd and
        // HH:mm forms the parsers below expect; date and time are its two parts.
        String dateTime = getDateString(item);
        String date = getDateSplit(dateTime, 0);
        String time = getDateSplit(dateTime, 1);

        /*
         * Header
         */
        if (position == 0) {
            // Only the first row shows the header, built from the first memo's date: the formatted
            // date, the distance from today in words, and the weekday or holiday name.
            holder.header_date.setText(DateUtils.format2(dateTime, ".", true, false, false));
            holder.header_diff.setText(getCalendarListDiffInDays(date));
            holder.header_holiday.setText(getWeekHoliday(date));
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }

        /*
         * Background
         */
        String bgColor = item.getBgColor();
        // bgColor holds a color name and a pattern name joined by the separator; each name is
        // looked up as a resource by name, so it must match a color or drawable resource in this
        // package.
        String[] bgArr = bgColor.split("\u2015");
        String color = bgArr[0];
        String design = bgArr[1];
        int colorResId = context.getResources().getIdentifier(color, "color", context.getPackageName());
        if (listBg) {
            // The row gets the plain color resource, or else the pattern drawable tinted with the
            // color through SRC_IN, which keeps the pattern's shape and fills it with the color.
            if (color.equals(Utils.COLOR_00C) || design.equals(Utils.PATTERN_00C)) {
                holder.parent.setBackgroundResource(colorResId);
            } else {
                int drawableResId = context.getResources().getIdentifier(design, "drawable", context.getPackageName());
                @SuppressLint("UseCompatLoadingForDrawables") Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
                if (drawable != null) {
                    // mutate() gives this drawable its own state, so tinting it does not change
                    // other rows that loaded the same pattern resource.
                    drawable.mutate().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, colorResId), PorterDuff.Mode.SRC_IN));
                    holder.parent.setBackground(drawable);
                }
            }
        } else {
            // Resource 0 clears any background left from the memo this holder showed before.
            holder.parent.setBackgroundResource(0);
        }

        /*
         * Note Type
         */
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // A new horizontal layout manager is set on each bind; fixed size and no nested scrolling
        // keep the strip from resizing itself or taking over the outer list's vertical scrolling.
        holder.recycler.setLayoutManager(horizontalLayoutManagaer);
        holder.recycler.setHasFixedSize(true);
        holder.recycler.setNestedScrollingEnabled(false);

        /*
         * html
         */
        String html = item.getHtml();
        // The html is split into entries on the separator, and each entry starts with a marker
        // naming its kind. Entries with the dwg, img, vid or you markers go into the strip one by
        // one in their order; rec and fil entries are only counted; map entries are counted, and
        // only the first one's location is kept.
        if (!Utils.isEmpty(html)) {
            ArrayList<String> arrays = new ArrayList<>();
            String mapLoc = "";
            int sound = 0, file = 0, map = 0;

            String[] htmlArr = html.split("\u3014\u2235\u3015");
            for (String htmlArr1 : htmlArr) {
                if (htmlArr1.startsWith("\u3014dwg\u3015") || htmlArr1.startsWith("\u3014img\u3015")) {
                    arrays.add(htmlArr1);
                } else if (htmlArr1.startsWith("\u3014vid\u3015")) {
                    arrays.add(htmlArr1);
                } else if (htmlArr1.startsWith("\u3014you\u3015")) {
                    arrays.add(htmlArr1);
                } else if (htmlArr1.startsWith("\u3014rec\u3015")) {
                    sound++;
                } else if (htmlArr1.startsWith("\u3014map\u3015")) {
                    // substring(5) drops the five-character map marker; the location is the second
                    // field after splitting the rest on the separator.
                    String loc = htmlArr1.substring(5);
                    String[] locArr = loc.split("\u2015");
                    if (++map == 1) mapLoc = locArr[1];
                } else if (htmlArr1.startsWith("\u3014fil\u3015")) {
                    file++;
                }
            }
            // Each counted kind becomes one summary entry after the visual ones. Example: two rec
            // entries, no fil and three map entries add the rec marker with 2, then the map marker
            // with the first location, the percent marker and 3.
            if (sound >= 1) arrays.add("\u3014rec\u3015" + sound);
            if (file >= 1) arrays.add("\u3014fil\u3015" + file);
            if (map >= 1) arrays.add("\u3014map\u3015" + mapLoc + "\u3014%\u3015" + map);

            // If the html held only entries of unknown kinds, arrays stays empty and the strip is
            // hidden.
            if (!arrays.isEmpty()) {
                // The photo adapter gets the background color resource, which the bgColor payload
                // later updates in place.
                ListPhotoAdapter mPhotoAdapter = new ListPhotoAdapter(context, glide, arrays, colorResId, 1);
                holder.recycler.setAdapter(mPhotoAdapter);
                holder.recycler.setVisibility(View.VISIBLE);
            } else {
                holder.recycler.setVisibility(View.GONE);
            }
        } else {
            holder.recycler.setVisibility(View.GONE);
        }

        /*
         * Note
         */
        note = holder.note;
        // The note is capped at the configured line count and sized in sp by Utils.resizeNote;
        // listRich picks spans built from the html over the plain note string.
        note.setMaxLines(listLines);
        note.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.resizeNote(0.0F));
        if (listRich) {
            note.setText(HtmlUtils.getSpanFromHtml(context, item.getHtml()));
        } else {
            note.setText(HtmlUtils.getStringFromNote(context, item));
        }

        /*
         * Date
         */
        holder.time.setText(getTime(time));
        // The time is shown in 12-hour form, e.g. 14:05 becomes 02:05 pm, on a brown background
        // when sorting by created date and indigo otherwise.
        holder.time.setBackgroundResource(getDateBackgroundResId());

        /*
         * Favorite
         */
        holder.favorite.setVisibility(item.getFavorite() == 1 ? View.VISIBLE : View.GONE);

        /*
         * Reminder
         */
        String reminder = item.getReminder();
        if (!TextUtils.isEmpty(reminder)) {
            int resId;
            // Upcoming reminders use the accent color and past ones use grey, for both the badge
            // text and the icon tint.
            if (isAfterReminder(reminder)) {
                resId = R.color.colorAccent;
            } else {
                resId = R.color.grey_02;
            }
            String badge;
            // The badge counts days from the reminder day to today: a reminder three days ago
            // gives +3, today gives Today, and one two days ahead gives -2.
            int dd = diffInDays(reminder);
            if (dd >= 1) badge = "+" + dd;
            else if (dd == 0) badge = "Today";
            else badge = "" + dd;

            holder.reminder_badge.setText(badge);
            holder.reminder_badge.setTextColor(ContextCompat.getColor(context, resId));
            holder.reminder_icon.setColorFilter(ContextCompat.getColor(context, resId), PorterDuff.Mode.SRC_IN);
            holder.reminder.setVisibility(View.VISIBLE);
        } else {
            holder.reminder.setVisibility(View.GONE);
        }

        /*
         * Tag
         */
        ArrayList<String> tShowing = addTagString(item.getTag());
        // Chips are drawn only when enabled, when the database has tags and when the memo names at
        // least one. selectedTagView runs after setTagList because it recolors the chip views
        // setTagList creates.
        if (listTags && !tagArray.isEmpty() && !tShowing.isEmpty()) {
            setTagList(tagArray, tShowing, holder.tagContainer);
            selectedTagView(holder.tagContainer);
            holder.tagContainer.setVisibility(View.VISIBLE);
        } else {
            holder.tagContainer.setVisibility(View.GONE);
        }

        holder.timeline.setIndicatorSizeMargin(dimen_7, dimen_19);

        /*
         * SelectMode
         */
        if (isSelection) {
            // In selection mode the flip view is shown and flipped to match whether this position
            // is in selectedItemIds, and the row's selected state follows it; outside selection
            // mode both are cleared.
            holder.flipView.setVisibility(View.VISIBLE);
            if (getSelectedIds().get(position)) {
                holder.flipView.flipSilently(true);
                holder.itemView.setSelected(true);
            } else {
                holder.flipView.flipSilently(false);
                holder.itemView.setSelected(false);
            }
        } else {
            holder.flipView.setVisibility(View.GONE);
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MemoViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; otherwise each string payload updates only
        // its part of the row, and unknown payloads are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if (payload instanceof String) {
                    String item = (String) payload;
                    if (TextUtils.equals(item, "bgColor")) {
                        // Applies the background again the same way as the full bind but without
                        // checking listBg; selectedBgColorChanged only sends this payload when
                        // listBg is on.
                        String bgColor = items.get(position).getBgColor();
                        String[] bgArr = bgColor.split("\u2015");
                        String color = bgArr[0];
                        String design = bgArr[1];
                        int colorResId = context.getResources().getIdentifier(color, "color", context.getPackageName());
                        if (color.equals(Utils.COLOR_00C) || design.equals(Utils.PATTERN_00C)) {
                            holder.parent.setBackgroundResource(colorResId);
                        } else {
                            int drawableResId = context.getResources().getIdentifier(design, "drawable", context.getPackageName());
                            @SuppressLint("UseCompatLoadingForDrawables") Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
                            if (drawable != null) {
                                drawable.mutate().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, colorResId), PorterDuff.Mode.SRC_IN));
                                holder.parent.setBackground(drawable);
                            }
                        }
                        ListPhotoAdapter mListPhotoAdapter = (ListPhotoAdapter) holder.recycler.getAdapter();
                        if (mListPhotoAdapter != null) {
                            // The photo strip gets the new color and rebinds all its items with
                            // the same payload.
                            mListPhotoAdapter.setColorId(colorResId);
                            mListPhotoAdapter.notifyItemRangeChanged(0, mListPhotoAdapter.getItemCount(), "bgColor");
                        }
                    } else if (TextUtils.equals(item, "selection")) {
                        // "selection" shows the flip view and syncs it with the selected state.
                        // "unSelection" hides it without reading the map, so it still works after
                        // defaultSelection has cleared the map.
                        holder.flipView.setVisibility(View.VISIBLE);
                        if (getSelectedIds().get(position)) {
                            holder.flipView.flipSilently(true);
                            holder.itemView.setSelected(true);
                        } else {
                            holder.flipView.flipSilently(false);
                            holder.itemView.setSelected(false);
                        }
                    } else if (TextUtils.equals(item, "unSelection")) {
                        holder.flipView.setVisibility(View.GONE);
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

    public Memo getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    public void swapData(ArrayList<Memo> items, int sortBy, int listLines,
                         boolean listBg, boolean listRich, boolean listTags, ArrayList<String> sTags) {
        // setItems replaces the data and all options; swapData also tells RecyclerView that
        // everything changed, so setItems alone suits callers that notify on their own.
        setItems(items, sortBy, listLines, listBg, listRich, listTags, sTags);
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<Memo> items, int sortBy, int listLines,
                         boolean listBg, boolean listRich, boolean listTags, ArrayList<String> sTags) {
        this.items = items;
        this.sortBy = sortBy;
        this.listLines = listLines;
        this.listBg = listBg;
        this.listRich = listRich;
        this.listTags = listTags;
        this.sTags = sTags;

        // Tags are read again so chip names and colors follow database changes.
        tagArray = Utils.db.getAllTagPos();
    }

    public List<Memo> getItems() {
        return items;
    }

    public void remove(Memo item) {
        // Removes the first memo equal to item from the list without notifying RecyclerView; the
        // caller has to notify.
        items.remove(item);
    }

    private boolean checkString(String s) {
        return (s != null) && (s.trim().length() != 0);
    }

    /*
     * SelectMode
     */
    public void setSelection(boolean b) {
        // Only sets the flag; rows change on their next bind, or through selectedItemChanged,
        // which sets it too and notifies.
        isSelection = b;
    }

    public boolean isSelection() {
        return isSelection;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void initSelection() {
        // Clears the selection and rebinds every row in full, because no payload is given.
        selectedItemIds = new SparseBooleanArray();
        notifyItemRangeChanged(0, getItemCount());
    }

    @SuppressLint("NotifyDataSetChanged")
    public void defaultSelection() {
        // Resets the mode and the selection without notifying; callers refresh the rows
        // themselves, as unSelectedItemChanged does before calling it.
        isSelection = false;
        selectedItemIds = new SparseBooleanArray();
    }

    public void toggleSelection(int position) {
        // A missing key reads as false, so an unselected row becomes selected and a selected one
        // is removed.
        selectView(position, !selectedItemIds.get(position));
    }

    public void selectView(int position, boolean value) {
        // Deleting instead of storing false keeps size() equal to the selected count.
        if (value) {
            selectedItemIds.put(position, value);
        } else {
            selectedItemIds.delete(position);
        }
        notifyItemChanged(position);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void allSelection(boolean value) {
        // Starting from an empty map, true selects every position from 0 to size-1 and false
        // leaves none; all rows are then rebound in full.
        selectedItemIds = new SparseBooleanArray();
        if (value) {
            for (int i = 0; i < items.size(); i++) {
                selectedItemIds.put(i, value);
            }
        }
        notifyItemRangeChanged(0, getItemCount());
    }

    public int getSelectedCount() {
        return selectedItemIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedItemIds;
    }

    public void selectedBgColorChanged() {
        if (listBg) {
            // Keys are positions of selected rows; each gets only the bgColor payload, and nothing
            // happens when backgrounds are off.
            for (int i = getSelectedIds().size() - 1; i >= 0; i--) {
                int pos = getSelectedIds().keyAt(i);
                notifyItemChanged(pos, "bgColor");
            }
        }
    }

    public void selectedItemRemoved() {
        // SparseBooleanArray keeps keys ascending, so walking from the last key down removes
        // higher positions first, and the lower ones still to remove do not shift. Example: with 1
        // and 4 selected, 4 is removed, then 1.
        for (int i = getSelectedIds().size() - 1; i >= 0; i--) {
            int pos = getSelectedIds().keyAt(i);
            items.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public void selectedItemChanged() {
        // Enters selection mode and refreshes all rows with the light "selection" payload.
        isSelection = true;
        notifyItemRangeChanged(0, getItemCount(), "selection");
    }

    public void unSelectedItemChanged() {
        // The payload binds run on a later layout pass, after defaultSelection has cleared the
        // mode and the map; the "unSelection" branch needs neither.
        notifyItemRangeChanged(0, getItemCount(), "unSelection");
        defaultSelection();
    }

    private ArrayList<String> addTagString(String tags) {
        ArrayList<String> tTags = new ArrayList<>();
        if (!TextUtils.isEmpty(tags)) { // split 1st is always ""
            // For a value of separator, work, separator, home, the split gives "", work, home, and
            // subList(1, ...) keeps work and home; a value with no separator gives an empty list.
            String[] showTags = tags.split("\u2015");
            tTags.addAll(Arrays.asList(showTags).subList(1, showTags.length));
        }
        return tTags;
    }

    private void setTagList(ArrayList<Tag> mTagArray, ArrayList<String> tShowing, TagContainerLayout container) {
        // add tags
        List<String> tagLabelList = new ArrayList<>();
        List<int[]> layerColorList = new ArrayList<>();
        List<String> tagImgList = new ArrayList<>();

        for (Tag t : mTagArray) {
            // Only database tags that the memo names become chips, in database order; names the
            // memo has but the database lacks are dropped.
            if (tShowing.contains(t.getName())) {
                tagLabelList.add(t.getName());
                String color = t.getColor();
                // Each tag color must be six hex digits, or parseColor throws
                // IllegalArgumentException. The alpha prefixes give a faint layer (0x26, 38 of
                // 255), a strong layer (0xD9, 217 of 255) and the opaque color.
                int[] colorArr = new int[]{Color.parseColor("#26" + color), Color.parseColor("#D9" + color), Color.parseColor("#" + color)};
                layerColorList.add(colorArr);
                tagImgList.add(t.getImage());
            }
        }

        // The three lists are parallel, with one entry per chip.
        container.setTags(tagLabelList, layerColorList, tagImgList);
    }

    private void selectedTagView(TagContainerLayout container) {
        // With no highlighted tags there is nothing to do; otherwise chips whose text is in sTags
        // get colors that depend on the dark theme.
        if (sTags.isEmpty()) return;
        for (int i = 0; i < container.getChildViews().size(); i++) {
            TagView tagView = container.getTagView(i);
            if (sTags.contains(tagView.getText())) {
                tagView.setTagColorInvalidate(Color.parseColor("#" + (Utils.isDarkTheme(context) ? "E6F2F4" : "53477F")),
                        Color.parseColor("#53477F"), Color.parseColor("#" + (Utils.isDarkTheme(context) ? "000000" : "FFFFFF")));
            }
        }
    }

    private String getDateString(Memo item) {
        String dateTime;
        if (sortBy == 1) {
            dateTime = item.getCreated();
        } else {
            dateTime = item.getEdited();
        }
        return dateTime;
    }

    private int getDateColor() {
        return sortBy == 1 ? ContextCompat.getColor(context, R.color.deco_brown) : ContextCompat.getColor(context, R.color.deco_indigo);
    }

    private int getDateBackgroundResId() {
        return sortBy == 1 ? R.drawable.rounded_time_brown : R.drawable.rounded_time_indigo;
    }

    private String getDateSplit(String dateTime, int index) {
        String date = "";
        if (!TextUtils.isEmpty(dateTime)) {
            // The string is split on runs of whitespace: index 0 is the date and 1 is the time; an
            // empty or null dateTime gives "".
            String[] dateArr = dateTime.split("\\s+");
            date = index == 0 ? dateArr[0] : dateArr[1];
        }
        return date;
    }

    private String getCalendarListDiffInDays(String dateStr) {
        String msg = "";
        SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar now = Calendar.getInstance();
        try {
            Date date = sm.parse(dateStr);
            Date nowDate = sm.parse(sm.format(now.getTime()));
            // Both dates are midnight-truncated, so the difference in ms divided by 86,400,000 and
            // rounded is whole days. Example: two days before today gives 172,800,000 / 86,400,000 = 2.
            int diff = (int) Math.round((nowDate.getTime() - date.getTime()) / (double) (1000 * 60 * 60 * 24)); // day
            // A positive diff means the date is before today. The values 1, 0 and -1 get fixed
            // strings, and larger gaps get a formatted count with the sign dropped for future
            // dates, so -3 formats as 3. A parse failure returns "".
            if (diff > 1) {
                msg = String.format(Locale.US, context.getString(R.string.time_08), diff);
            } else if (diff == 1) {
                msg = context.getString(R.string.time_10);
            } else if (diff == 0) {
                msg = context.getString(R.string.time_11);
            } else if (diff == -1) {
                msg = context.getString(R.string.time_12);
            } else if (diff < -1) {
                msg = String.format(Locale.US, context.getString(R.string.time_09), -diff);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return msg;
    }

    private String getWeekHoliday(String date) {
        // Starts from the weekday name DateUtils.format9 gives for date; holiday names replace it
        // only when the cal_holiday preference is on.
        String dayName = DateUtils.format9(date);
        // The two lists are parallel, so name i belongs to date i. The second list is searched
        // only while dayName is still the weekday, so a match in the first list wins.
        if (Utils.pref.getBoolean("cal_holiday", false)) {
            if (!Utils.koholidaysDate.isEmpty()) {
                for (int i = 0; i < Utils.koholidaysDate.size(); i++) {
                    if (date.equals(Utils.koholidaysDate.get(i))) {
                        dayName = Utils.koholidaysName.get(i);
                        break;
                    }
                }
            }
            if (!Utils.holidaysDate.isEmpty() && dayName.equals(DateUtils.format9(date))) {
                for (int i = 0; i < Utils.holidaysDate.size(); i++) {
                    if (date.equals(Utils.holidaysDate.get(i))) {
                        dayName = Utils.holidaysName.get(i);
                        break;
                    }
                }
            }
        }
        return dayName;
    }

    private String getTime(String time0) {
        // Parses a 24-hour HH:mm time and formats it as 12-hour with lower-case am or pm; an
        // unparsable or empty time prints the stack trace and gives "".
        SimpleDateFormat format1 = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat format2 = new SimpleDateFormat("hh:mm aa", Locale.US);
        String final_time = "";
        try {
            Date time = format1.parse(time0);
            final_time = format2.format(time).toLowerCase();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return final_time;
    }

    private boolean isAfterReminder(String reminder) {
        boolean af = true;
        SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        try {
            Date today = new Date();
            // The reminder is compared with the current instant at minute precision, so a reminder
            // earlier today counts as past and turns grey.
            Date reminTime = sm.parse(reminder);
            af = reminTime.after(today);
        } catch (Exception e) {
            // unparsable reminder counts as upcoming
        }
        return af;
    }

    private int diffInDays(String reminder) {
        int diff = 999;
        SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Only the date part before the whitespace is used, and formatting then parsing today
        // truncates it to midnight, so the rounded difference is whole days and is positive once
        // the reminder day has passed.
        String[] rArr = reminder.split("\\s+");
        try {
            Date today = sm.parse(sm.format(new Date()));
            Date reminDay = sm.parse(rArr[0]);
            diff = (int) Math.round((today.getTime() - reminDay.getTime()) / (double) (1000 * 60 * 60 * 24)); // dd
        } catch (ParseException e) {
            // keep 999 as the unknown marker
        }
        return diff;
    }

    private String formatMilliScecond(long milliseconds) {
        int hours = (int) (milliseconds / (60 * 60 * 1000));
        int minutes = (int) ((milliseconds % (60 * 60 * 1000)) / (60 * 1000));
        int seconds = (int) (((milliseconds % (60 * 60 * 1000)) % (60 * 1000)) / 1000);
        return Utils.doubleString(hours) + ":" + (Utils.doubleString(minutes) + ":" + Utils.doubleString(seconds));
    }

    private long getAudioDuration(String path) {
        MediaPlayer mPlayer = null;
        long duration;
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(context, Uri.parse(path));
            mPlayer.prepare();
            duration = mPlayer.getDuration();
            return duration;
        } catch (Exception e) {
            duration = 0;
        } finally {
            if (mPlayer != null) {
                mPlayer.reset();
                mPlayer.release();
            }
        }

        return duration;
    }
}
