/*
 * Turns memos into RecyclerView rows of YouTube thumbnails grouped under month sections.
 * setInfosData keeps each memo whose HTML yields at least one YouTube entry as a YoutubeInfo
 * holding its date, entries and memo; setupSections then derives the section arrays from the
 * current row order, so swapData and reverseData rebuild sections before notifying. Each row shows
 * a day label, a timeline indicator and a nested two-column YoutubeVideoAdapter whose clicks go
 * back to YoutubeListActivity. The same section arrays feed the SectionIndexer methods and the
 * single pinned header view for PinnedHeaderListView.
 */
package com.zenreno.youtube;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zenreno.lib.timeline.RoundTimelineView;
import com.zenreno.list.PinnedHeaderListView;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.HtmlUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YoutubeListAdapter extends RecyclerView.Adapter<YoutubeListAdapter.YoutubeListHolder> implements SectionIndexer, PinnedHeaderListView.PinnedHeaderInterface {

    //Header
    private RelativeLayout header;
    private TextView header_date;

    private AppCompatActivity activity;
    private boolean isMonthly;
    /**
     * size is the thumbnail width in pixels and size * 9 / 16 its height; the dimen_* values are
     * indicator size and margin pairs for rows that start a day and rows that continue it.
     */
    private int size, dimen_7, dimen_12, dimen_16, dimen_21;

    private RequestManager glide;
    private ArrayList<YoutubeInfo> infos = new ArrayList<>();

    public YoutubeListAdapter(Activity activity, RequestManager glide, ArrayList<Memo> data, boolean isMonthly) {
        this.activity = (AppCompatActivity) activity;
        this.glide = glide;
        this.isMonthly = isMonthly;

        // Ids come from getItemId, the memo id, so each memo must appear at most once;
        // setInfosData adds each memo at most once per load.
        setHasStableIds(true);

        dimen_7 = activity.getResources().getDimensionPixelSize(R.dimen.dimen_7s);
        dimen_12 = activity.getResources().getDimensionPixelSize(R.dimen.dimen_12s);
        dimen_16 = activity.getResources().getDimensionPixelSize(R.dimen.dimen_16);
        dimen_21 = activity.getResources().getDimensionPixelSize(R.dimen.dimen_21);

        setInfosData(data);
        // Two thumbnails share the width left after 62dp and 16dp are removed; e.g. widthPixels
        // 1080 with those converting to 186 and 48 px gives (1080 - 234) / 2 = 423, and a height
        // of 423 * 9 / 16 = 237.
        int screenWidth = (int) ((activity.getResources().getDisplayMetrics().widthPixels - Utils.dp2px(62) - Utils.dp2px(16)) / 2f);
        size = screenWidth;
        // Sections must exist before the first bind, which reads positionForSections.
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
    public YoutubeListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.media_list_item, null);
        return new YoutubeListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull YoutubeListHolder h, int position) {
        YoutubeInfo info = infos.get(position);

        // A new two-column grid and inner adapter are attached on every bind, so a recycled row
        // always shows this row's entries.
        h.recycler.setLayoutManager(new GridLayoutManager(activity, 2));
        YoutubeVideoAdapter photoAdapter = new YoutubeVideoAdapter(info);
        h.recycler.setAdapter(photoAdapter);

        boolean isDateText = true;
        if (position > 0) {
            YoutubeInfo prev = infos.get(position - 1);
            // The day label appears only on the first of consecutive rows with the same date;
            // following rows get the smaller indicator.
            isDateText = !info.date.equals(prev.date);
        }
        if (isDateText) {
            h.day.setVisibility(View.VISIBLE);
            //day
            String[] dates = info.date.split("-");
            // The third part of info.date split on '-' is the day, so the date needs at least
            // three parts.
            h.day.setText(dates[2]);
            //timeline setIndicatorMargin
            h.timeline.setIndicatorSizeMargin(dimen_12, dimen_16);
        } else {
            h.day.setVisibility(View.GONE);
            h.day.setText("");
            //timeline setIndicatorMargin
            h.timeline.setIndicatorSizeMargin(dimen_7, dimen_21);
        }
        h.timeline.setIndicatorInternalColor(Utils.getDayColor(activity, info.date, true));

        //setHeaderText
        if (!isMonthly && isSectionHeaderView(position)) {
            String date = getSections()[getSectionForPosition(position)].toString();
            h.header_date.setText(date);
            h.header.setVisibility(View.VISIBLE);
        } else h.header.setVisibility(View.GONE);
    }

    public void swapData(ArrayList<Memo> data, boolean isMonthly) {
        this.isMonthly = isMonthly;
        // A fresh list is needed because setInfosData only appends.
        infos = new ArrayList<>();

        setInfosData(data);
        notifyDataSectionChanged();
    }

    public void reverseData() {
        // Reversal moves month groups and their start rows, so sections are rebuilt.
        Collections.reverse(infos);
        notifyDataSectionChanged();
    }

    private void notifyDataSectionChanged() {
        setupSections();
        notifyDataSetChanged();
    }

    private void setInfosData(ArrayList<Memo> data) {
        for (Memo doc : data) {
            ArrayList<String> videos = HtmlUtils.getYoutubeMimeTypeFromHtml(doc.getHtml());
            if (!videos.isEmpty()) {
                YoutubeInfo infos = new YoutubeInfo();
                // Keeps the part of the edited timestamp before the first whitespace, the date
                // that later splits on '-' read.
                infos.date = doc.getEdited().split("\\s+")[0];
                infos.videos = videos;
                infos.memo = doc;
                this.infos.add(infos);
            }
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // 2 when the row below starts a new section, 0 otherwise; the meaning of these values
        // belongs to PinnedHeaderListView.
        return isSectionHeaderView(position + 1) ? 2 : 0;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        // One header view is inflated lazily and reused; only its date text changes per call.
        if (header == null) {
            View headerView = LayoutInflater.from(activity).inflate(R.layout.media_list_item, null);
            header = headerView.findViewById(R.id.list_header);
            header_date = headerView.findViewById(R.id.list_header_date);
        }

        //setHeaderText
        if (!infos.isEmpty()) {
            String date = getSections()[getSectionForPosition(position)].toString();
            header_date.setText(date);
        }

        return header;
    }

    // ********************************************* Section *********************************************

    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;

    /**
     * Walks infos in their current order and starts a section whenever the year-month label
     * differs from the previous row's; e.g. months A, A, B, A give sections [A, B, A],
     * positionForSections [0, 2, 3] and sectionForPositions [0, 0, 1, 2], so a month split by the
     * order appears as separate sections.
     */
    private void setupSections() {
        List<String> stringSections = new ArrayList<>();
        List<Integer> integerSections = new ArrayList<>();
        int count = 0;
        sectionForPositions = new int[infos.size()];
        String prev = null;

        for (YoutubeInfo info : infos) {
            String[] dates = info.date.split("-");
            String current = DateUtils.format(dates[0], dates[1]);

            if (prev == null || !prev.equals(current)) {
                stringSections.add(current);
                integerSections.add(count);
            }
            // Each row gets the index of the section it falls in, which is always the last one
            // added.
            sectionForPositions[count] = stringSections.size() - 1;
            prev = current;
            count++;
        }

        sections = new String[stringSections.size()];
        positionForSections = new Integer[integerSections.size()];
        sections = stringSections.toArray(sections);
        positionForSections = integerSections.toArray(positionForSections);
    }

    private boolean isSectionHeaderView(int position) {
        // Linear scan over section start rows; pos is unboxed for the comparison.
        for (Integer pos : positionForSections) {
            if (pos == position) return true;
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
        try {
            // Positions outside the array map to section 0 instead of throwing.
            return sectionForPositions[position];
        } catch (Exception e) {
            return 0;
        }
    }

    // ********************************************* ViewHolder *********************************************
    class YoutubeListHolder extends RecyclerView.ViewHolder {
        RelativeLayout header;
        TextView day, header_date;
        RoundTimelineView timeline;
        RecyclerView recycler;

        YoutubeListHolder(@NonNull View view) {
            super(view);

            header = view.findViewById(R.id.list_header);
            header_date = view.findViewById(R.id.list_header_date);
            timeline = view.findViewById(R.id.list_timeline);
            day = view.findViewById(R.id.list_day);
            recycler = view.findViewById(R.id.list_recycler);
        }
    }

    private class YoutubeVideoAdapter extends RecyclerView.Adapter<YoutubeVideoAdapter.ImageViewHolder> {
        private ArrayList<String> videos;
        private String date;
        private Memo memo;

        YoutubeVideoAdapter(YoutubeInfo data) {
            this.videos = data.videos;
            this.date = data.date;
            this.memo = data.memo;
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.youtube_list_image, null);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            // The first five characters of each entry are dropped to get the URL passed to
            // getYoutubeVideoId.
            String url = videos.get(position).substring(5);
            String youtubeId = YoutubeUtils.getYoutubeVideoId(url);
            // Clears what a recycled holder showed before the new image loads.
            Utils.emptyGreyView(holder.image);

            if (!TextUtils.isEmpty(youtubeId)) {
                String path = PathUtils.DIRECTORY_YOUTUBE + youtubeId + ".jpg";
                // A thumbnail saved under DIRECTORY_YOUTUBE is preferred; the network is used only
                // when the connection rule allows it, otherwise the placeholder shows, and with no
                // id only the grey view remains.
                if (PathUtils.fileExists(path)) {
                    Utils.setImageGlide(glide, holder.image, path, R.drawable.ic_empty_video, size, size * 9 / 16);
                } else if (YoutubeUtils.isYoutubeConnectionStatus(activity)) {
                    Utils.listYouTubeGlide(glide, holder.image, youtubeId, R.drawable.ic_empty_video);
                } else Utils.emptyImageView(holder.image, R.drawable.ic_empty_video);
            }

            // The position is kept on the holder so the click reports the index bound last; videos
            // is passed whole so the full-screen viewer can page through this memo's entries.
            holder.position = position;
            holder.image.setOnClickListener(view -> {
                String date2 = DateUtils.format2(date);
                ((YoutubeListActivity) activity).youtubeListItemClick(holder.position, date2, videos, memo);
            });
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            int position;

            private ImageViewHolder(@NonNull View view) {
                super(view);
                image = view.findViewById(R.id.list_video);
                // Sets each thumbnail to the precomputed width at a 16:9 ratio.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size * 9 / 16);
                image.setLayoutParams(params);
            }
        }
    }

    /**
     * One row: a memo, the date part of its edit time and its non-empty list of YouTube entries.
     */
    private class YoutubeInfo {
        public String date;
        public ArrayList<String> videos;
        public Memo memo;
    }
}
