/*
 * Shows memos as a RecyclerView list of cards grouped into month sections, each with a pinned
 * header. setupSections walks the memo list once and builds three parallel arrays: section labels,
 * the first position of each section, and the section of each position. onBindViewHolder, the
 * pinned-header callbacks and the SectionIndexer methods all read those arrays. Selection is a
 * SparseBooleanArray keyed by adapter position; tag-only refreshes and selection clears are sent
 * as "tag" and "unSelection" payloads, so a row does not need a full rebind.
 */
package com.zenreno.group;

import android.annotation.SuppressLint;
import android.content.Context;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class GroupTagAdapter extends RecyclerView.Adapter<GroupTagAdapter.GroupHolder> implements SectionIndexer,
        PinnedHeaderGroupView.PinnedHeaderInterface {

    private Context context;
    private RequestManager glide;
    private ArrayList<Memo> items;

    /**
     * Thumbnail size in pixels, converted from the same 108×81 dp used to size each card in
     * GroupHolder.
     */
    private int thumbWidth, thumbHeight;
    private boolean isSelection;
    /**
     * Holds only the positions that are selected; selectView deletes a key instead of storing
     * false, so size() is the selected count.
     */
    private SparseBooleanArray selectedItemIds = new SparseBooleanArray();
    private SimpleDateFormat df_diffYMD;

    public GroupTagAdapter(Context context, RequestManager glide, ArrayList<Memo> items) {
        this.context = context;
        this.glide = glide;
        this.items = items;

        thumbWidth = Utils.dp2px(108);
        thumbHeight = Utils.dp2px(81);
        // RecyclerView requires this to be set before any observer is registered, so it stays in
        // the constructor; the ids come from Memo.getId() in getItemId.
        this.setHasStableIds(true);
        df_diffYMD = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Sections are built before the first bind, and this reads the context as a
        // GroupTagActivity, so the adapter must be created with that activity.
        setupSections();
    }

    private RelativeLayout headerView;
    private TextView list_header_date;

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 2 when the row after position starts a new section, and 0 otherwise.
        if (isSectionHeaderView(position + 1)) {
            return 2;
        }
        return 0;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        // One detached row layout is inflated on first use; only its header views are kept and
        // reused for every later call.
        if (headerView == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.group_tag_item, null);
            headerView = (RelativeLayout) view.findViewById(R.id.group_header);
            list_header_date = (TextView) view.findViewById(R.id.group_header_date);
        }

        if (!items.isEmpty()) {
            String title = getSections()[getSectionForPosition(position)].toString();
            // The stored title is the month label plus "-" and the month's count, so splitting on
            // "-" leaves only the label when the label itself has no hyphen.
            list_header_date.setText(title.split("-")[0]);  // header
        }
        return headerView;
    }

    public class GroupHolder extends RecyclerView.ViewHolder {

        RelativeLayout headerView;
        TextView group_header_date;

        CardView cardView;
        ImageView photo;
        ImageView video_icon;
        TextView photo_count;
        TextView note;
        TextView date;
        ImageView icon;

        private GroupHolder(View view) {
            super(view);
            headerView = (RelativeLayout) view.findViewById(R.id.group_header);
            group_header_date = (TextView) view.findViewById(R.id.group_header_date);
            cardView = (CardView) view.findViewById(R.id.group_cardView);
            photo = (ImageView) view.findViewById(R.id.group_photo);
            video_icon = (ImageView) view.findViewById(R.id.group_video_icon);
            photo_count = (TextView) view.findViewById(R.id.group_photo_count);
            note = (TextView) view.findViewById(R.id.group_note);
            date = (TextView) view.findViewById(R.id.group_date);
            icon = (ImageView) view.findViewById(R.id.group_icon);

            Utils.setListCardViewSize(cardView, 108, 81);

            // Clicks are forwarded to the hosting GroupTagActivity with the whole list and the
            // row's current position, so the cast fails under any other context.
            view.setOnClickListener(v -> {
                ((GroupTagActivity) context).GroupTagItemClick(items, getAbsoluteAdapterPosition());
            });
            view.setOnLongClickListener(v -> {
                ((GroupTagActivity) context).GroupTagItemLongClick(getAbsoluteAdapterPosition());
                // Returning true consumes the long press, so it does not also produce a click.
                return true;
            });
        }
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_tag_item, null);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        Memo memo = items.get(position);

        HtmlUtils.setListImageView(memo.getHtml(), glide, holder.cardView, holder.photo,
                holder.video_icon, holder.photo_count, thumbWidth, thumbHeight);

        //note html 화면 표시
        holder.note.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.resizeNote(0.5f));
        holder.note.setText(HtmlUtils.noteSpannableText(context, memo));

        String tag = memo.getTag();
        holder.date.setTextColor(ContextCompat.getColor(context, R.color.color_04));
        StringBuilder sB = new StringBuilder();
        // A null or empty tag leaves the text blank. Otherwise the piece before the first
        // separator is dropped and the rest are shortened and joined with ", ". For example, a tag
        // made of the separator, "work", the separator and "home" shows "work, home".
        if (!TextUtils.isEmpty(tag)) {
            List<String> tagArray = new ArrayList<>();
            String[] array = tag.split("\u2015");
            tagArray.addAll(Arrays.asList(array).subList(1, array.length));
            for (int i = 0; i < tagArray.size(); i++) {
                sB.append(tagDealText(tagArray.get(i)));
                if (i < tagArray.size() - 1) {
                    sB.append(", ");
                }
            }
        }
        // The tag summary is written into the date view.
        holder.date.setText(sB.toString());

        // Only the first row of each section shows the header, so the inline headers line up with
        // the pinned one.
        if (isSectionHeaderView(position)) {
            String title = getSections()[getSectionForPosition(position)].toString();
            holder.group_header_date.setText(title.split("-")[0]);  // header
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }

        // Selection only takes effect while selection mode is on, so stale keys do not highlight
        // rows outside that mode.
        if (isSelection && getSelectedIds().get(position)) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position, final List<Object> payloads) {
        // An empty payload list means a full rebind. Unknown payloads and non-String payloads are
        // ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if (payload instanceof String) {
                    // Rebuilds only the tag text in the same way as the full bind, leaving the
                    // image and note untouched.
                    if (TextUtils.equals((String) payload, "tag")) {
                        String tag = items.get(position).getTag();
                        StringBuilder sB = new StringBuilder();
                        if (!TextUtils.isEmpty(tag)) {
                            List<String> tagArray = new ArrayList<>();
                            String[] array = tag.split("\u2015");
                            tagArray.addAll(Arrays.asList(array).subList(1, array.length));
                            for (int i = 0; i < tagArray.size(); i++) {
                                sB.append(tagDealText(tagArray.get(i)));
                                if (i < tagArray.size() - 1) {
                                    sB.append(", ");
                                }
                            }
                        }
                        holder.date.setText(sB.toString());
                    } else if (TextUtils.equals((String) payload, "unSelection")) {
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
        // Each memo id must be unique because stable ids are on.
        return getItem(position).getId();
    }

    public void swapData(ArrayList<Memo> memos) {
        this.setItems(memos);
        notifyDataSectionChanged();
    }

    /**
     * The section arrays must be rebuilt before notifying, because binding reads them to decide
     * which rows show headers.
     */
    public void notifyDataSectionChanged() {
        setupSections();
        notifyDataSetChanged();
    }

    public void groupTagItemChanged() {
        // The "tag" payload makes every row redraw only its tag line.
        notifyItemRangeChanged(0, getItemCount(), "tag");
    }

    public void selectedSTagChanged() {
        // SparseBooleanArray keys are positions, so this refreshes only the selected rows with the
        // tag payload.
        for (int i = (getSelectedIds().size() - 1); i >= 0; i--) {
            notifyItemChanged(getSelectedIds().keyAt(i), "tag");
        }
    }

    public void setItems(ArrayList<Memo> data) {
        this.items = data;
    }

    public List<Memo> getItems() {
        return items;
    }

    /*
    MultiSelect functionality
   */
    public void setSelection(boolean selection) {
        isSelection = selection;
    }

    public boolean isSelection() {
        return isSelection;
    }

    // Method to set our initial state
    private void initSelection() {
        isSelection = false;
        selectedItemIds = new SparseBooleanArray();
    }

    // Selects or deselects the item at the given position
    public void toggleSelection(int position) {
        // An unselected position reads as false, so this selects it; a selected one is deselected.
        selectView(position, !selectedItemIds.get(position));
    }

    // Selects or deselects the view at the given position
    public void selectView(int position, boolean value) {
        if (value)
            selectedItemIds.put(position, value);
        else
            selectedItemIds.delete(position);
        // A plain notify makes the full bind re-evaluate the row's selected state.
        notifyItemChanged(position);
    }

    // Changes the selection state of items on all views in RecyclerView
    public void allSelection(boolean isSelected) {
        // A fresh array drops any earlier selection. Selecting all then stores every index from 0
        // to size-1.
        selectedItemIds = new SparseBooleanArray();
        if (isSelected) {
            int len = items.size();
            for (int i = 0; i < len; i++) {
                selectedItemIds.put(i, isSelected);
            }
        }
        notifyDataSetChanged();
    }

    // Returns number of selected items
    public int getSelectedCount() {
        return selectedItemIds.size();
    }

    // Returns a SparseBooleanArray — a list of integers having (true / false) value
    public SparseBooleanArray getSelectedIds() {
        return selectedItemIds;
    }

    // Removes the selected items from the list
    public void selectedItemRemoved() {
        // Keys iterate in ascending order, so walking from the last key removes the highest
        // position first and the lower positions still to be removed stay valid.
        for (int i = (getSelectedIds().size() - 1); i >= 0; i--) {
            int position = getSelectedIds().keyAt(i);
            items.remove(position);
            notifyItemRemoved(position);
        }
        // Removing rows changes section boundaries, so sections are rebuilt and all rows rebound
        // to move the headers.
        setupSections();
        notifyItemRangeChanged(0, getItemCount());
    }

    // Clears the selected state on all items and resets the selection
    public void unSelectionItemChanged() {
        // The payload is sent before the reset; after initSelection, getSelectedIds returns a new
        // empty array and selection mode is off.
        notifyItemRangeChanged(0, getItemCount(), "unSelection");
        initSelection();
    }

    /**
     * A date or time of "0" is replaced by a string resource. The two parts are joined with two
     * spaces, so a real date and time give the formatted date, two spaces, then the time
     * unchanged.
     */
    public String dateTimeFormat(String date, String time) {
        String dateString;
        if (date.equals("0")) {
            dateString = context.getString(R.string.todo_014);
        } else {
            dateString = dateFormat(date);
        }
        StringBuilder sB = new StringBuilder(dateString);
        sB.append("  ");
        if (time.equals("0")) {
            sB.append(context.getString(R.string.todo_013));
        } else {
            sB.append(time);
        }
        return sB.toString();
    }

    private String dateFormat(String date) {
        SimpleDateFormat df;
        String language = Utils.language;
        // Japanese and Korean use a dotted numeric pattern; every other language gets a month-name
        // pattern with US month names.
        if (language.equals("ja") || language.equals("ko")) {
            df = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
        } else {
            df = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        }
        try {
            // The input must match yyyy-MM-dd. If it does not parse, the stack trace is printed
            // and the original string is returned.
            return df.format(df_diffYMD.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private String getReplaceHtml(String html) {
        if (TextUtils.isEmpty(html)) return "";
        return Pattern.compile("<img .*?>", Pattern.CASE_INSENSITIVE).matcher(html).replaceAll("");
    }

    private boolean isAfterReminder(String reminder) {
        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            Date endDate = calendar.getTime();
            Date startDate = form.parse(reminder);
            return startDate.after(endDate);
        } catch (Exception e) {
            return true;
        }
    }

    private String tagDealText(String tagText) {

        if (!TextUtils.isEmpty(tagText)) {
            // Only tags longer than 23 characters are cut, to 20 characters plus "...", which is
            // exactly 23. A 30-character tag therefore becomes 23 characters, while tags of 21 to
            // 23 characters stay whole.
            if (tagText.length() > 23) {
                tagText = tagText.substring(0, 20) + "...";
            }
        } else {
            tagText = "";
        }
        return tagText;
    }

    private String getTagOperator() {
        String tagOperator;
        // The stored preference chooses OR matching; when it is absent the default is AND. The
        // operator is passed on to the monthly tag count query.
        boolean isOperator = Utils.pref.getBoolean("tagOperator", false);
        if (isOperator) {
            tagOperator = " OR ";
        } else {
            tagOperator = " AND ";
        }
        return tagOperator;
    }

    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;

    private void setupSections() {
        // With no items, the previous section arrays are kept as they are.
        if (getItemCount() == 0) return;

        String currentSection, tempSection = null;
        final List<String> sectionList = new ArrayList<>();
        final List<Integer> positionList = new ArrayList<>();
        sectionForPositions = new int[items.size()];
        int position = 0;
        String tagOperator = getTagOperator();

        for (Memo memo : items) {
            // getEdited() must hold at least two hyphen-separated fields; only the first two are
            // used for the section key and the count query.
            String[] edited = memo.getEdited().split("-");
            currentSection = DateUtils.format(edited[0], edited[1]);
            // Items are expected to arrive grouped by month, because a new section starts whenever
            // the key differs from the previous item's key. For three memos where the first two
            // share a month, sections gets 2 entries, positionForSections becomes {0, 2} and
            // sectionForPositions becomes {0, 0, 1}.
            if (tempSection == null || !tempSection.equals(currentSection)) {
                tempSection = currentSection;

                // An empty tag list in the activity counts all tagged memos of the month;
                // otherwise only memos matching the listed tags with the chosen operator are
                // counted.
                ArrayList tagsList = ((GroupTagActivity) context).getTags();
                long count;
                if (tagsList.isEmpty()) {
                    count = Utils.db.getMonthAllTagCount(edited[0] + "-" + edited[1]);
                } else {
                    count = Utils.db.getMonthTagCount(tagsList, edited[0] + "-" + edited[1], tagOperator);
                }
                sectionList.add(currentSection + "-" + String.valueOf(count));
                positionList.add(position);
            }
            // Each position records the index of the section it falls in, which is the most
            // recently added one.
            sectionForPositions[position++] = sectionList.size() - 1;
        }
        this.sections = new String[sectionList.size()];
        this.positionForSections = new Integer[positionList.size()];
        this.sections = sectionList.toArray(this.sections);
        this.positionForSections = positionList.toArray(this.positionForSections);
    }

    private boolean isSectionHeaderView(int position) {
        // Before sections are first built this returns false. The check is a linear scan of
        // section start positions.
        if (positionForSections != null) {
            for (Integer positionHeader : positionForSections) {
                if (positionHeader == position) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return positionForSections[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        try {
            // An out-of-range position or unbuilt arrays fall back to section 0 instead of
            // throwing.
            return sectionForPositions[position];
        } catch (Exception e) {
            return 0;
        }
    }
}
