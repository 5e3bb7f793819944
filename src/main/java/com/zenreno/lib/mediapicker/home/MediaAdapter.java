/*
 * Binds a MediaStore video cursor to square grid cells that show a thumbnail, an m:ss length and,
 * when picked, the cell's 1-based place in the selection. The owner hands in the options, the
 * grid's layout manager and the callbacks before any cell is bound or tapped, then feeds cursors
 * through swapData. Taps go to onItemClick, which edits the one selection list, rebinds every cell
 * and reports the new count.
 */
package com.zenreno.lib.mediapicker.home;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenreno.lib.mediapicker.utils.MediaOptions;
import com.zenreno.tagndiary.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Grid cells of the videos in the cursor (MediaUtils.PROJECT_VIDEO). Tapping a cell toggles it in
 * the selection: up to getMaxSize() videos, or just one when multi-select is off.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.Holder> {

    private Cursor mCursor;
    /**
     * Picked video uris in the order they were picked; a uri's index plus one is the number drawn
     * on its cell.
     */
    private final List<Uri> mSelection = new ArrayList<>();
    private MediaOptions mMediaOptions;
    private GridLayoutManager mLayoutManager;
    private Callbacks mCallbacks;

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setMediaOptions(MediaOptions options) {
        mMediaOptions = options;
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public void swapData(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so it reflects later taps.
     */
    public List<Uri> getSelection() {
        return mSelection;
    }

    public void setSelection(List<Uri> selection) {
        mSelection.clear();
        mSelection.addAll(selection);
        notifyDataSetChanged();
    }

    public void addSelection(Uri uri) {
        mSelection.add(uri);
        notifyDataSetChanged();
    }

    /**
     * Rebinds every cell so each takes its size from the new column count.
     */
    public void notifyColumnsChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.videopicker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Column 0 is the video id and column 1 its length in ms, the order PROJECT_VIDEO lists
        // them in.
        mCursor.moveToPosition(position);
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mCursor.getLong(0));
        long seconds = mCursor.getLong(1) / 1000;

        // Square cells: the grid width shared by the columns.
        holder.itemView.getLayoutParams().height = mLayoutManager.getWidth() / mLayoutManager.getSpanCount();
        Glide.with(holder.image).load(uri).centerCrop().into(holder.image);
        // Whole seconds are split into minutes and zero-padded seconds: 125000 ms gives 125 s,
        // shown as 2:05. Minutes are not wrapped into hours, so 3725 s shows as 62:05.
        holder.duration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));

        int index = mSelection.indexOf(uri);
        holder.check.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
        // The number is set even on hidden checks; a cell whose uri is second in the list shows 2.
        holder.check.setText(String.valueOf(index + 1));
        holder.itemView.setOnClickListener(v -> onItemClick(uri));
    }

    private void onItemClick(Uri uri) {
        // remove returns true when the uri was already picked, so a second tap unpicks it and the
        // count shrinks.
        if (!mSelection.remove(uri)) {
            if (!mMediaOptions.canSelectMultiVideo()) {
                // Single-pick mode replaces the earlier pick instead of refusing the new one.
                mSelection.clear();
            } else if (mSelection.size() >= mMediaOptions.getMaxSize()) {
                mCallbacks.onWillExceedMaxSelection();
                return;
            }
            mSelection.add(uri);
        }
        notifyDataSetChanged();
        mCallbacks.onSelectionUpdated(mSelection.size());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView duration, check;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.video_item_image);
            duration = itemView.findViewById(R.id.video_item_duration);
            check = itemView.findViewById(R.id.video_item_check);
        }
    }

    public interface Callbacks {
        void onSelectionUpdated(int selectedCount);

        void onWillExceedMaxSelection();
    }
}
