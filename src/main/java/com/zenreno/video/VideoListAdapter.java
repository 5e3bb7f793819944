/*
 * Shows memos that contain videos as rows, one row per memo, and each row holds a two-column grid
 * of video thumbnails. setInfosData keeps only memos whose HTML yields video entries.
 * setupSections then builds section labels and two lookup arrays from the row dates. These arrays
 * drive the in-row header, the pinned header and the SectionIndexer methods, so every change to
 * infos goes through notifyDataSectionChanged to rebuild them before rows rebind. Each thumbnail
 * comes from a local image, or else a frame of the local video, or else a Drive download, and
 * durations are read in background tasks and cached per row adapter.
 */
package com.zenreno.video;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.lib.jzvd.JZUtils;
import com.zenreno.lib.mediapicker.utils.MediaUtils;
import com.zenreno.lib.timeline.RoundTimelineView;
import com.zenreno.list.PinnedHeaderListView;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sync.GoogleDriveUtils;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.HtmlUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter implements SectionIndexer, PinnedHeaderListView.PinnedHeaderInterface {

    /**
     * One row's data: the video entries found in the memo's HTML, the date part of its edit
     * timestamp, and the memo itself.
     */
    public class VideoInfo {
        public ArrayList<String> videos;
        public String date;
        public Memo memo;
    }

    private Context context;
    private RequestManager glide;
    private ArrayList<VideoInfo> infos = new ArrayList<>();
    /**
     * Timeline indicator sizes and margins: 12/16 for the first row of a day, 7/21 for later rows
     * of the same day.
     */
    private int dimen_7, dimen_12, dimen_16, dimen_21;

    private RelativeLayout header;
    private TextView header_date;
    /**
     * Pixel side of one grid cell, set in the constructor: screen width minus 62dp and 16dp,
     * halved for two columns; e.g. a 1080 px screen where both offsets total 200 px gives (1080 -
     * 200) / 2 = 440.
     */
    private int size;

    private boolean isMonthly;
    /**
     * Section labels in row order; positionForSections holds the first row index of each section,
     * and sectionForPositions holds the section index of each row.
     */
    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;

    public VideoListAdapter(Context context, RequestManager glide, ArrayList<Memo> memos, boolean isMonthly) {
        this.context = context;
        this.glide = glide;
        this.isMonthly = isMonthly;
        // Row ids come from memo ids in getItemId.
        setHasStableIds(true);

        dimen_7 = context.getResources().getDimensionPixelSize(R.dimen.dimen_7s);
        dimen_12 = context.getResources().getDimensionPixelSize(R.dimen.dimen_12s);
        dimen_16 = context.getResources().getDimensionPixelSize(R.dimen.dimen_16);
        dimen_21 = context.getResources().getDimensionPixelSize(R.dimen.dimen_21);

        // infos must be filled before setupSections, since the section arrays are derived from it.
        setInfosData(memos);

        size = (int) (((float) context.getResources().getDisplayMetrics().widthPixels - Utils.dp2px(62.0F) - Utils.dp2px(16.0F)) / 2.0F);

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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_list_item, null);
        return new VideoListHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VideoListHolder h = (VideoListHolder) holder;
        VideoInfo item = infos.get(position);

        // A fresh layout manager and nested adapter are made on every bind, so a row's duration
        // cache lasts only until that row is bound again.
        h.recycler.setLayoutManager(new GridLayoutManager(context, 2));
        h.recycler.setAdapter(new VideoAdapter(item));

        // The day number is shown only on the first row of a date: position 0, or a row whose date
        // differs from the previous row's date, so two memos edited on the same day show it only
        // once.
        boolean setDay = position == 0;
        if (position > 0) {
            VideoInfo prevItem = infos.get(position - 1);
            setDay = !item.date.equals(prevItem.date);
        }

        if (setDay) {
            h.day.setVisibility(View.VISIBLE);
            // item.date needs at least three dash-separated parts; the third part is shown as the
            // day.
            String[] date = item.date.split("-");
            h.day.setText(date[2]);
            h.timeline.setIndicatorSizeMargin(dimen_12, dimen_16);
        } else {
            h.day.setVisibility(View.GONE);
            // The text is cleared because holders are reused and could still show another row's
            // day.
            h.day.setText("");
            h.timeline.setIndicatorSizeMargin(dimen_7, dimen_21);
        }

        h.timeline.setIndicatorInternalColor(Utils.getDayColor(context, item.date, true));

        // The inline header appears only in non-monthly mode, on the first row of each section.
        if (!isMonthly && isSectionHeaderView(position)) {
            String header = getSections()[getSectionForPosition(position)].toString();
            h.header_date.setText(header);
            h.header.setVisibility(View.VISIBLE);
        } else {
            h.header.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the rows from scratch rather than appending to the old list.
     */
    public void swapData(ArrayList<Memo> memos, boolean isMonthly) {
        this.isMonthly = isMonthly;
        infos = new ArrayList<>();
        setInfosData(memos);
        notifyDataSectionChanged();
    }

    /**
     * Reversing moves the first row of each section, so the section arrays are rebuilt too.
     */
    public void reverseData() {
        Collections.reverse(infos);
        notifyDataSectionChanged();
    }

    /**
     * The section arrays are rebuilt before notifyDataSetChanged so that rebinding rows read the
     * new arrays.
     */
    private void notifyDataSectionChanged() {
        setupSections();
        notifyDataSetChanged();
    }

    private void setInfosData(ArrayList<Memo> memos) {
        for (Memo memo : memos) {
            ArrayList<String> videos = HtmlUtils.getVideoMimeTypeFromHtml(memo.getHtml());
            if (!videos.isEmpty()) {
                VideoInfo info = new VideoInfo();
                // The row date is the text before the first whitespace of the edited timestamp.
                info.date = memo.getEdited().split("\\s+")[0];
                info.videos = videos;
                info.memo = memo;
                infos.add(info);
            }
        }
    }

    class VideoListHolder extends RecyclerView.ViewHolder {

        RelativeLayout header;
        TextView header_date;
        RoundTimelineView timeline;
        TextView day;
        RecyclerView recycler;

        VideoListHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.list_header);
            header_date = itemView.findViewById(R.id.list_header_date);
            timeline = itemView.findViewById(R.id.list_timeline);
            day = itemView.findViewById(R.id.list_day);
            recycler = itemView.findViewById(R.id.list_recycler);
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 2 when the row after position starts a section, otherwise 0; at the last row,
        // position + 1 is in no section list, so the result is 0.
        if (isSectionHeaderView(position+1)) {
            return 2;
        }

        return 0;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        // The pinned header is inflated once and reused; only its header part is returned, not the
        // whole row.
        if (header == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.media_list_item, null);
            header = view.findViewById(R.id.list_header);
            header_date = view.findViewById(R.id.list_header_date);
        }

        // With no rows, sections is empty and getSectionForPosition falls back to 0, so indexing
        // sections[0] would fail without this check.
        if (!infos.isEmpty()) {
            String h = getSections()[getSectionForPosition(position)].toString();
            header_date.setText(h);
        }

        return header;
    }

    /**
     * Walks infos once and opens a new section whenever a row's label differs from the previous
     * row's; e.g. labels A, A, B give sections [A, B], positionForSections [0, 2] and
     * sectionForPositions [0, 0, 1].
     */
    private void setupSections() {
        // Create temp lists of section items
        List<String> sectionList = new ArrayList<>();
        List<Integer> sectionPositionList = new ArrayList<>();

        sectionForPositions = new int[infos.size()];

        int i = 0;
        String prev = null;
        for (VideoInfo item : infos) {
            String[] date = item.date.split("-");

            String section = DateUtils.format(date[0], date[1]);
            if (prev == null || !prev.equals(section)) {
                // Section has changed
                // Add new section and it's position
                sectionList.add(section);
                sectionPositionList.add(i);
            }

            // The current row belongs to the most recently added section.
            sectionForPositions[i] = sectionList.size() - 1;
            i++;
            prev = section;
        }

        // Convert temp lists to arrays
        sections = new String[sectionList.size()];
        positionForSections = new Integer[sectionPositionList.size()];
        sections = sectionList.toArray(sections);
        positionForSections = sectionPositionList.toArray(positionForSections);
    }

    /**
     * Linear scan over the section start positions.
     */
    private boolean isSectionHeaderView(int position){
        for (int pos : positionForSections) {
            if (pos == position) {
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
        return positionForSections[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // A position outside the rows, such as -1 or one past the end, is caught and mapped to
        // section 0.
        try {
            return sectionForPositions[position];
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Grid adapter for one row: binds thumbnails and duration labels and routes clicks to the
     * hosting activity.
     */
    private class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ImageViewHolder> {

        private ArrayList<String> videos;
        private String date;
        private Memo memo;
        /**
         * Formatted duration strings keyed by grid position, filled by DurationTask.
         */
        private SparseArray videoTimeArray;

        VideoAdapter(VideoInfo data) {
            this.videos = data.videos;
            this.date = data.date;
            this.memo = data.memo;
            videoTimeArray = new SparseArray();
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_image, null);
            return new ImageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            // The first 5 characters of an entry are dropped to get the video file name, and the
            // thumbnail name swaps ".mp4" for ".jpg".
            String mimeFileName = videos.get(position).substring(5);
            String imageFileName = mimeFileName.replace(".mp4", ".jpg");

            String imgPath = PathUtils.DIRECTORY_IMAGE + imageFileName;
            // The cell is emptied first so a reused holder does not keep showing the previous
            // thumbnail while loading.
            Utils.emptyGreyView(holder.image);
            if (PathUtils.fileExists(imgPath)) {
                Utils.setImageGlide(glide, holder.image, imgPath, R.drawable.ic_empty_video);
            } else {
                String videoPath = PathUtils.DIRECTORY_VIDEO + mimeFileName;
                if (PathUtils.fileExists(videoPath)) {
                    // Glide's frame option takes microseconds, so 15000000 takes the frame at 15
                    // seconds.
                    glide.asBitmap()
                            .load(videoPath)
                            .apply((new RequestOptions().frame(15000000).centerCrop()).error(R.drawable.ic_empty_video))
                            .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                            .into(holder.image);
                } else {
                    // The thumbnail is downloaded by name; on success it is loaded from imgPath,
                    // and on failure a placeholder is set, but only while Utils.isValidActivity
                    // accepts con.
                    new GoogleDriveUtils.GDriveDownload(context, imageFileName) {
                        @Override
                        protected void onPostExecute(Boolean result) {
                            if (Utils.isValidActivity(con)) {
                                if (result) {
                                    Utils.setImageGlide(glide, holder.image, imgPath, R.drawable.ic_empty_video);
                                } else {
                                    Utils.emptyImageView(holder.image, R.drawable.ic_empty_video);
                                }
                            }
                        }
                    }.execute();
                }
            }

            // Records the bound position so later results and clicks can be matched to what the
            // holder shows now.
            holder.position = position;

            // A cached duration is shown at once; otherwise a background task reads it.
            if ((String) videoTimeArray.get(position) != null) {
                holder.time.setText((String) videoTimeArray.get(position));
            } else {
                new DurationTask(holder, position, videos.get(position)).execute();
            }


            // Reads holder.position when the click happens, and context must be a
            // VideoListActivity for the cast to succeed.
            holder.image.setOnClickListener(v -> {
                String d = DateUtils.format2(date);
                ((VideoListActivity) context).videoListItemClick(holder.position, d, videos, memo);
            });
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {

            int position;
            ImageView image;
            TextView time;

            private ImageViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.list_video);
                time = itemView.findViewById(R.id.list_video_time);

                // Cells use a 16:9 box with integer division; e.g. size 440 gives a height of 440
                // * 9 / 16 = 247.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size * 9 / 16);
                image.setLayoutParams(lp);
            }
        }

        private class DurationTask extends AsyncTaskExecutorService<Object, Void, String> {

            ImageViewHolder holder;
            int position;
            String path;

            private DurationTask(ImageViewHolder holder, int position, String video) {
                this.holder = holder;
                this.position = position;
                // Uses the same 5-character strip as onBindViewHolder to form the local video
                // path.
                this.path = PathUtils.DIRECTORY_VIDEO + video.substring(5);
            }

            @Override
            protected String doInBackground(Object objects) {
                // A missing file leaves the duration at 0, which is still formatted and cached.
                long total_time = 0;
                if (new File(path).exists()) {
                    total_time = MediaUtils.getDuration(context, path);
                }
                return JZUtils.stringForTime((int) total_time);
            }

            @Override
            protected void onPostExecute(String time) {
                // If the holder has been rebound to another position, the result is dropped so it
                // does not overwrite the newer cell.
                if (time != null && holder.position == position) {
                    holder.time.setText(time);
                    videoTimeArray.put(position, time);
                }
            }
        }
    }
}
