/*
 * Builds one row for each memo whose HTML yields at least one file name, and each row holds a
 * nested vertical list of that memo's files. A timeline dot shows a day label only on the first
 * row of each date. Outside monthly mode, rows are grouped into month sections: setupSections maps
 * rows to sections, and that map drives both the inline header on each section's first row and the
 * pinned header served through PinnedHeaderListView.PinnedHeaderInterface. swapData and
 * reverseData replace or reorder the rows and recompute sections before notifying. File clicks
 * cast the activity to FileListActivity, so the adapter must be created with one.
 */
package com.zenreno.file;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.lib.filepicker.util.FileSizeUtil;
import com.zenreno.lib.timeline.RoundTimelineView;
import com.zenreno.list.PinnedHeaderListView;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sync.DownloadGDrive;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.HtmlUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter implements SectionIndexer, PinnedHeaderListView.PinnedHeaderInterface {
    private Activity activity;
    private boolean isMonthly;
    /**
     * The dimen pairs are indicator size and margin: dimen_12 and dimen_16 for a row that shows
     * its day, dimen_7 and dimen_21 otherwise.
     */
    private int dimen_7, dimen_12, dimen_16, dimen_21, size;

    private ArrayList<FileInfo> infos = new ArrayList<>();

    //header
    private RelativeLayout header;
    private TextView header_date;
    /**
     * sections lists the month titles in row order, positionForSections holds the first row index
     * of each title, and sectionForPositions holds the section index of each row. They are rebuilt
     * only outside monthly mode.
     */
    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;

    public FileListAdapter(Activity activity, ArrayList<Memo> memoArray, boolean isMonthly) {
        this.activity = activity;
        this.isMonthly = isMonthly;
        dimen_7 = activity.getResources().getDimensionPixelSize(R.dimen.dimen_7s);
        dimen_12 = activity.getResources().getDimensionPixelSize(R.dimen.dimen_12s);
        dimen_16 = activity.getResources().getDimensionPixelSize(R.dimen.dimen_16);
        dimen_21 = activity.getResources().getDimensionPixelSize(R.dimen.dimen_21);
        // Item ids are memo ids, and each memo yields at most one row.
        setHasStableIds(true);
        // infos must be filled before setupSections reads it.
        setInfosData(memoArray);
        size = (int)((float)activity.getResources().getDisplayMetrics().widthPixels - Utils.dp2px(62) - Utils.dp2px(16) - Utils.dp2px(2));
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
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_item, null);
        return new FileListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileListHolder h = (FileListHolder) holder;
        FileInfo info = infos.get(position);

        //fileList
        LinearLayoutManager lm = new LinearLayoutManager(activity);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        h.recycler.setLayoutManager(lm);
        h.recycler.setAdapter(new FileAdapter(info));

        //timeline
        boolean showDay = position == 0;
        if (position > 0) {
            FileInfo pastInfo = infos.get(position - 1);
            showDay = !info.date.equals(pastInfo.date);
        }

        if (showDay) {
            h.day.setVisibility(View.VISIBLE);
            // The date is split on '-' and its third part is shown as the day, so the date must
            // have at least three dash-separated parts.
            String dates[] = info.date.split("-");
            h.day.setText(dates[2]);
            h.timeline.setIndicatorSizeMargin(dimen_12, dimen_16);
        } else {
            h.day.setVisibility(View.GONE);
            h.day.setText("");
            h.timeline.setIndicatorSizeMargin(dimen_7, dimen_21);
        }
        h.timeline.setIndicatorInternalColor(Utils.getDayColor(activity, info.date, true));

        //header
        if (!isMonthly && isSectionHeaderView(position)) {
            String tile = getSections()[getSectionForPosition(position)].toString();
            h.header_date.setText(tile);
            h.header.setVisibility(View.VISIBLE);
        } else {
            h.header.setVisibility(View.GONE);
        }
    }

    /**
     * Appends to infos, so callers that replace data must reset the list first, as swapData does.
     * The row date is the part of the edited timestamp before the first whitespace.
     */
    private void setInfosData(ArrayList<Memo> memoArray) {
        for (Memo memo : memoArray) {
            ArrayList<String> files = HtmlUtils.getFileNameFromHtml(memo.getHtml());
            if (!files.isEmpty()) {
                FileInfo info = new FileInfo();
                info.date = memo.getEdited().split("\\s+")[0];
                info.bgColor = memo.getBgColor();
                info.files = files;
                info.memo = memo;

                infos.add(info);
            }
        }
    }

    /**
     * The mode is stored before the rebuild, because setupSections skips work in monthly mode.
     */
    public void swapData(ArrayList<Memo> memoArray, boolean isMonthly) {
        this.isMonthly = isMonthly;
        infos = new ArrayList<>();
        setInfosData(memoArray);
        notifyDataSectionChanged();
    }

    public void reverseData() {
        // Sections are recomputed after reversing, because the first row of each month changes.
        Collections.reverse(infos);
        notifyDataSectionChanged();
    }

    private void notifyDataSectionChanged() {
        setupSections();
        notifyDataSetChanged();
    }

    /**
     * The string is split on U+2015 into a color resource name and a pattern drawable name, so it
     * needs both parts. If either part equals its Utils constant, the background is the plain
     * color. Otherwise the pattern is tinted with the color through SRC_IN; mutate keeps the tint
     * from spreading to other users of the same drawable.
     */
    private void setBgColorPattern(String str, ImageView imageView) {
        String[] BgColorPattern = str.split("\u2015");
        String color_str = BgColorPattern[0];
        String pattern = BgColorPattern[1];
        int mColorID = activity.getResources().getIdentifier(color_str, "color", activity.getPackageName());
        if (color_str.equals(Utils.COLOR_00C) || pattern.equals(Utils.PATTERN_00C)) {
            imageView.setBackgroundResource(mColorID);
        } else {
            int patternResID = activity.getResources().getIdentifier(pattern, "drawable", activity.getPackageName());
            Drawable drawable = ContextCompat.getDrawable(activity, patternResID);
            if (drawable != null) {
                Drawable mutatedDrawable = drawable.mutate();
                mutatedDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, mColorID), PorterDuff.Mode.SRC_IN));
                imageView.setBackground(mutatedDrawable);
            }
        }
    }

    // FileList Holder
    class FileListHolder extends RecyclerView.ViewHolder {
        RelativeLayout header;
        TextView header_date, day;
        RecyclerView recycler;
        RoundTimelineView timeline;

        FileListHolder(@NonNull View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.list_header);
            header_date = itemView.findViewById(R.id.list_header_date);
            timeline = itemView.findViewById(R.id.list_timeline);
            day = itemView.findViewById(R.id.list_day);
            recycler = itemView.findViewById(R.id.list_recycler);
        }
    }

    // FileView Adapter
    private class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
        private String bgColor;
        private ArrayList<String> files;
        private Memo memo;

        /**
         * Captures the memo's files, color and memo so that clicks can reach them.
         */
        FileAdapter(FileInfo fileInfo) {
            files = fileInfo.files;
            bgColor = fileInfo.bgColor;
            memo = fileInfo.memo;
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_item_fileview, null);
            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            setBgColorPattern(bgColor, holder.bg);

            String fileName = files.get(position);
            String filePath = PathUtils.DIRECTORY_FILE + fileName;

            holder.fileName.setText(fileName);
            File file = new File(filePath);
            // A file not yet on the device shows "--MB" instead of a size.
            holder.fileSize.setText(file.exists() ? FileSizeUtil.getAutoFileOrFilesSize(file) : "--MB");
            // 파일 다운 중이면 다운로드 표시
            if (Utils.isRunningDownload(fileName)) holder.fileDownload.setVisibility(View.VISIBLE);
        }

        class FileViewHolder extends RecyclerView.ViewHolder {
            FrameLayout fileLayout;
            RelativeLayout fileView;
            TextView fileName, fileSize, fileDownload;
            ImageView bg;

            private FileViewHolder(View itemView) {
                super(itemView);
                fileLayout = itemView.findViewById(R.id.file_layout);
                fileView = itemView.findViewById(R.id.file_view);
                fileName = itemView.findViewById(R.id.file_name);
                fileSize = itemView.findViewById(R.id.file_size);
                fileDownload = itemView.findViewById(R.id.file_download);
                bg = itemView.findViewById(R.id.file_bg);

                // In jump mode a click opens the memo. Otherwise, while a download of the file is
                // running, it only shows a toast. A non-empty local file is opened through the
                // activity. A missing or empty file is fetched from Google Drive if sync is on,
                // and DownloadGDrive is given the size and download views to update; if sync is
                // off, a toast is shown.
                itemView.setOnClickListener(v -> {
                    if (((FileListActivity)activity).isJump()) {
                        ((FileListActivity)activity).jumpDiary(memo);
                    } else {
                        // Reads the position when clicked, since the holder may have been rebound
                        // to another file.
                        String fileName = files.get(getAbsoluteAdapterPosition());
                        // 파일 다운 중이면 스트링 보여주기
                        if (Utils.isRunningDownload(fileName)) {
                            Utils.showToast(activity, activity.getResources().getString(R.string.ss_020));
                            return;
                        }
                        File file = new File(PathUtils.DIRECTORY_FILE, fileName);

                        // A zero-length file counts as missing and goes to download.
                        if (file.exists() && file.length() > 0) {
                            ((FileListActivity)activity).fileItemClick(fileLayout, fileView, fileName);
                            fileDownload.setVisibility(View.GONE);
                        } else {
                            if (Utils.isSyncGoogleDrive()) {
                                new DownloadGDrive(activity, fileSize, fileDownload, fileName, 9994).launchSyncDiaryGDrive();
                            } else {
                                Utils.showToast(activity, activity.getString(R.string.memo_126));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * One row: the memo, its date part, its background string and the file names from its HTML.
     */
    private class FileInfo {
        private String date;
        private String bgColor;
        private ArrayList<String> files;
        private Memo memo;
    }

    // FileList Header
    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 2 when the next row starts a new section, else 0.
        return isSectionHeaderView(position + 1) ? 2 : 0;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        // In monthly mode there is no pinned header.
        if (isMonthly) return null;

        // The pinned header is inflated once from media_list_item and reused.
        if (header == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.media_list_item, null);
            header = view.findViewById(R.id.list_header);
            header_date = view.findViewById(R.id.list_header_date);
        }

        // With no rows the previous title is kept, since there is no section to look up.
        if (!infos.isEmpty()) {
            String tile = getSections()[getSectionForPosition(position)].toString();
            header_date.setText(tile);
        }

        return header;
    }

    private void setupSections() {
        if (isMonthly) return;

        List<String> sectionList = new ArrayList<>();
        List<Integer> positionList = new ArrayList<>();

        sectionForPositions = new int[infos.size()];

        // A new section starts whenever a row's year-month title differs from the previous row's.
        // For titles M1, M1, M2 this gives sections [M1, M2], positionForSections [0, 2] and
        // sectionForPositions [0, 0, 1].
        int index = 0;
        String monthYear = null;
        for (FileInfo info : infos) {
            String dates[] = info.date.split("-");
            String tile = DateUtils.format(dates[0], dates[1]);

            if (monthYear == null || !monthYear.equals(tile)) {
                sectionList.add(tile);
                positionList.add(index);
            }

            sectionForPositions[index] = sectionList.size() - 1;
            index++;

            monthYear = tile;
        }

        sections = new String[sectionList.size()];
        positionForSections = new Integer[positionList.size()];

        sections = sectionList.toArray(sections);
        positionForSections = positionList.toArray(positionForSections);
    }

    /**
     * Linear scan over each section's first row.
     */
    private boolean isSectionHeaderView(int position) {
        for (Integer i : positionForSections) {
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
    public int getPositionForSection(int i) {
        // Index i must be a valid section index.
        return positionForSections[i];
    }

    @Override
    public int getSectionForPosition(int i) {
        // Positions outside the array fall back to section 0.
        try {
            return sectionForPositions[i];
        } catch (Exception e) {
            return 0;
        }
    }
}
