/*
 * Turns a list of memos into timeline rows of drawings for a RecyclerView, keeping only memos
 * whose HTML yields at least one drawing entry. Each row holds a nested two-column grid adapter
 * for that memo's images. It also has a day label and indicator that change when the date differs
 * from the row above, and an optional month header. setupSections groups consecutive rows by year
 * and month into parallel arrays that drive both the in-row headers and the pinned header. Every
 * change to the row list must be followed by setupSections before the list is notified, so that
 * the arrays match the rows.
 */
package com.zenreno.sketch;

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

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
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

public class DrawingListAdapter extends RecyclerView.Adapter implements SectionIndexer, PinnedHeaderListView.PinnedHeaderInterface {
    private Context c;// context
    private RequestManager glide;
    private ArrayList<DrawingInfo> infos = new ArrayList<>();
    /**
     * When true, in-row month headers are hidden; the pinned header does not read this flag.
     */
    private boolean isMonthly;
    /**
     * Pinned header views, inflated on the first request and reused for every later call.
     */
    private RelativeLayout header;
    private TextView header_date;
    /**
     * Two indicator size and margin pairs: dimen_12 with dimen_16 for rows that show the day
     * number, dimen_7 with dimen_21 for rows that continue the same date.
     */
    private int dimen_7, dimen_12, dimen_16, dimen_21;
    /**
     * Width in pixels of one grid column, set in the constructor and used to size every image
     * cell.
     */
    private int size;

    public DrawingListAdapter(Context ctx, RequestManager glide, ArrayList<Memo> data, boolean isMonthly) {
        this.c = ctx;
        this.glide = glide;
        this.isMonthly = isMonthly;
        dimen_7 = c.getResources().getDimensionPixelSize(R.dimen.dimen_7s);
        dimen_12 = c.getResources().getDimensionPixelSize(R.dimen.dimen_12s);
        dimen_16 = c.getResources().getDimensionPixelSize(R.dimen.dimen_16);
        dimen_21 = c.getResources().getDimensionPixelSize(R.dimen.dimen_21);
        // Stable ids must be requested before the adapter is attached to a RecyclerView; the ids
        // are memo ids, so those should be unique among rows.
        setHasStableIds(true);
        // Rows must exist before setupSections runs, since it reads them to build the section
        // arrays.
        setInfosData(data);
        // Screen width minus 62 dp and 16 dp of margins, halved for two columns; with a 1080-pixel
        // width and a dp2px that triples, (1080 - 186 - 48) / 2 = 423.
        size = (int) ((c.getResources().getDisplayMetrics().widthPixels - Utils.dp2px(46 + 16) - Utils.dp2px(16)) / 2f);
        setupSections();
    }

