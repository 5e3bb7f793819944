/*
 * Loads images from MediaStore through a restarted CursorLoader and keeps an ordered selection of
 * their content Uris. loadBuckets, onBucketClick and the order setters set viewType and then call
 * load; onCreateLoader builds the query from viewType, the bucket id and the MIME filter, and
 * onLoadFinished turns the rows into items and refreshes the grid through applyColumns. The host
 * activity must implement Callbacks, which hears about bucket taps, selection changes and a full
 * selection. Column, order and filter setters take effect at the next load or refresh.
 */
package com.zenreno.lib.louvre.home;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenreno.tagndiary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The device's images from MediaStore, either as a grid of buckets (view type 0) or as the images
 * of one bucket (view type 1, bucket id 0 means all images). Tapping an image toggles it in the
 * selection, up to maxSelection.
 */
public class GalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String ARG_BUCKET_ID = "bucket_id";
    /**
     * Column order matters: onLoadFinished reads the id at 0, the bucket id at 1 and the bucket
     * name at 2.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    public int bucketColumns = 3;
    public int mediaColumns = 4;
    /**
     * Bucket order 2 is Z to A and any other value A to Z; media orders 2, 3 and 4 are oldest
     * added, newest modified and oldest modified, and anything else is newest added.
     */
    private int bucketOrderBy = 1, mediaOrderBy = 1;

    /**
     * 0 is the bucket list, 1 the images of a bucket; onCreateLoader reads it when the query is
     * built, so it must be set before load.
     */
    private int viewType = 0;
    private int maxSelection = 10;
    /**
     * Null means every MIME type.
     */
    private String[] mediaTypeFilter;
    /**
     * Insertion order is the order number shown on each selected cell.
     */
    private final ArrayList<Uri> selection = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();

    private Callbacks mCallbacks;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private TextView mEmptyView;
    private final GalleryAdapter mAdapter = new GalleryAdapter();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement Callbacks.
        mCallbacks = (Callbacks) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_fragment, container, false);
        mRecyclerView = view.findViewById(R.id.gallery_grid);
        mEmptyView = view.findViewById(R.id.gallery_empty);
        // Starts with the bucket span; applyColumns switches it to match the view type.
        mLayoutManager = new GridLayoutManager(getContext(), bucketColumns);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    /**
     * The grid shows the new selection at its next refresh.
     */
    public void setSelection(List<Uri> list) {
        selection.clear();
        selection.addAll(list);
    }

    public void setMediaTypeFilter(String[] mediaTypes) {
        mediaTypeFilter = mediaTypes;
    }

    public void initOrderBy(int bucketOrderBy, int mediaOrderBy) {
        this.bucketOrderBy = bucketOrderBy;
        this.mediaOrderBy = mediaOrderBy;
    }

    public void initColumns(int bucketColumns, int mediaColumns) {
        this.bucketColumns = bucketColumns;
        this.mediaColumns = mediaColumns;
    }

    public int getViewType() {
        return viewType;
    }

    public List<Uri> getSelection() {
        return selection;
    }

    public void addSelection(Uri uri) {
        // Unlike a tap this never toggles and never reports onSelectionUpdated; a full selection
        // is reported through onWillExceedMaxSelection instead.
        if (selection.size() >= maxSelection) {
            mCallbacks.onWillExceedMaxSelection();
            return;
        }
        selection.add(uri);
        mAdapter.notifyDataSetChanged();
    }

    public void loadBuckets() {
        viewType = 0;
        // The id -1 never reaches the query, since the bucket condition applies only when viewType
        // is 1.
        load(-1);
    }

    /**
     * Shows the images of the bucket; 0 shows every image.
     */
    public void onBucketClick(long bucketId) {
        viewType = 1;
        load(bucketId);
        // The host is told after the load has been restarted, with viewType already 1.
        mCallbacks.onBucketClick(bucketId, viewType);
    }

    public void bucketOrderBy(int order) {
        bucketOrderBy = order;
        loadBuckets();
    }

    /**
     * The bucket id is passed in because the fragment does not keep the open bucket.
     */
    public void mediaOrderBy(long bucketId, int order) {
        mediaOrderBy = order;
        viewType = 1;
        load(bucketId);
    }

    public void bucketColumns(int columns) {
        bucketColumns = columns;
        applyColumns();
    }

    public void mediaColumns(int columns) {
        mediaColumns = columns;
        applyColumns();
    }

    /**
     * From the images of a bucket back goes to the bucket list (true); from the list it is not
     * consumed (false).
     */
    public boolean onBackPressed() {
        if (viewType == 1) {
            loadBuckets();
            return true;
        }
        return false;
    }

    private void applyColumns() {
        mLayoutManager.setSpanCount(viewType == 0 ? bucketColumns : mediaColumns);
        mAdapter.notifyDataSetChanged();
    }

    private void load(long bucketId) {
        Bundle args = new Bundle();
        args.putLong(ARG_BUCKET_ID, bucketId);
        // restartLoader with the single id 0 drops the previous query, so only the latest load
        // delivers items.
        LoaderManager.getInstance(this).restartLoader(0, args, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        long bucketId = args.getLong(ARG_BUCKET_ID);
        List<String> where = new ArrayList<>();
        List<String> whereArgs = new ArrayList<>();
        // Bucket id 0 leaves out the bucket condition, so every image is listed.
        if (viewType == 1 && bucketId != 0) {
            where.add(MediaStore.Images.Media.BUCKET_ID + " = ?");
            whereArgs.add(String.valueOf(bucketId));
        }
        if (mediaTypeFilter != null) {
            where.add(MediaStore.Images.Media.MIME_TYPE + " IN (" + TextUtils.join(",", Collections.nCopies(mediaTypeFilter.length, "?")) + ")");
            Collections.addAll(whereArgs, mediaTypeFilter);
        }
        // In the bucket list the newest image of each bucket comes first and becomes its cover.
        String order = viewType == 0 ? MediaStore.Images.Media.DATE_ADDED + " DESC" : getMediaOrder();
        // With no condition the selection is null and the argument array is empty.
        return new CursorLoader(requireContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                where.isEmpty() ? null : TextUtils.join(" AND ", where), whereArgs.toArray(new String[0]), order);
    }

    private String getMediaOrder() {
        switch (mediaOrderBy) {
            case 2:
                return MediaStore.Images.Media.DATE_ADDED + " ASC";
            case 3:
                return MediaStore.Images.Media.DATE_MODIFIED + " DESC";
            case 4:
                return MediaStore.Images.Media.DATE_MODIFIED + " ASC";
            default:
                return MediaStore.Images.Media.DATE_ADDED + " DESC";
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        items.clear();
        // Keyed by bucket id; each later row of a known bucket only raises its count, which starts
        // at 1.
        Map<Long, Item> buckets = new LinkedHashMap<>();
        while (data != null && data.moveToNext()) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, data.getLong(0));
            if (viewType == 1) {
                // Image items carry only the uri; bucket id 0 and the null name are not read in
                // image mode.
                items.add(new Item(0, null, uri));
                continue;
            }
            Item bucket = buckets.get(data.getLong(1));
            if (bucket == null) {
                buckets.put(data.getLong(1), new Item(data.getLong(1), data.getString(2), uri));
            } else {
                bucket.count++;
            }
        }
        if (viewType == 0) {
            // String.valueOf in the sort below turns a null bucket name into the text null, so
            // compareToIgnoreCase never gets null.
            items.addAll(buckets.values());
            // Order 1 sorts the names A to Z, 2 Z to A.
            Collections.sort(items, (a, b) -> String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name)));
            if (bucketOrderBy == 2) Collections.reverse(items);
        }
        mEmptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // Sets the span for the current view type and rebinds every cell.
        applyColumns();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // The old cursor is gone, so its items are dropped.
        items.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void onMediaClick(Uri uri) {
        // remove returns true for a selected uri, so a tap toggles it off; with maxSelection 2 and
        // two selected, a third uri is refused and onMaxSelectionReached is called.
        if (!selection.remove(uri)) {
            if (selection.size() >= maxSelection) {
                mCallbacks.onMaxSelectionReached();
                return;
            }
            selection.add(uri);
        }
        // Refreshes every cell because removing one uri renumbers those after it: removing the
        // first of a, b, c shows b as 1 and c as 2.
        mAdapter.notifyDataSetChanged();
        mCallbacks.onSelectionUpdated(selection.size());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * A bucket (id, name, newest image, image count) or, in the image grid, one image.
     */
    private static class Item {
        final long bucketId;
        final String name;
        final Uri uri;
        int count = 1;

        Item(long bucketId, String name, Uri uri) {
            this.bucketId = bucketId;
            this.name = name;
            this.uri = uri;
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Item item = items.get(position);
            // Square cells: the grid width shared by the columns.
            holder.itemView.getLayoutParams().height = mRecyclerView.getWidth() / mLayoutManager.getSpanCount();
            // Glide.with the fragment ties loading to its lifecycle; centerCrop fills the square
            // cell.
            Glide.with(GalleryFragment.this).load(item.uri).centerCrop().into(holder.image);

            if (viewType == 0) {
                holder.name.setVisibility(View.VISIBLE);
                // A bucket named Pictures with 12 images reads Pictures (12).
                holder.name.setText(String.format(Locale.US, "%s (%d)", item.name, item.count));
                holder.check.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> onBucketClick(item.bucketId));
            } else {
                holder.name.setVisibility(View.GONE);
                int index = selection.indexOf(item.uri);
                holder.check.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
                // The 1-based position in the selection is set even when the label is hidden,
                // where it reads 0.
                holder.check.setText(String.valueOf(index + 1));
                holder.itemView.setOnClickListener(v -> onMediaClick(item.uri));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView name, check;

            Holder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.gallery_item_image);
                name = itemView.findViewById(R.id.gallery_item_name);
                check = itemView.findViewById(R.id.gallery_item_check);
            }
        }
    }

    /**
     * The host activity implements this; onMaxSelectionReached comes from a tap,
     * onWillExceedMaxSelection from addSelection.
     */
    public interface Callbacks {
        void onBucketClick(long bucketId, int viewType);

        void onSelectionUpdated(int count);

        void onMaxSelectionReached();

        void onWillExceedMaxSelection();
    }
}
