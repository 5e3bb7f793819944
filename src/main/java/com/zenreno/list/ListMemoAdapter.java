/*
 * Binds a list of diary memos to a RecyclerView in one of two row layouts, a full card with a
 * horizontal attachment strip, relative-day text and reminder icon, or a compact timeline row with
 * one thumbnail, and also serves as the SectionIndexer behind fast scroll and a pinned month
 * header. Data arrives through the constructor or swapData, is copied into the adapter's own list,
 * and setupSections then groups adjacent items by year and month into parallel lookup arrays that
 * the bind and header code read. Display flags such as sortBy, listSimply and listTags are read
 * during every bind, so each change goes through setItems followed by a section rebuild and a full
 * notify. Selection state is kept by adapter position, and partial rebinds are driven by string
 * payloads so that only the affected part of a row is redrawn.
 */
package com.zenreno.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zenreno.lib.flipview.FlipView;
import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.lib.timeline.RoundTimelineView;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.HtmlUtils;
import com.zenreno.utils.Utils;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ListMemoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer, PinnedHeaderListView.PinnedHeaderInterface {

    /**
     * Adapter-owned copy of the memos, refilled by insertItems, so later changes to a list passed
     * in from outside do not reach the adapter.
     */
    private ArrayList<Memo> items = new ArrayList<>();
    private Context context;
    private boolean listMonthly;
    private boolean isSelection;
    private boolean listSimply;
    private boolean listBg;
    private boolean listRich;
    private boolean listTags;
    private int sortBy;
    private int listLines;
    private RequestManager glide;
    /**
     * Selected rows keyed by adapter position, not memo id, with only true values stored, so
     * size() is the selection count and keys stay valid only until the list is reordered or
     * shrunk.
     */
    private SparseBooleanArray selectedItemIds = new SparseBooleanArray();
    /**
     * These three arrays are built together by setupSections: section labels, the first row of
     * each section, and the section index of each row.
     */
    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;
    /**
     * Pinned header view, inflated once on first request and reused for every later call.
     */
    private RelativeLayout headerView;
    /**
     * Thumbnail size in pixels, converted from 100 by 75 dp, passed only in the compact layout.
     */
    private int thumbWidth;
    private int thumbHeight;
    private int dimen_12;
    private int dimen_16;
    private int dimen_7;
    private int dimen_20;
    /**
     * Shared day-only formatter used by getBetweenday, so both dates it compares are truncated to
     * midnight before subtraction.
     */
    private SimpleDateFormat diffYMD;

    /**
     * sortBy is stored before setupSections runs because the section labels come from
     * getDateString, which reads it; the items must also be copied in first so there is something
     * to group.
     */
    public ListMemoAdapter(Context context, RequestManager glide, ArrayList<Memo> items, int sortBy, int listLines, boolean listMonthly, boolean listSimply, boolean listBg, boolean listRich, boolean listTags) {
        this.context = context;
        this.glide = glide;
        this.sortBy = sortBy;
        this.listLines = listLines;
        this.listMonthly = listMonthly;
        this.listSimply = listSimply;
        this.listBg = listBg;
        this.listRich = listRich;
        this.listTags = listTags;
        thumbWidth = Utils.dp2px(100);
        thumbHeight = Utils.dp2px(75);
        // Stable ids come from getItemId, so every memo id in the list must be unique.
        setHasStableIds(true);
        dimen_12 = context.getResources().getDimensionPixelSize(R.dimen.dimen_12s);
        dimen_16 = context.getResources().getDimensionPixelSize(R.dimen.dimen_16s);
        dimen_7 = context.getResources().getDimensionPixelSize(R.dimen.dimen_7s);
        dimen_20 = context.getResources().getDimensionPixelSize(R.dimen.dimen_17s);
        diffYMD = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        insertItems(items);
        setupSections();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout and holder class both follow listSimply at creation time, and
        // onBindViewHolder touches the fields of only one holder kind, chosen by the same flag.
        View view = LayoutInflater.from(parent.getContext()).inflate(listSimply ? R.layout.list_item_simply : R.layout.list_item_memo, null);
        return (listSimply ? new SimpleHolder(view) : new MemoHolder(view));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        getItemViewType(position);
        // Both holder classes extend MemoViewHolder, so the cast holds; fields set only by the
        // other subclass remain null here.
        MemoViewHolder holder = (MemoViewHolder) viewHolder;
        final Memo item = items.get(position);
        // Bg
        final String bgColor = item.getBgColor();
        String[] bgArray = bgColor.split("\u2015");
        // getIdentifier returns 0 when no color of that name exists, and setBackgroundResource(0)
        // then clears the background.
        final int colorId = context.getResources().getIdentifier(bgArray[0], "color", context.getPackageName());
        if (listBg) holder.parent.setBackgroundResource(colorId);
        else holder.parent.setBackgroundResource(0);
        // SetUpPhotos
        if (listSimply) HtmlUtils.setListImageView(item.getHtml(), glide, holder.cardView, holder.photo, holder.video_icon, holder.photo_count, thumbWidth, thumbHeight);
        else {
            // 사진 리사이클러
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            // A new horizontal layout manager is set on every bind, replacing whatever the
            // recycled holder had.
            holder.recycler.setLayoutManager(linearLayoutManager);
            holder.recycler.setHasFixedSize(true);
            holder.recycler.setNestedScrollingEnabled(false);
            // 데이터 입력
            String html = item.getHtml();
            if (!Utils.isEmpty(html)) {
                ArrayList<String> photoList = new ArrayList<>();
                // The html is a list of segments joined by 〔∵〕, each starting with a marker that
                // selects how it is shown.
                String[] htmlList = html.split("〔∵〕");
                int map = 0, rec = 0, fil = 0;
                String address = "";
                for (String string : htmlList) {
                    // Image, drawing, video and 〔you〕 segments go into the strip unchanged and in
                    // their original order.
                    if (string.startsWith("〔img〕") || string.startsWith("〔dwg〕")) {
                        photoList.add(string);
                    } else if (string.startsWith("〔vid〕")) {
                        photoList.add(string);
                    } else if (string.startsWith("〔you〕")) {
                        photoList.add(string);
                    } else if (string.startsWith("〔map〕")) {
                        String getMap = string.substring(5);
                        String[] mapList = getMap.split("\u2015");
                        // Only the first map's address is kept; later maps only raise the count.
                        if (++map == 1) address = mapList[1];
                    } else if (string.startsWith("〔rec〕")) {
                        ++rec;
                    } else if (string.startsWith("〔fil〕")) {
                        ++fil;
                    }
                }
                // Recordings, files and maps become one summary entry each, added after all media:
                // two recordings give "〔rec〕2", and two maps whose first address is X give
                // "〔map〕X〔%〕2".
                if (rec >= 1) photoList.add("〔rec〕" + rec);
                if (fil >= 1) photoList.add("〔fil〕" + fil);
                if (map >= 1) photoList.add("〔map〕" + address + "〔%〕" + map);
                // The strip is hidden when the html has only text or unknown segments and
                // therefore yields no entries.
                if (!photoList.isEmpty()) {
                    // A fresh ListPhotoAdapter is built per bind and given the row's background
                    // color id.
                    ListPhotoAdapter listPhotoAdapter = new ListPhotoAdapter(context, glide, photoList, colorId, 0);
                    holder.recycler.setAdapter(listPhotoAdapter);
                    holder.recycler.setVisibility(View.VISIBLE);
                } else holder.recycler.setVisibility(View.GONE);
            } else holder.recycler.setVisibility(View.GONE);
        }
        // SetUpNotes
        holder.note.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.resizeNote(listSimply ? 0.5f : 0f));
        // A full bind always shows the note, while the "updateNote" payload hides it when the note
        // text is empty.
        holder.note.setVisibility(View.VISIBLE);
        if (listSimply) {
            if (listRich) holder.note.setText(HtmlUtils.getSpanFromHtml(context, item.getHtml()));
            else holder.note.setText(HtmlUtils.getStringFromNote(context, item));
        } else {
            // listLines limits note height only in the full card layout; compact rows have no
            // limit set here.
            holder.note.setMaxLines(listLines);
            if (listRich) holder.note.setText(HtmlUtils.noteSpannableText(context, item));
            else holder.note.setText(HtmlUtils.getSpanFromNote(context, item));
        }
        // SetUpDates
        if (listSimply) {
            boolean dayChange = false;
            // Date strings are expected as a yyyy-MM-dd part followed by whitespace, and the date
            // part is then split on "-" into year, month and day.
            final String[] dateArray = getDateString(item).split("\\s+");
            final String[] dayArray = dateArray[0].split("-");
            // A row begins a new day when it is first or when its date part differs from the row
            // above, so the day number appears once per run of same-day memos.
            if (position == 0) dayChange = true;
            else {
                final String[] preDate = getDateString(items.get(position - 1)).split("\\s+");
                if (!dateArray[0].equals(preDate[0])) dayChange = true;
            }
            if (dayChange) {
                holder.day.setVisibility(View.VISIBLE);
                // dayArray[2] is the day-of-month text taken from the date string without
                // reformatting.
                holder.day.setText(dayArray[2]);
                holder.timeline.setIndicatorSizeMargin(dimen_12, dimen_12);
            } else {
                holder.day.setVisibility(View.GONE);
                holder.day.setText("");
                // Rows that continue a day get the dimen_7 and dimen_20 pair instead of dimen_12
                // twice, drawing a smaller timeline dot.
                holder.timeline.setIndicatorSizeMargin(dimen_7, dimen_20);
            }
            // The dot's inner color is derived from the date part through Utils.getDayColor.
            holder.timeline.setIndicatorInternalColor(Utils.getDayColor(context, dateArray[0], true));
        }
        // SetUpTags
        if (listTags && !TextUtils.isEmpty(item.getTag())) {
            final ArrayList<String> itemTags = new ArrayList<>();
            final String[] tag = item.getTag().split("\u2015");
            itemTags.addAll(Arrays.asList(tag).subList(1, tag.length));
            // All tags are fetched from the database on every bind, and shown tags follow that
            // returned order, not the order stored on the memo.
            final ArrayList<Tag> allTags = Utils.db.getAllTagPos();
            if (!allTags.isEmpty() && !itemTags.isEmpty()) {
                final List<String> tagList = new ArrayList<>();
                final List<int[]> colorsList = new ArrayList<>();
                final List<String> imageList = new ArrayList<>();
                for (Tag data : allTags) {
                    // Names on the memo that match no database tag are dropped without error, and
                    // if none match, an empty tag list is still passed and the container stays
                    // visible.
                    if (itemTags.contains(data.getName())) {
                        String color = Utils.getTagColor(context, data.getColor());
                        tagList.add(data.getName());
                        // Each tag gets three ARGB colors built from the same hex: alpha 0x26,
                        // alpha 0xD9 and fully opaque; the string from getTagColor must be six hex
                        // digits or Color.parseColor throws IllegalArgumentException.
                        colorsList.add(new int[]{Color.parseColor("#26" + color), Color.parseColor("#D9" + color), Color.parseColor("#" + color)});
                        imageList.add(data.getImage());
                    }
                }
                holder.tagContainer.setTags(tagList, colorsList, imageList);
                holder.tagContainer.setVisibility(View.VISIBLE);
            } else holder.tagContainer.setVisibility(View.GONE);
        } else holder.tagContainer.setVisibility(View.GONE);
        // SetUpCommon
        holder.date.setText(DateUtils.format2(getDateString(item), ".", true, false, true));
        // Date text color follows sortBy: deco_brown for created dates, deco_indigo otherwise.
        holder.date.setTextColor(getDateColor());
        // Only a favorite value of exactly 1 shows the star.
        holder.favorite.setVisibility(item.getFavorite() == 1 ? View.VISIBLE : View.GONE);
        if (!listSimply) {
            // The relative day text always uses getDateString, so it follows the sort choice.
            holder.diffDay.setText(getBetweenday(getDateString(item)));
            holder.diffDay.setTextColor(getDateColor());

            String reminder = item.getReminder();
            if (!TextUtils.isEmpty(reminder)) {
                // A reminder that is still ahead, or that cannot be parsed, is tinted with the
                // accent color; a past one is tinted grey.
                final int rColor = isAfterReminder(reminder) ? R.color.colorAccent : R.color.grey_02;
                holder.reminder.setColorFilter(ContextCompat.getColor(context, rColor), PorterDuff.Mode.SRC_IN);
                holder.reminder.setVisibility(View.VISIBLE);
            } else holder.reminder.setVisibility(View.GONE);
        }
        // SetUpList Header Date
        if (!listMonthly && sortBy != 2 && position != 0 && isSectionHeaderView(position)) {
            holder.headerView.setVisibility(View.VISIBLE);
            String sectionName = getSections()[getSectionForPosition(position)].toString();
            holder.list_header_date.setText(sectionName);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }
        // SetUp Selected Items
        if (isSelection) {
            holder.flipView.setVisibility(View.VISIBLE);
            // Selection is looked up by position, matching how toggleSelection and allSelection
            // store it.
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

    /**
     * Payload bind: with no payloads it runs the full bind, otherwise each known string payload
     * redraws just one part of the row and unknown payloads are ignored.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        getItemViewType(position);
        MemoViewHolder holder = (MemoViewHolder) viewHolder;
        // RecyclerView merges payloads from several notify calls into one list, so a row can
        // receive, for example, "tag" and "bgColor" in one pass.
        if (payloads.isEmpty()) onBindViewHolder(holder, position);
        else {
            for (Object payload : payloads) {
                if (payload instanceof String) {
                    // This path sets the background without checking listBg;
                    // selectedBgColorChanged sends the payload only when listBg is on.
                    if (TextUtils.equals((String) payload, "bgColor")) {
                        final Memo item = items.get(position);
                        final String bgColor = item.getBgColor();
                        String[] bgArray = bgColor.split("\u2015");
                        final int colorId = context.getResources().getIdentifier(bgArray[0], "color", context.getPackageName());
                        // An unknown color name yields id 0, which clears the background.
                        holder.parent.setBackgroundResource(colorId);
                    } else if (TextUtils.equals((String) payload, "tag")) {
                        final Memo item = items.get(position);
                        // SetUpTags
                        if (listTags && !TextUtils.isEmpty(item.getTag())) {
                            final ArrayList<String> itemTags = new ArrayList<>();
                            final String[] tag = item.getTag().split("\u2015");
                            itemTags.addAll(Arrays.asList(tag).subList(1, tag.length));
                            final ArrayList<Tag> allTags = Utils.db.getAllTagPos();
                            if (!allTags.isEmpty() && !itemTags.isEmpty()) {
                                final List<String> tagList = new ArrayList<>();
                                final List<int[]> colorsList = new ArrayList<>();
                                final List<String> imageList = new ArrayList<>();
                                for (Tag data : allTags) {
                                    if (itemTags.contains(data.getName())) {
                                        String color = Utils.getTagColor(context, data.getColor());
                                        tagList.add(data.getName());
                                        colorsList.add(new int[]{Color.parseColor("#26" + color), Color.parseColor("#D9" + color), Color.parseColor("#" + color)});
                                        imageList.add(data.getImage());
                                    }
                                }
                                holder.tagContainer.setTags(tagList, colorsList, imageList);
                                holder.tagContainer.setVisibility(View.VISIBLE);
                            } else holder.tagContainer.setVisibility(View.GONE);
                        } else holder.tagContainer.setVisibility(View.GONE);
                    } else if (TextUtils.equals((String) payload, "updateNote")) {
                        final Memo item = items.get(position);
                        String note = item.getNote();
                        // Unlike the full bind, an empty note hides the text view here.
                        if (!TextUtils.isEmpty(note)) {
                            holder.note.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.resizeNote(listSimply ? 0.5f : 0f));
                            if (listSimply) {
                                if (listRich) {
                                    holder.note.setText(HtmlUtils.getSpanFromHtml(context, item.getHtml()));
                                } else {
                                    // For Korean, spaces become U+00A0 non-breaking spaces so
                                    // TextView does not wrap lines at those spaces.
                                    if (Utils.language.equals("ko")) note = note.replace(" ", "\u00A0");
                                    holder.note.setText(note);
                                }
                            } else {
                                holder.note.setMaxLines(listLines);
                                if (listRich) holder.note.setText(HtmlUtils.noteSpannableText(context, item));
                                else holder.note.setText(HtmlUtils.getSpanFromNote(context, item));
                            }
                            holder.note.setVisibility(View.VISIBLE);
                        } else {
                            holder.note.setVisibility(View.GONE);
                        }
                    } else if (TextUtils.equals((String) payload, "selection")) {
                        // Shows the flip view without checking isSelection, so selectedItemChanged
                        // sets that flag itself before sending this payload.
                        holder.flipView.setVisibility(View.VISIBLE);
                        if (getSelectedIds().get(position)) {
                            holder.flipView.flipSilently(true);
                            holder.itemView.setSelected(true);
                        } else {
                            holder.flipView.flipSilently(false);
                            holder.itemView.setSelected(false);
                        }
                    } else if (TextUtils.equals((String) payload, "unSelection")) {
                        // Hides the flip view and clears the selected look without reading
                        // isSelection or the selected ids.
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

    public int getMemoCount() {
        return items.size();
    }

    public Memo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The memo's database id serves as the stable id, so an animated rebind follows the memo
        // rather than its position.
        return items.get(position).getId();
    }

    /**
     * Replaces data and display settings in one step; param becomes sortBy, so 1 switches dates to
     * created time.
     */
    public void swapData(ArrayList<Memo> items, int param, int listLines, boolean listMonthly, boolean listSimply, boolean listBg, boolean listRich, boolean listTags) {
        setItems(items, param, listLines, listMonthly, listSimply, listBg, listRich, listTags);
        notifyDataSectionChanged();
    }

    /**
     * Sections must be rebuilt before the notify, since bind and header code read the section
     * arrays when rows redraw.
     */
    public void notifyDataSectionChanged() {
        setupSections();
        notifyDataSetChanged();
    }

    /**
     * Updates settings and items without notifying; callers must then call
     * notifyDataSectionChanged or swapData to rebuild sections.
     */
    public void setItems(ArrayList<Memo> items, int param, int listLines, boolean listMonthly, boolean listSimply, boolean listBg, boolean listRich, boolean listTags) {
        this.sortBy = param;
        this.listLines = listLines;
        this.listMonthly = listMonthly;
        this.listSimply = listSimply;
        this.listBg = listBg;
        this.listRich = listRich;
        this.listTags = listTags;
        insertItems(items);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it bypass the section
     * rebuild and notify calls.
     */
    public List<Memo> getItems() {
        return items;
    }

    /**
     * The "updateNote" payload redraws only note text and size on each row, leaving photos and
     * tags as they are.
     */
    public void itemNoteChanged() {
        notifyItemRangeChanged(0, getItemCount(), "updateNote");
    }

    public void setSelection(boolean selection) {
        this.isSelection = selection;
    }

    public boolean isSelection() {
        return isSelection;
    }

    /**
     * Clears all selections and forces a full rebind of each row, which resets the flip views from
     * isSelection.
     */
    public void initSelection() {
        selectedItemIds = new SparseBooleanArray();
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Resets selection state without any notify; rows keep their current look until something
     * rebinds them.
     */
    public void defaultSelection() {
        isSelection = false;
        selectedItemIds = new SparseBooleanArray();
    }

    /**
     * A missing key reads as false, so an unselected row turns selected and a selected one is
     * removed.
     */
    public void toggleSelection(int position) {
        selectView(position, !selectedItemIds.get(position));
    }

    /**
     * Deselecting deletes the key instead of storing false, which keeps getSelectedCount equal to
     * the number of selected rows.
     */
    public void selectView(int position, boolean value) {
        if (value) selectedItemIds.put(position, value);
        else selectedItemIds.delete(position);
        notifyItemChanged(position);
    }

    /**
     * Selecting all marks every position from 0 to size minus 1; deselecting all just leaves a
     * fresh empty array.
     */
    public void allSelection(boolean value) {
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

    /**
     * Walks the selected positions and sends the "bgColor" payload to each, so only backgrounds
     * redraw.
     */
    public void selectedBgColorChanged() {
        if (listBg) {
            for (int i = (getSelectedIds().size() - 1); i >= 0; i--) {
                notifyItemChanged(getSelectedIds().keyAt(i), "bgColor");
            }
        }
    }

    /**
     * Same walk with the "tag" payload, done only when tags are shown.
     */
    public void selectedTagChanged() {
        if (listTags) {
            for (int i = (getSelectedIds().size() - 1); i >= 0; i--) {
                notifyItemChanged(getSelectedIds().keyAt(i), "tag");
            }
        }
    }

    /**
     * Keys in a SparseBooleanArray are sorted ascending, so walking from the last index removes
     * the highest positions first and each removal leaves the lower positions still to be removed
     * in place.
     */
    public void selectedItemRemoved() {
        for (int i = (getSelectedIds().size() - 1); i >= 0; i--) {
            final int key = getSelectedIds().keyAt(i);
            items.remove(key);
        }
        notifyDataSectionChanged();
    }

    /**
     * Turns selection mode on and redraws only the flip views of every row.
     */
    public void selectedItemChanged() {
        isSelection = true;
        notifyItemRangeChanged(0, getItemCount(), "selection");
    }

    /**
     * The "unSelection" payload reads neither isSelection nor the selected ids, so clearing them
     * right after posting it does not change what those rows show.
     */
    public void unSelectedItemChanged() {
        notifyItemRangeChanged(0, getItemCount(), "unSelection");
        defaultSelection();
    }

    /**
     * sortBy 1 selects the created date; every other value selects the edited date.
     */
    private String getDateString(Memo item) {
        return (sortBy == 1 ? item.getCreated() : item.getEdited());
    }

    /**
     * Mirrors getDateString so the color tells which date is shown.
     */
    private int getDateColor() {
        return (sortBy == 1 ? ContextCompat.getColor(context, R.color.deco_brown) : ContextCompat.getColor(context, R.color.deco_indigo));
    }

    /**
     * Parses a reminder in yyyy-MM-dd HH:mm form and compares it to now; an unparsable value
     * counts as still ahead.
     */
    private boolean isAfterReminder(String reminder) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        boolean result;
        try {
            final Date currentTime = new Date();
            Date reminderTime = sdf.parse(reminder);
            result = reminderTime.after(currentTime);
        } catch (Exception e) {
            // Catching Exception also covers a null reminder, which sdf.parse rejects with an
            // exception.
            result = true;
        }
        return result;
    }

    /**
     * Splits a millisecond count into hours, minutes and seconds, each passed through
     * Utils.doubleString and joined with colons.
     */
    private String formatMilliScecond(long milliseconds) {
        // Example: 3723000 ms gives 1 hour, then a remainder of 123000 ms gives 2 minutes, then
        // 3000 ms gives 3 seconds.
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) ((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        return Utils.doubleString(hours) + ":" + Utils.doubleString(minutes) + ":" + Utils.doubleString(seconds);
    }

    /**
     * Reads a media duration in milliseconds by preparing a throwaway MediaPlayer synchronously;
     * any failure returns 0.
     */
    private long getAudioDuration(String uri) {
        long duration;
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(context, Uri.parse(uri));
            mp.prepare();
            duration = mp.getDuration();
        } catch (Exception ex) {
            duration = 0;
        } finally {
            // The player is reset and released in finally, so its native resources are freed on
            // both success and failure.
            if (mp != null) {
                mp.reset();
                mp.release();
            }
        }
        return duration;
    }

    /**
     * Null or empty input gives an empty string; a tag longer than 23 characters keeps its first
     * 20 plus "...", so a 30-character tag comes out at 23 characters.
     */
    private String tagDealText(String tag) {
        String subString;
        if (!TextUtils.isEmpty(tag)) {
            if (tag.length() > 23) subString = tag.substring(0, 20) + "...";
            else subString = tag;
        } else subString = "";
        return subString;
    }

    /**
     * Counts whole days from the given date to today and picks a phrase: 0 uses time_11, 1 uses
     * time_10, -1 uses time_12, and larger gaps fill the count into time_08 or time_09.
     */
    private String getBetweenday(String edit_date) {
        Calendar today = Calendar.getInstance();
        Date diffEditDate = null;
        Date diffTodayDate = null;
        try {
            // Only the yyyy-MM-dd prefix is parsed, so any time part in the string is ignored.
            diffEditDate = diffYMD.parse(edit_date);
            diffTodayDate = diffYMD.parse(diffYMD.format(today.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 86400000 is the number of milliseconds in one day. The quotient is rounded to the nearest day.
        int diffDay = (int) Math.round((diffTodayDate.getTime() - diffEditDate.getTime()) / 86400000d);
        String betweenDay;
        // Positive values mean the date is in the past; a date two days ahead gives -2, which is
        // passed as 2 to time_09.
        if (diffDay > 1) {
            betweenDay = String.format(Locale.US, context.getString(R.string.time_08), diffDay);
        } else if (diffDay == 1) {
            betweenDay = context.getString(R.string.time_10);
        } else if (diffDay == 0) {
            betweenDay = context.getString(R.string.time_11);
        } else if (diffDay == -1) {
            betweenDay = context.getString(R.string.time_12);
        } else if (diffDay < -1) {
            betweenDay = String.format(Locale.US, context.getString(R.string.time_09), -diffDay);
        } else betweenDay = "";
        return betweenDay;
    }

    /**
     * Fills the views registered in NativeAdHolder from the ad and then attaches the ad; each
     * registered view must be a TextView for the casts to hold.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // The advertiser field is optional, so its view is hidden when the ad has none.
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // setNativeAd is called after the views are filled, and it binds the ad to the registered
        // asset views.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Clears and refills the adapter's list, so the caller's list object is never kept.
     */
    private void insertItems(ArrayList<Memo> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    //----------------------------------------------------------------------------------------------
    // SectionIndexer : implementations for a fast scroll and a pinned header view.
    //----------------------------------------------------------------------------------------------
    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 2 when the row after position starts a section, and 0 in every other case.
        if (isSectionHeaderView(position + 1)) {
            return 2;
        }
        return 0;
    }

    /**
     * In monthly mode no pinned header is returned; otherwise the shared header is returned and
     * the activity gets the current section name.
     */
    @Override
    public View getPinnedHeaderView(int position) {
        if (listMonthly) return null;
        else {
            // The header is taken from a spare list_item_memo inflation, so it matches the inline
            // headers, and its background is made transparent.
            if (headerView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.list_item_memo, null);
                headerView = (RelativeLayout) view.findViewById(R.id.list_header);
                headerView.setBackgroundResource(R.color.transparent);
            }
            // The section lookup is skipped for an empty list, where the sections array has no
            // entries; the context must be a TagNDiaryActivity for the cast to succeed.
            if (!items.isEmpty()) {
                String sectionName = getSections()[getSectionForPosition(position)].toString();
                ((TagNDiaryActivity) context).UpdateTimelineHeader(sectionName);
            }
            return headerView;
        }
    }

    /**
     * Groups items into month sections by scanning once and starting a new section whenever the
     * label changes from the previous row; it does nothing in monthly mode, leaving the arrays as
     * they were.
     */
    private void setupSections() {
        if (listMonthly) return;

        List<String> sects = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        // One entry per item, so getSectionForPosition can answer in constant time.
        sectionForPositions = new int[items.size()];
        String lastSection = null;
        for (int i = 0; i < items.size(); i++) {
            final Memo item = items.get(i);
            // Splitting the date on "-" gives the year in part 0 and the month in part 1, which
            // DateUtils.format turns into the section label.
            final String[] dateArray = getDateString(item).split("-");
            String section = DateUtils.format(dateArray[0], dateArray[1]);
            // Only adjacent rows are compared, so the list must already be date-sorted; if a month
            // appears again later, it becomes a second section.
            if ((lastSection == null) || !lastSection.equals(section)) {
                sects.add(section);
                positions.add(i);
            }
            // Example: months A, A, B give sections [A, B], first positions [0, 2] and per-row
            // sections [0, 0, 1].
            sectionForPositions[i] = sects.size() - 1;
            lastSection = section;
        }
        sections = new String[sects.size()];
        positionForSections = new Integer[positions.size()];
        sections = sects.toArray(sections);
        positionForSections = positions.toArray(positionForSections);
    }

    /**
     * Linear scan over section start positions; the Integer is unboxed for the == comparison
     * against position.
     */
    private boolean isSectionHeaderView(int position) {
        for (Integer header : positionForSections) {
            if (header == position) return true;
        }
        return false;
    }

    /**
     * Returns the labels from the last setupSections run, or null if sections were never built.
     */
    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * No bounds check, so an out-of-range index throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        return positionForSections[sectionIndex];
    }

    /**
     * Any failure, such as a position past the array or arrays that were never built, falls back
     * to section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        try {
            return sectionForPositions[position];
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Full card row holder; it fills only the attachment strip, relative-day text and reminder
     * fields.
     */
    private class MemoHolder extends MemoViewHolder {
        private MemoHolder(View itemView) {
            super(itemView);
            recycler = (RecyclerView) itemView.findViewById(R.id.list_photo_recycler);
            diffDay = (TextView) itemView.findViewById(R.id.list_diffDay);
            reminder = (ImageView) itemView.findViewById(R.id.list_reminder);
        }
    }

    /**
     * Compact row holder; it fills only the timeline, day number and single-thumbnail fields.
     */
    private class SimpleHolder extends MemoViewHolder {
        private SimpleHolder(View itemView) {
            super(itemView);
            timeline = (RoundTimelineView) itemView.findViewById(R.id.list_timeline);
            day = (TextView) itemView.findViewById(R.id.list_day);
            cardView = (CardView) itemView.findViewById(R.id.list_cardView);
            photo = (ImageView) itemView.findViewById(R.id.list_photo);
            video_icon = (ImageView) itemView.findViewById(R.id.list_video_icon);
            photo_count = (TextView) itemView.findViewById(R.id.list_photo_count);
            // The card is sized with the same 100 by 75 pair that sets thumbWidth and thumbHeight.
            Utils.setListCardViewSize(cardView, 100, 75);
        }
    }

    /**
     * Registers the headline, body, call-to-action and advertiser views with the NativeAdView so
     * populateNativeAdView can find and fill them.
     */
    public class NativeAdHolder extends RecyclerView.ViewHolder {
        private NativeAdView adView;

        private NativeAdHolder(View itemView) {
            super(itemView);
            adView = (NativeAdView) itemView.findViewById(R.id.ad_view);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }
    }

    /**
     * Fields shared by both row layouts; the ones found in only one layout are assigned by the
     * matching subclass and stay null in the other.
     */
    public class MemoViewHolder extends RecyclerView.ViewHolder {
        TextView note;
        TextView date;
        TextView diffDay;
        RecyclerView recycler;
        ImageView reminder;
        RelativeLayout parent;
        RelativeLayout headerView;
        TagContainerLayout tagContainer;
        TextView list_header_date;
        FlipView flipView;
        ImageView favorite;
        RoundTimelineView timeline;
        TextView day;
        CardView cardView;
        ImageView photo;
        ImageView video_icon;
        TextView photo_count;

        /**
         * Finds the views shared by both layouts and routes clicks and long clicks to the
         * activity, which must be the hosting TagNDiaryActivity.
         */
        private MemoViewHolder(View itemView) {
            super(itemView);
            headerView = (RelativeLayout) itemView.findViewById(R.id.list_header);
            list_header_date = (TextView) itemView.findViewById(R.id.list_header_date);
            parent = (RelativeLayout) itemView.findViewById(R.id.list_parent);
            tagContainer = (TagContainerLayout) itemView.findViewById(R.id.tag_container);
            flipView = (FlipView) itemView.findViewById(R.id.list_flipView);
            note = (TextView) itemView.findViewById(R.id.list_note);
            date = (TextView) itemView.findViewById(R.id.list_date);
            favorite = (ImageView) itemView.findViewById(R.id.list_favorite);
            // getAbsoluteAdapterPosition is read at click time and can be NO_POSITION (-1) while a
            // layout change is pending; it is passed on unchanged.
            itemView.setOnClickListener(view -> {
                ((TagNDiaryActivity) context).MemoListItemClick(getAbsoluteAdapterPosition());
            });
            itemView.setOnLongClickListener(view -> {
                ((TagNDiaryActivity) context).MemoListItemLongClick(getAbsoluteAdapterPosition());
                return true;
            });
        }
    }
}