    /**
     * One row: the memo, the date part of its edit time, and the drawing entries taken from its
     * HTML.
     */
    public class DrawingInfo {
        public Memo memo;
        public String date;
        public ArrayList<String> images;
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
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawing_list_item, null);
        return new DrawingListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        DrawingListHolder holder = (DrawingListHolder) viewHolder;
        // image adapter
        final DrawingInfo info = infos.get(position);
        // Each bind builds a fresh grid and image adapter from this row's DrawingInfo, so a
        // recycled holder never keeps the previous row's images.
        holder.recycler.setLayoutManager(new GridLayoutManager(c, 2));
        holder.recycler.setAdapter(new DrawingAdapter(info));
        // timeline
        boolean isDayViewVisible = false;
        // The day label shows on the first row and whenever the date differs from the row above;
        // rows sharing a date get a smaller indicator with a larger margin instead.
        if (position == 0) {
            isDayViewVisible = true;
        } else if (position > 0) {
            final DrawingInfo prev = infos.get(position - 1);
            isDayViewVisible = !info.date.equals(prev.date);
        }
        if (isDayViewVisible) {
            holder.day.setVisibility(View.VISIBLE);
            // The date is split on dashes and the third piece is shown as the day, so every date
            // must have at least three dash-separated pieces.
            String[] s = info.date.split("-");
            holder.day.setText(s[2]);
            holder.timeline.setIndicatorSizeMargin(dimen_12, dimen_16);
        } else {
            holder.day.setVisibility(View.GONE);
            holder.day.setText("");
            holder.timeline.setIndicatorSizeMargin(dimen_7, dimen_21);
        }
        // indicator color
        holder.timeline.setIndicatorInternalColor(Utils.getDayColor(c, info.date, true));
        // list header
        if (!isMonthly && isSectionHeaderView(position)) {
            String header = getSections()[getSectionForPosition(position)].toString();
            holder.header_date.setText(header);
            holder.header.setVisibility(View.VISIBLE);
        } else {
            holder.header.setVisibility(View.GONE);
        }
    }

    class DrawingListHolder extends RecyclerView.ViewHolder {
        RelativeLayout header;
        TextView header_date;
        RoundTimelineView timeline;
        TextView day;
        RecyclerView recycler;

        DrawingListHolder(View v) {
            super(v);
            header = v.findViewById(R.id.list_header);
            header_date = v.findViewById(R.id.list_header_date);
            timeline = v.findViewById(R.id.list_timeline);
            day = v.findViewById(R.id.list_day);
            recycler = v.findViewById(R.id.list_drawing);
        }
    }

    /**
     * Appends to infos without clearing it, so callers supply a fresh list first; memos with no
     * drawing entries produce no row. The date is the first whitespace-separated token of the edit
     * time.
     */
    private void setInfosData(ArrayList<Memo> data) {
        for (Memo memo : data) {
            ArrayList<String> mimeTypes = HtmlUtils.getDrawingMimeTypeFromHtml(memo.getHtml());
            if (!mimeTypes.isEmpty()) {
                DrawingInfo info = new DrawingInfo();
                info.date = memo.getEdited().split("\\s+")[0];
                info.images = mimeTypes;
                info.memo = memo;
                infos.add(info);
            }
        }
    }

    public void swapData(ArrayList<Memo> data, boolean isMonthly) {
        this.isMonthly = isMonthly;
        // A new list replaces the old one because setInfosData only appends.
        infos = new ArrayList<>();
        setInfosData(data);
        notifyDataSectionChanged();
    }

    public void reverseData() {
        // Reversing changes which rows start a month, so the sections are rebuilt.
        Collections.reverse(infos);
        notifyDataSectionChanged();
    }

    /**
     * Sections are rebuilt before notifying so the binds that follow read arrays matching the new
     * rows.
     */
    private void notifyDataSectionChanged() {
        setupSections();
        notifyDataSetChanged();
    }

    /*
     * PinnedHeaderInterface
     * */
    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 2 when the row after position begins a new section and 0 otherwise;
        // PinnedHeaderListView decides what these codes mean. For the last row, position + 1
        // matches no section start, so it returns 0.
        if (isSectionHeaderView(position + 1)) {
            return 2;
        }
        return 0;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        // The header is inflated from media_list_item on the first call and kept; later calls only
        // update its text.
        if (header == null) {
            View view = LayoutInflater.from(c).inflate(R.layout.media_list_item, null);
            header = view.findViewById(R.id.list_header);
            header_date = view.findViewById(R.id.list_header_date);
        }
        // With no rows getSections() is an empty array and indexing it would throw, so the text is
        // left as it was.
        if (!infos.isEmpty()) {
            String s = getSections()[getSectionForPosition(position)].toString();
            header_date.setText(s);
        }
        return header;
    }

    /**
     * Parallel section data rebuilt by setupSections: the titles in order, the first row index of
     * each section, and for each row its section index.
     */
    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;

    /**
     * Walks the rows in order and opens a new section whenever the year-month title differs from
     * the previous row's. For rows in months A, A, B, A this gives titles [A, B, A], starts [0, 2,
     * 3] and row sections [0, 0, 1, 2], so a month that returns after another becomes a separate
     * section. No rows give empty arrays.
     */
    private void setupSections() {
        List<String> list = new ArrayList<>();
        List<Integer> sectionsPositions = new ArrayList<>();
        sectionForPositions = new int[infos.size()];
        String section = null;
        int index = 0;
        for (DrawingInfo memo : infos) {
            String[] s = memo.date.split("-");
            // DateUtils.format builds the section title from the first two dash pieces of the
            // date.
            String ym = DateUtils.format(s[0], s[1]);
            if (section == null || !section.equals(ym)) {
                list.add(ym);
                sectionsPositions.add(index);
            }
            // The row's section is the index of the last title added, so it is set after any new
            // title has been appended.
            sectionForPositions[index] = list.size() - 1;
            index++;
            section = ym;
        }
        sections = new String[list.size()];
        positionForSections = new Integer[sectionsPositions.size()];
        sections = list.toArray(sections);
        positionForSections = sectionsPositions.toArray(positionForSections);
    }

    /**
     * Linear scan of the section start indexes; a position past the end matches nothing and
     * returns false.
     */
    private boolean isSectionHeaderView(int position) {
        for (Integer i : positionForSections) {
            if (i == position) {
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
    public int getPositionForSection(int sectionIndex) {
        // No bounds check is made, so an index outside the section range throws.
        return positionForSections[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions outside the array fall back to section 0 instead of throwing.
        try {
            return sectionForPositions[position];
        } catch (Exception e) {
            return 0;
        }
    }

    /*
     * images adapter
     * */
    private class DrawingAdapter extends RecyclerView.Adapter<DrawingAdapter.ImageViewHolder> {
        /**
         * Per-row image adapter holding that row's drawing entries, date and memo; it uses size,
         * glide and c from the outer adapter.
         */
        private ArrayList<String> images;
        private Memo memo;
        private String date;

        DrawingAdapter(DrawingInfo info) {
            this.images = info.images;
            this.date = info.date;
            this.memo = info.memo;
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawing_list_image, null);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, final int position) {
            String mimeType = images.get(position);
            // Drops the first five characters of the entry to get the file name looked up in the
            // image directory; an entry shorter than five characters throws here.
            final String simpleName = mimeType.substring(5);
            final String imagePath = PathUtils.DIRECTORY_IMAGE + simpleName;
            // The cell is blanked first so a recycled holder does not keep showing another image
            // while this one loads or downloads.
            Utils.emptyImageView(holder.image, R.drawable.rectangle_white);
            if (PathUtils.fileExists(imagePath)) {
                Utils.setImageGlide(glide, holder.image, imagePath, R.drawable.rectangle_white);
            } else {
                // A missing file is fetched from Google Drive by name; the image is loaded only
                // when the download reports success and Utils.isValidActivity accepts its context.
                new GoogleDriveUtils.GDriveDownload(c, simpleName){
                    @Override
                    protected void onPostExecute(Boolean success) {
                        if (success && Utils.isValidActivity(con))
                            Utils.setImageGlide(glide, holder.image, imagePath, R.drawable.rectangle_white);
                    }
                }.execute();
            }

            // save position
            holder.position = position;

            // open the clicked drawing
            holder.image.setOnClickListener(view -> {
                // The click reads holder.position at click time and passes the formatted date,
                // this row's entries and the memo to the activity; c must be a DrawingListActivity
                // or the cast throws.
                String d = DateUtils.format2(date);
                ((DrawingListActivity) c).drawingListItemClick(holder.position, d, images, memo);
            });
        }

        private void setDrawingGlide(ImageView imageView, String uri) {
            glide.load(uri)
                    .apply(new RequestOptions().centerCrop().error(R.drawable.rectangle_grey))
                    .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView image, frame;
            int position;

            private ImageViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.drawing_image);
                frame = view.findViewById(R.id.drawing_frame);
                // Each frame is size wide and 9/16 of that tall, with the image inset 4 dp in both
                // directions; for size 423 the frame is 423 by 237, since 3807 / 16 rounds down.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size - Utils.dp2px(4), size * 9 / 16 - Utils.dp2px(4));
                image.setLayoutParams(lp);
                lp = new FrameLayout.LayoutParams(size, size * 9 / 16);
                frame.setLayoutParams(lp);
            }
        }
    }

}
