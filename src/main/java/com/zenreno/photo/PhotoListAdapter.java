/*
 * Builds a list of memos that contain photos, one row per memo, each row holding a nested
 * four-column grid of that memo's images. Memos whose HTML yields no photo are dropped, and each
 * kept memo becomes an ImageInfo with its edit date. setupSections then groups consecutive entries
 * by year and month. Those groups drive the inline month header, the pinned header given to
 * PinnedHeaderListView and the SectionIndexer lookups. Any change to infos must therefore be
 * followed by setupSections before the list is notified.
 */
package com.zenreno.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zenreno.lib.timeline.RoundTimelineView;
import com.zenreno.list.PinnedHeaderListView;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sync.GoogleDriveUtils;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.HtmlUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter implements SectionIndexer, PinnedHeaderListView.PinnedHeaderInterface {

	private Context context;
	private RequestManager glide;
	private ArrayList<ImageInfo> infos = new ArrayList<>();
	private boolean isMonthly;
	/**
	 * dimen_12/dimen_16 and dimen_7/dimen_21 are the timeline indicator size and margin for
	 * first-of-day and later rows; size is the side of every thumbnail.
	 */
	private int dimen_7, dimen_12, dimen_16, dimen_21, size;

	/**
	 * Rebuilt by setupSections: one month label per run of entries, the first position of each
	 * run, and the run index of each position.
	 */
	private String[] sections = null;
	private Integer[] positionForSections = null;
	private int[] sectionForPositions = null;

	/**
	 * A single header view shared by every getPinnedHeaderView call.
	 */
	private RelativeLayout header;
	private TextView header_date;

	public PhotoListAdapter(Context context, RequestManager glide, ArrayList<Memo> memoArray, boolean isMonthly) {
		this.context = context;
		this.glide = glide;
		this.isMonthly = isMonthly;

		dimen_7 = context.getResources().getDimensionPixelSize(R.dimen.dimen_7s);
		dimen_12 = context.getResources().getDimensionPixelSize(R.dimen.dimen_12s);
		dimen_16 = context.getResources().getDimensionPixelSize(R.dimen.dimen_16);
		dimen_21 = context.getResources().getDimensionPixelSize(R.dimen.dimen_21);

		// Item ids are memo ids, so rows keep their identity across notifyDataSetChanged.
		setHasStableIds(true);

		setInfosData(memoArray);

		// Screen width less Utils.dp2px(62) and Utils.dp2px(16), split over four columns, less
		// Utils.dp2px(2). If those calls give 186, 48 and 6 on a 1080 width, cellWidth is 846 and
		// size is (int)(211.5 - 6) = 205.
		int width = context.getResources().getDisplayMetrics().widthPixels;
		float cellWidth = width - Utils.dp2px(62) - Utils.dp2px(16);
		size = (int) (cellWidth / 4F - Utils.dp2px(2));

		// Must follow setInfosData, since sections are derived from the filled list.
		setupSections();
	}

	@Override
	public int getItemCount() {
		return infos.size();
	}

	@Override
	public long getItemId(int position) {
		return infos.get(position).memo.getId();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_list_item, null);
		return new PhotoListHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		PhotoListHolder h = (PhotoListHolder) holder;
		ImageInfo info = infos.get(position);

		h.recycler.setLayoutManager(new GridLayoutManager(context, 4));
		h.recycler.setAdapter(new ImageAdapter(info));

		// The first row of a day shows the day part of the date and the larger indicator. Later
		// rows with the same date hide it and use the smaller one.
		boolean initDay = position == 0;
		if(position > 0) initDay = !info.date.equals(infos.get(position - 1).date);

		if(initDay) {
			h.day.setVisibility(View.VISIBLE);
			String[] dateList = info.date.split("-");
			h.day.setText(dateList[2]);
			h.timeline.setIndicatorSizeMargin(dimen_12, dimen_16);
		} else {
			h.day.setVisibility(View.GONE);
			h.day.setText("");
			h.timeline.setIndicatorSizeMargin(dimen_7, dimen_21);
		}

		h.timeline.setIndicatorInternalColor(Utils.getDayColor(context, info.date, true));

		// Inline month headers appear only outside monthly mode and only on the first row of each
		// section.
		if(!isMonthly && isSectionHeaderView(position)) {
			String title = getSections()[getSectionForPosition(position)].toString();
			h.header_date.setText(title);
			h.header.setVisibility(View.VISIBLE);
		} else h.header.setVisibility(View.GONE);
	}

	class PhotoListHolder extends RecyclerView.ViewHolder {
		RelativeLayout header;
		TextView header_date, day;
		RoundTimelineView timeline;
		RecyclerView recycler;

		PhotoListHolder(View itemView) {
			super(itemView);
			header = itemView.findViewById(R.id.list_header);
			header_date = itemView.findViewById(R.id.list_header_date);
			timeline = itemView.findViewById(R.id.list_timeline);
			day = itemView.findViewById(R.id.list_day);
			recycler = itemView.findViewById(R.id.list_recycler);
		}
	}

	/**
	 * Appends without clearing, so callers supply an empty infos. The date is the first
	 * whitespace-separated token of the edited string; later code splits it on '-' into year,
	 * month and day.
	 */
	private void setInfosData(ArrayList<Memo> memoArray) {
		for(Memo m: memoArray) {
			ArrayList<String> photos = HtmlUtils.getPhotoMimeTypeFromHtml(m.getHtml());
			if(!photos.isEmpty()) {
				ImageInfo info = new ImageInfo();
				info.date = m.getEdited().split("\\s+")[0];
				info.images = photos;
				info.memo = m;
				infos.add(info);
			}
		}
	}

	public void swapData(ArrayList<Memo> memoArray, boolean isMonthly) {
		this.isMonthly = isMonthly;
		// A new list is needed because setInfosData only appends.
		infos = new ArrayList<>();
		setInfosData(memoArray);
		notifyDataSectionChanged();
	}

	/**
	 * Reversing moves where each month run starts, so sections are rebuilt too.
	 */
	public void reverseData() {
		Collections.reverse(infos);
		notifyDataSectionChanged();
	}

	private void notifyDataSectionChanged() {
		setupSections();
		notifyDataSetChanged();
	}

	public class ImageInfo {
		public String date;
		public ArrayList<String> images;
		public Memo memo;
	}

	private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
		private ArrayList<String> images;
		private Memo memo;

		ImageAdapter(ImageInfo info) {
			this.images = info.images;
			this.memo = info.memo;
		}

		@Override
		public int getItemCount() {
			return images.size();
		}

		class ImageViewHolder extends RecyclerView.ViewHolder {
			ImageView iv;

			private ImageViewHolder(View itemView) {
				super(itemView);
				iv = itemView.findViewById(R.id.list_photo);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
				iv.setLayoutParams(params);
			}
		}

		@NonNull
		@Override
		public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_list_image, null);
			return new ImageViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(@NonNull ImageViewHolder image_holder, final int position) {
			// Drops the first five characters of the entry to get the file name used both locally
			// and for the Drive download.
			String filename = images.get(position).substring(5);
			final String path = PathUtils.DIRECTORY_IMAGE + filename;

			// Set empty ImageView
			Utils.emptyGreyView(image_holder.iv);

			// If the file exists
			if(PathUtils.fileExists(path)) {
				Utils.setImageGlide(glide, image_holder.iv, path, R.drawable.rectangle_grey);
			}
			// Otherwise, Download from Google Drive
			else {
				// The download is asynchronous. The image is set only on success and when
				// Utils.isValidActivity accepts the task's context.
				new GoogleDriveUtils.GDriveDownload(context, filename) {
					@Override
					protected void onPostExecute(Boolean result) {
						if(result && Utils.isValidActivity(con))
							Utils.setImageGlide(glide, image_holder.iv, path, R.drawable.rectangle_grey);
					}
				}.execute();
			}

			// Set Click Listener
			image_holder.iv.setOnClickListener(view -> ((PhotoListActivity) context).photoListItemClick(position, images, memo));
		}
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 2 when the next row opens a section, else 0. For the last row the next position
		// matches no section start.
		return (isSectionHeaderView(position + 1)) ? 2 : 0;
	}

	@Override
	public View getPinnedHeaderView(int position) {
		// Inflates an item once and keeps only its header views; later calls just retitle them.
		if(header == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.media_list_item, null);
			header = view.findViewById(R.id.list_header);
			header_date = view.findViewById(R.id.list_header_date);
		}

		// With no entries sections is empty, so the title is left as it was.
		if(!infos.isEmpty()) {
			String title = getSections()[getSectionForPosition(position)].toString();
			header_date.setText(title);
		}
		return header;
	}

	/**
	 * A new section starts whenever the year-month differs from the previous entry's, so a month
	 * that reappears later gets its own section. Months A, A, B, B, B, A give sections A, B, A,
	 * starts 0, 2, 5 and per-position sections 0, 0, 1, 1, 1, 2.
	 */
	private void setupSections() {
		List<String> sectionList = new ArrayList<>();
		List<Integer> indexList = new ArrayList<>();
		sectionForPositions = new int[infos.size()];

		int position = 0;
		String ym = null;
		for(ImageInfo info: infos) {
			String y = info.date.split("-")[0];
			String m = info.date.split("-")[1];
			String ymm = DateUtils.format(y, m);

			if(ym == null || !ym.equals(ymm)) {
				sectionList.add(ymm);
				indexList.add(position);
			}
			sectionForPositions[position] = sectionList.size() - 1;
			position++;
			ym = ymm;
		}

		sections = new String[sectionList.size()];
		positionForSections = new Integer[indexList.size()];
		sections = sectionList.toArray(sections);
		positionForSections = indexList.toArray(positionForSections);
	}

	private boolean isSectionHeaderView(int position) {
		for(int i: positionForSections)
			if(i == position)
				return true;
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
		// Any position outside the array, such as one past the end, falls back to section 0.
		int result;
		try {
			result = sectionForPositions[position];
		} catch(Exception e) {
			result = 0;
		}
		return result;
	}

}
