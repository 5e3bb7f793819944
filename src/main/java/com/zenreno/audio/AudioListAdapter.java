/*
 * Turns memos into timeline rows, one for each memo whose HTML holds at least one audio path, and
 * each row holds a nested list with one playback view per recording. Rows are grouped by day for
 * the timeline dot and day number. When not monthly, they are also grouped by year-month sections
 * that feed SectionIndexer and the pinned header. Each playback view that gets bound is kept in
 * audioViews so the activity can pause or remove all of them. On every data change they are
 * released and forgotten before sections are rebuilt and rows rebound. After construction,
 * swapData and reverseData are the only ways the rows change.
 */
package com.zenreno.audio;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.lib.audiorecorder.AudioPlayback;
import com.zenreno.lib.timeline.RoundTimelineView;
import com.zenreno.list.PinnedHeaderListView;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.HtmlUtils;
import com.zenreno.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AudioListAdapter extends RecyclerView.Adapter implements SectionIndexer, PinnedHeaderListView.PinnedHeaderInterface {
    private Activity c;
    private RelativeLayout header;
    private TextView header_date;
    /**
     * One entry per memo with at least one audio path; indexes here are the outer list positions.
     */
    private ArrayList<AudioInfo> infos = new ArrayList<>();
    /**
     * Filled as playback views are bound and emptied on each data change; being a set, a view
     * rebound after recycling is held once.
     */
    public Set<AudioPlayback> audioViews = new HashSet<>();
    /**
     * The next three fields are built only when not monthly. sections holds the section names in
     * order, positionForSections holds the first row of each section, and sectionForPositions
     * holds the section index of each row.
     */
    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;
    private int dimen_7, dimen_12, dimen_16, dimen_21;
    private int size;
    private boolean isMonthly;

    public AudioListAdapter(Activity c, ArrayList<Memo> memoArray, boolean isMonthly) {
        this.c = c;
        this.isMonthly = isMonthly;

        Resources resources = c.getResources();
        dimen_7 = resources.getDimensionPixelSize(R.dimen.dimen_7s);
        dimen_12 = resources.getDimensionPixelSize(R.dimen.dimen_12s);
        dimen_16 = resources.getDimensionPixelSize(R.dimen.dimen_16);
        dimen_21 = resources.getDimensionPixelSize(R.dimen.dimen_21);

        // Item ids come from the memo id in getItemId.
        setHasStableIds(true);
        setInfosData(memoArray);
        size = (int) (resources.getDisplayMetrics().widthPixels - Utils.dp2px(62) - Utils.dp2px(16) - Utils.dp2px(2));
        // Sections are derived from infos, so they must be set up after setInfosData.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item, null);
        return new AudioListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AudioListHolder holder = (AudioListHolder) viewHolder;
        AudioInfo info = infos.get(position);

        // Each bind builds a fresh layout manager and inner adapter for this memo's recordings, so
        // a recycled row never shows the previous memo's files.
        LinearLayoutManager layoutManager = new LinearLayoutManager(c);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        holder.recycler.setLayoutManager(layoutManager);
        AudioAdapter adapter = new AudioAdapter(info);
        holder.recycler.setAdapter(adapter);

        // A row starts a new day when it is first or its date differs from the row above. With two
        // memos from the same day, only the first shows the day number and the larger dot.
        boolean isDay = position == 0;
        if (position > 0) {
            AudioInfo preInfo = infos.get(position - 1);
            isDay = !info.date.equals(preInfo.date);
        }
        if (isDay) {
            holder.day.setVisibility(View.VISIBLE);
            String[] nums = info.date.split("-");
            // The third hyphen-separated part of the date is shown as the day, so dates are
            // expected in year-month-day form.
            holder.day.setText(nums[2]);
            holder.timeline.setIndicatorSizeMargin(dimen_12, dimen_16);
        } else {
            holder.day.setVisibility(View.GONE);
            holder.day.setText("");
            holder.timeline.setIndicatorSizeMargin(dimen_7, dimen_21);
        }
        holder.timeline.setIndicatorInternalColor(Utils.getDayColor(c, info.date, true));

        // In-list headers appear only on the first row of each section, and never in monthly mode,
        // where sections are not built.
        if (isMonthly || !isSectionHeaderView(position)) {
            holder.header.setVisibility(View.GONE);
        } else {
            String title = getSections()[getSectionForPosition(position)].toString();
            holder.header_date.setText(title);
            holder.header.setVisibility(View.VISIBLE);
        }
    }

    class AudioListHolder extends RecyclerView.ViewHolder {
        RelativeLayout header;
        TextView header_date;
        RoundTimelineView timeline;
        TextView day;
        RecyclerView recycler;

        AudioListHolder(View v) {
            super(v);
            header = v.findViewById(R.id.list_header);
            header_date = v.findViewById(R.id.list_header_date);
            timeline = v.findViewById(R.id.list_timeline);
            day = v.findViewById(R.id.list_day);
            recycler = v.findViewById(R.id.list_audio);
        }
    }

    private class AudioInfo {
        private ArrayList<String> audios;
        private String date, bgColor;
        private Memo memo;
    }

    private void setInfosData(ArrayList<Memo> arr) {
        for (Memo memo : arr) {
            ArrayList<String> filePaths = HtmlUtils.getAudioPathFromHtml(memo.getHtml());
            if (!filePaths.isEmpty()) {
                AudioInfo info = new AudioInfo();
                // Keeps the part of the edited timestamp before the first whitespace, so rows
                // group by day regardless of time.
                info.date = memo.getEdited().split("\\s+")[0];
                info.bgColor = memo.getBgColor();
                info.audios = filePaths;
                info.memo = memo;
                infos.add(info);
            }
        }
    }

    public void swapData(ArrayList<Memo> arr, boolean isMonthly) {
        this.isMonthly = isMonthly;
        // A new list replaces the old one before refilling, so rows from the previous load are not
        // kept.
        infos = new ArrayList<>();
        setInfosData(arr);
        notifyDataSectionChanged();
    }

    public void reverseData() {
        Collections.reverse(infos);
        notifyDataSectionChanged();
    }

    private void notifyDataSectionChanged() {
        // Players are released and the set emptied first, because notifyDataSetChanged rebinds
        // rows and adds fresh playback views.
        releaseAllAudio();
        audioViews.clear();
        setupSections();
        notifyDataSetChanged();
    }

    private class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {
        private ArrayList<String> audios;
        private String bgColor;
        private Memo memo;

        AudioAdapter(AudioInfo info) {
            this.audios = info.audios;
            this.bgColor = info.bgColor;
            this.memo = info.memo;
        }

        @Override
        public int getItemCount() {
            return audios.size();
        }

        @Override
        public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item_playback, null);
            return new AudioViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AudioViewHolder viewHolder, int position) {
            // Every recording of one memo gets that memo's color-and-pattern background.
            AudioListAdapter.this.setBgColorPattern(bgColor, viewHolder.bg);

            String path = audios.get(position);
            // Only the part after the last separator is passed, so dir/name gives name.
            String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
            viewHolder.playback.initAudioPlayback(c, fileName, 1);
            // The cast requires the context to be an AudioListActivity.
            viewHolder.playback.setOnClickListener(v -> ((AudioListActivity) c).audioListItemClick(memo));
            audioViews.add(viewHolder.playback);
        }

        class AudioViewHolder extends RecyclerView.ViewHolder {
            AudioPlayback playback;
            ImageView bg;

            private AudioViewHolder(View v) {
                super(v);
                playback = v.findViewById(R.id.audioPlayback);
                bg = v.findViewById(R.id.audio_bg);
            }
        }
    }

    public void pauseAllAudio() {
        for (AudioPlayback playback : audioViews) {
            if (playback != null) playback.pauseAudio();
        }
    }

    public void releaseAllAudio() {
        for (AudioPlayback playback : audioViews) {
            if (playback != null) playback.releaseAudio();
        }
    }

    public void removeAllAudio() {
        for (AudioPlayback playback : audioViews) {
            if (playback != null) playback.removeAudio();
        }
    }

    private void setBgColorPattern(String colorPattern, ImageView imageView) {
        // The string holds a color name and a pattern name joined by the separator, and both are
        // looked up as resource names in this package.
        String[] array = colorPattern.split("\u2015");
        String colorString = array[0], patternString = array[1];
        int colorID = c.getResources().getIdentifier(colorString, "color", c.getPackageName());

        // When either part equals Utils.COLOR_00C or Utils.PATTERN_00C, the color resource alone
        // is used; otherwise the pattern drawable is tinted with that color.
        if (colorString.equals(Utils.COLOR_00C) || patternString.equals(Utils.PATTERN_00C)) {
            imageView.setBackgroundResource(colorID);
        } else {
            int patternID = c.getResources().getIdentifier(patternString, "drawable", c.getPackageName());
            Drawable pattern = ContextCompat.getDrawable(c, patternID);
            if (pattern != null) {
                // mutate gives this drawable its own state, so the tint does not carry over to
                // other uses of the same pattern resource.
                pattern.mutate().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(c, colorID),
                        PorterDuff.Mode.SRC_IN));
                imageView.setBackground(pattern);
            }
        }
    }

    /*****************Methods for and about Sectioning*****************/
    @Override
    public int getPinnedHeaderState(int position) {
        // Looks one row ahead: the state is 2 when the next row starts a section, otherwise 0.
        return isSectionHeaderView(position + 1) ? 2 : 0;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        // No pinned header is shown in monthly mode.
        if (isMonthly) return null;
        // The header view is inflated once and reused; only its text changes per position.
        if (header == null) {
            View view = LayoutInflater.from(c).inflate(R.layout.media_list_item, null);
            header = view.findViewById(R.id.list_header);
            header_date = view.findViewById(R.id.list_header_date);
        }
        // With no rows there is no section to name, so the previous text stays.
        if (!infos.isEmpty()) {
            String title = getSections()[getSectionForPosition(position)].toString();
            header_date.setText(title);
        }
        return header;
    }

    private void setupSections() {
        // Monthly mode skips this, leaving whatever arrays were built before.
        if (isMonthly) return;

        ArrayList<String> sectionList = new ArrayList<>();
        ArrayList<Integer> sectionPositionList = new ArrayList<>();
        sectionForPositions = new int[infos.size()];
        String currentSection = null;
        int index = 0;
        for (AudioInfo info : infos) {
            String[] nums = info.date.split("-");
            String sectionName = DateUtils.format(nums[0], nums[1]);

            // A new section starts whenever the formatted year-month differs from the previous
            // row's. Rows in months A, A, B give sections [A, B], positionForSections [0, 2] and
            // sectionForPositions [0, 0, 1].
            if (currentSection == null || !currentSection.equals(sectionName)) {
                sectionList.add(sectionName);
                sectionPositionList.add(index);
            }
            sectionForPositions[index] = sectionList.size() - 1;
            currentSection = sectionName;
            index++;
        }
        sections = new String[sectionList.size()];
        positionForSections = new Integer[sectionPositionList.size()];
        sections = sectionList.toArray(sections);
        positionForSections = sectionPositionList.toArray(positionForSections);
    }

    private boolean isSectionHeaderView(int position) {
        // Linear scan over the section start positions.
        for (Integer position2 : positionForSections) {
            if (position2 == position) {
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
        return positionForSections[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // A position out of range, or arrays not yet built, falls back to section 0.
        try {
            return sectionForPositions[position];
        } catch (Exception ignore) {
            return 0;
        }
    }
}
