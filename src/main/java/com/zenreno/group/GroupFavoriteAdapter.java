/*
 * Adapter for the favorites list: it binds each memo row with a thumbnail, text, date and
 * background, groups rows into month sections and tracks which rows are selected. setupSections
 * builds three arrays from the current item order: the section labels, each section's first
 * position and each position's section. Binding, the pinned header and the SectionIndexer queries
 * all read these arrays, so they must be rebuilt whenever the items change order or length.
 * Selection is a SparseBooleanArray keyed by adapter position. Row taps are forwarded to
 * GroupFavoriteActivity, which must be the context passed in.
 */
package com.zenreno.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupFavoriteAdapter
		extends RecyclerView.Adapter<GroupFavoriteAdapter.GroupHolder>
		implements SectionIndexer, PinnedHeaderGroupView.PinnedHeaderInterface {

	/**
	 * Shared with the activity; selectedItemRemoved removes entries from it in place.
	 */
	private ArrayList<Memo> items;
	private Context context;
	private RequestManager glide;

	private TextView list_header_date;

	private int thumbWidth;
	private int thumbHeight;

	private boolean isSelection;
	/**
	 * Keys are positions, not memo ids. selectView deletes a key instead of storing false, so
	 * every stored entry is true.
	 */
	private SparseBooleanArray selectedItemIds = new SparseBooleanArray();

	private SimpleDateFormat df_diffYMD;

	public GroupFavoriteAdapter(Context context, RequestManager glide, ArrayList<Memo> items) {
		this.context = context;
		this.glide = glide;
		this.items = items;

		// Thumbnail size in pixels, matching the 108x81 dp card size set in GroupHolder.
		thumbWidth = Utils.dp2px(108);
		thumbHeight = Utils.dp2px(81);
		// Stable ids come from the memo ids returned by getItemId.
		setHasStableIds(true);

		df_diffYMD = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		// Sections must exist before the first bind, because binding reads them.
		setupSections();
	}

	@NonNull
	@Override
	public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_favorite_item, null);
		return new GroupHolder(v);
	}

	@Override
	public void onBindViewHolder(GroupHolder holder, int position) {
		Memo item = items.get(position);

		HtmlUtils.setListImageView(item.getHtml(), glide, holder.cardView,
				holder.photo, holder.video_icon, holder.photo_count,
				thumbWidth, thumbHeight);

		holder.note.setTextSize(2, Utils.resizeNote(0.5f));
		holder.note.setText(HtmlUtils.noteSpannableText(context, item));
		
		holder.date.setText(DateUtils.format2(item.getEdited(),".", true, false, true));

		// The background string holds a color resource name and a pattern drawable name separated
		// by U+2015. Both are looked up by name in this package.
		String[] bgColor = item.getBgColor().split("\u2015");
		String colorString = bgColor[0];
		String patternString = bgColor[1];

		int iColor = context.getResources().getIdentifier(colorString,
				"color", context.getPackageName());

		// A pattern is drawn only when the color differs from Utils.COLOR_00C and the pattern
		// differs from Utils.PATTERN_00C. Otherwise the plain color resource becomes the
		// background.
		if (!(colorString.equals(Utils.COLOR_00C) || patternString.equals(Utils.PATTERN_00C))) {
			int iPattern = context.getResources().getIdentifier(patternString,
					"drawable", context.getPackageName());
			Drawable d = ContextCompat.getDrawable(context, iPattern);
			if (d != null) {
				// mutate() gives this row its own drawable state, so the tint does not carry over
				// to other users of the same resource.
				d = d.mutate();
				d.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, iColor), PorterDuff.Mode.SRC_IN));
				holder.parent.setBackground(d);
			}
		} else {
			holder.parent.setBackgroundResource(iColor);
		}

		// Only the first row of each section shows the header, with the part of the section label
		// before its first hyphen.
		if (isSectionHeaderView(position)) {
			String yearMonthValue = getSections()[getSectionForPosition(position)].toString();
			String[] arr = yearMonthValue.split("-");
			holder.group_header_date.setText(arr[0]);
			holder.headerView.setVisibility(View.VISIBLE);
		} else {
			holder.headerView.setVisibility(View.GONE);
		}

		// A full bind restores the selected look from selectedItemIds.
		if (isSelection && getSelectedIds().get(position)) {
			holder.itemView.setSelected(true);
		} else {
			holder.itemView.setSelected(false);
		}
	}

	@Override
	public void onBindViewHolder(GroupHolder holder, int position, List<Object> payloads) {
		// A payload bind handles only "unSelection", clearing the selected look without rebinding
		// the row. Any other payload leaves the row unchanged.
		if (payloads.isEmpty()) {
			onBindViewHolder(holder, position);
		} else {
			for (Object obj : payloads) {
				if (obj instanceof String && TextUtils.equals((String) obj, "unSelection")) {
					holder.itemView.setSelected(false);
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

	public void swapData(ArrayList<Memo> arrayList) {
		setItems(arrayList);
		notifyDataSectionChanged();
	}

	@SuppressLint("NotifyDataSetChanged")
	public void notifyDataSectionChanged() {
		setupSections();    // 초기화 필수
		notifyDataSetChanged();
	}

	public void setItems(ArrayList<Memo> items) {
		this.items = items;
	}

	public List<Memo> getItems() {
		return items;
	}

	public void setSelection(boolean mSelect) {
		this.isSelection = mSelect;
	}

	public boolean isSelection() {
		return isSelection;
	}

	private void initSelection() {
		this.isSelection = false;
		this.selectedItemIds = new SparseBooleanArray();
	}

	/**
	 * selection or unSelection
	 */
	public void toggleSelection(int pos) {
		// Unselected positions read as false, so the first toggle selects the row.
		selectView(pos, !selectedItemIds.get(pos));
	}

	public void selectView(int pos, boolean value) {
		if (value) {
			selectedItemIds.put(pos, value);
		} else {
			selectedItemIds.delete(pos);
		}
		notifyItemChanged(pos);
	}

	@SuppressLint("NotifyDataSetChanged")
	public void allSelection(boolean isSelected) {
		// A fresh array drops earlier entries. Select-all stores every index from 0 to size-1, so
		// the selected count then equals the item count.
		selectedItemIds = new SparseBooleanArray();
		if (isSelected) {
			for (int i = 0; i < items.size(); i++) {
				selectedItemIds.put(i, isSelected);
			}
		}
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return selectedItemIds.size();
	}

	public SparseBooleanArray getSelectedIds() {
		return selectedItemIds;
	}

	public void selectedItemRemoved() {
		// SparseBooleanArray keys are ascending, so walking from the end removes the highest index
		// first and lower keys still point at the right items; for example, selected {1, 3}
		// removes 3 and then 1.
		for (int i = (getSelectedIds().size() - 1); i >= 0; i--) {
			int itemIndex = getSelectedIds().keyAt(i);
			items.remove(itemIndex);
			notifyItemRemoved(itemIndex);
		}
		// Removal shifts positions and may empty a month, so the sections are rebuilt and every
		// row is rebound.
		setupSections();
		notifyItemRangeChanged(0, getItemCount());
	}

	public void unSelectionItemChanged() {
		// The payload is queued before initSelection clears the state, and binding with it only
		// clears the selected look.
		notifyItemRangeChanged(0, getItemCount(), "unSelection");
		initSelection();
	}

	public String dateTimeFormat(String date, String time) {
		StringBuilder sb = new StringBuilder();
		// "0" stands for no date or no time and is shown as a placeholder string.
		sb.append(date.equals("0") ? context.getString(R.string.todo_014) : dateFormat(date));
		sb.append("  ");
		sb.append(time.equals("0") ? context.getString(R.string.todo_013) : time);
		return sb.toString();
	}

	private String dateFormat(String dateStr) {
		SimpleDateFormat sdf;
		// Japanese and Korean use a year.month.day pattern; every other language uses the US "MMM
		// dd, yyyy" pattern.
		switch (Utils.language) {
			case "ja":
			case "ko":
				sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
				break;
			default:
				sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
				break;
		}

		String resultDate = dateStr;
		try {
			// The input is parsed as yyyy-MM-dd; if parsing fails, the original string is returned
			// unchanged.
			resultDate = sdf.format(df_diffYMD.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return resultDate;
	}

	private String getReplaceHtml(String value) {
		if (TextUtils.isEmpty(value))
			return "";
		// The lazy match removes each <img ...> tag up to its first '>', ignoring case.
		Pattern tagPattern = Pattern.compile("<img .*?>", Pattern.CASE_INSENSITIVE);
		Matcher m = tagPattern.matcher(value);
		return m.replaceAll("");
	}


	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 2 when the next row starts a new section, and 0 otherwise.
		if (isSectionHeaderView(position + 1)) {
			return 2;
		}
		return 0;
	}

	private RelativeLayout headerView;

	@Override
	public View getPinnedHeaderView(int position) {
		// A single header view is inflated once and reused; only its date text is updated on each
		// call.
		if (headerView == null) {
			View v = LayoutInflater.from(context).inflate(R.layout.group_favorite_item, null);
			headerView = v.findViewById(R.id.group_header);
			list_header_date = v.findViewById(R.id.group_header_date);
		}

		// With no items the sections array is empty, and indexing it would throw.
		if (!items.isEmpty()) {
			String value = getSections()[getSectionForPosition(position)].toString();
			String[] arr = value.split("-");
			list_header_date.setText(arr[0]);
		}
		return headerView;
	}

	private String[] sections = null;
	private Integer[] positionForSections = null;
	private int[] sectionForPositions = null;      // item position

	private void setupSections() {

		// one section per month of the edit date, with its favorite count
		List<String> sectionArray = new ArrayList<>();
		List<Integer> posForSection = new ArrayList<>();
		sectionForPositions = new int[items.size()];

		int itemPosition = 0;
		String oldDate = null;
		// Sections are runs of consecutive items whose formatted year and month match the previous
		// item, so either list order works. For example, months A, A, B give sections [A-count,
		// B-count], positionForSections [0, 2] and sectionForPositions [0, 0, 1].
		for (Memo t : items) {

			String[] splitArr = t.getEdited().split("-");
			// Year and month are the first two hyphen-separated fields of the edit date.
			String newDate = DateUtils.format(splitArr[0], splitArr[1]);

			if (oldDate == null || !(oldDate.equals(newDate))) {
				String value = splitArr[0] + "-" + splitArr[1];
				// The count in the label comes from the database for that month, not from the rows
				// in this list.
				int count = Utils.db.getMonthFavoriteCount(value);
				sectionArray.add(newDate + "-" + count);
				posForSection.add(itemPosition);
			}

			sectionForPositions[itemPosition] = sectionArray.size() - 1;    // int
			oldDate = newDate;
			itemPosition += 1;
		}

		// Convert lists to arrays
		sections = new String[sectionArray.size()];
		positionForSections = new Integer[posForSection.size()];
		sections = sectionArray.toArray(sections);              // String
		positionForSections = posForSection.toArray(positionForSections);       // Integer
	}

	// 헤더뷰가 있으면  true
	private boolean isSectionHeaderView(final int position) {
		// Linear scan over the section start positions.
		for (int i : positionForSections) {
			if (i == position)
				return true;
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
	public int getSectionForPosition(int pos) {
		// Out-of-range positions fall back to section 0.
		try {
			return sectionForPositions[pos];
		} catch (Exception e) {
			return 0;
		}
	}

	public class GroupHolder extends RecyclerView.ViewHolder {

		RelativeLayout headerView;
		RelativeLayout parent;

		TextView group_header_date;
		CardView cardView;

		ImageView photo;
		ImageView video_icon;
		TextView photo_count;
		TextView note;
		TextView date;

		private GroupHolder(View v) {
			super(v);

			headerView = v.findViewById(R.id.group_header);
			group_header_date      = v.findViewById(R.id.group_header_date);
			parent     = v.findViewById(R.id.group_parent);
			cardView   = v.findViewById(R.id.group_cardView);

			photo      = v.findViewById(R.id.group_photo);
			video_icon = v.findViewById(R.id.group_video_icon);
			photo_count= v.findViewById(R.id.group_photo_count);
			note       = v.findViewById(R.id.group_note);
			date       = v.findViewById(R.id.group_date);

			Utils.setListCardViewSize(cardView, 108, 81);

			// Taps cast the context to GroupFavoriteActivity and pass the adapter's list along
			// with the row's current absolute position.
			itemView.setOnClickListener(view -> ((GroupFavoriteActivity) context).GroupFavoriteItemClick(items, getAbsoluteAdapterPosition()));

			itemView.setOnLongClickListener(view -> {
				((GroupFavoriteActivity) context).GroupFavoriteItemLongClick(getAbsoluteAdapterPosition());
				// Returning true consumes the long tap, so no normal tap follows.
				return true;
			});
		}
	}

} // END CLASS
