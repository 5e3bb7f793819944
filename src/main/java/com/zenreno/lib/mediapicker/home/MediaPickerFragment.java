/*
 * Lists the device's external videos in a grid and keeps the user's selection in its MediaAdapter.
 * A CursorLoader queries MediaStore with an order taken from the shared MediaOptions, and each
 * finished load applies the options' column count and swaps the cursor into the adapter. Adapter
 * selection events pass through to the host, which must implement Callbacks and be a
 * FragmentActivity. setMediaOptions must be called before onStart, since both the query order and
 * the column count read from it.
 */
package com.zenreno.lib.mediapicker.home;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.lib.imagepicker.widget.GridSpacingItemDecoration;
import com.zenreno.lib.louvre.home.GalleryFragment;
import com.zenreno.lib.mediapicker.utils.MediaOptions;
import com.zenreno.lib.mediapicker.utils.MediaUtils;
import com.zenreno.tagndiary.R;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, MediaAdapter.Callbacks {

    private static final String LOADER_EXTRA_PROJECT = "loader_extra_project";
    private static final String LOADER_EXTRA_URI = "loader_extra_uri";


    private LinearLayout mEmptyView;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private GridSpacingItemDecoration mItemDecoration;
    private Context mContext;
    private Callbacks mCallbacks;
    /**
     * Created once per fragment instance and kept with it, so selection and callbacks survive view
     * recreation.
     */
    private final MediaAdapter mAdapter = new MediaAdapter();
    private MediaOptions mMediaOptions;


    public void setMediaOptions(MediaOptions options) {
        mMediaOptions = options;
        mAdapter.setMediaOptions(options);
    }

    public MediaPickerFragment(){
        mAdapter.setCallbacks(this);
        // The retained instance keeps the adapter and its selection across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is checked both as a Callbacks receiver and as a FragmentActivity, and
        // attaching fails with an exception otherwise.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else {
            throw new IllegalArgumentException(context.getClass().getSimpleName()
                    + " must implement " + GalleryFragment.Callbacks.class.getName());
        }

        if (!(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException(context.getClass().getSimpleName()
                    + " must inherit from " + FragmentActivity.class.getName());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videopicker_fragment, container, false /* attachToRoot */);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.video_grid);
        mEmptyView = (LinearLayout) view.findViewById(R.id.video_empty);

        // Starts at 2 columns; the first finished load replaces this with the options' column
        // count.
        mLayoutManager = new GridLayoutManager(getContext(), 2);
        mAdapter.setLayoutManager(mLayoutManager);
        mItemDecoration = new GridSpacingItemDecoration(2, getResources().getDimensionPixelSize(R.dimen.dimen_3), false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.addItemDecoration(mItemDecoration);
        mRecyclerView.setHasFixedSize(true);

        updateEmptyState();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loader context is set here, before onStart calls requestMedia, so onCreateLoader has
        // it.
        mContext = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        requestMedia(false);
    }

    /**
     * The old decoration is removed before the new one is added, so spacing does not stack after
     * repeated column changes.
     */
    private void setItemDecoration(int column) {
        mLayoutManager.setSpanCount(column);

        if (mItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mItemDecoration);
        }
        mItemDecoration = new GridSpacingItemDecoration(column, getSpacing(column), false);
        mRecyclerView.addItemDecoration(mItemDecoration);
    }

    private int getSpacing(int column){
        // Spacing narrows as columns grow: 3 columns uses dimen_2_4, 4 uses dimen_2, and every
        // other count uses dimen_3.
        if(column == 3){
            return  getResources().getDimensionPixelSize(R.dimen.dimen_2_4);
        }else if(column == 4){
            return getResources().getDimensionPixelSize(R.dimen.dimen_2);
        }else {
            return getResources().getDimensionPixelSize(R.dimen.dimen_3);
        }
    }

    private void updateEmptyState() {
        // The adapter's count decides whether the grid or the empty view is shown.
        mRecyclerView.setVisibility(mAdapter.getItemCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        mEmptyView.setVisibility(mAdapter.getItemCount() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query sets no selection filter, so every row from the Uri is listed, sorted by the
        // options' current order.
        Uri uri = Uri.parse(args.getString(LOADER_EXTRA_URI));
        String[] project = args.getStringArray(LOADER_EXTRA_PROJECT);
        String order = getOrder();
        return new CursorLoader(mContext, uri, project, null, null, order);
    }

    /**
     * Loader id 0 is shared. initLoader keeps an existing loader and its cursor, which is used
     * from onStart. restartLoader drops it and queries again, which is needed after the order
     * changes.
     */
    public void requestMedia(boolean restart) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] project = MediaUtils.PROJECT_VIDEO;

        Bundle args = new Bundle();
        args.putStringArray(LOADER_EXTRA_PROJECT, project);
        args.putString(LOADER_EXTRA_URI, uri.toString());
        if (restart) {
            getLoaderManager().restartLoader(0, args, this);
        } else {
            getLoaderManager().initLoader(0, args, this);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Columns are reapplied on every load, which lets an order change that also changed
        // columns need only a reload.
        setItemDecoration(mMediaOptions.getNumColumns());
        mAdapter.swapData(data);
        updateEmptyState();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the old cursor from the adapter once the loader discards it.
        mAdapter.swapData(null);
    }

    @Override
    public void onSelectionUpdated(int selectedCount) {
        mCallbacks.onSelectionUpdated(selectedCount);
    }

    @Override
    public void onWillExceedMaxSelection() {
        mCallbacks.onWillExceedMaxSelection();
    }

    public List<Uri> getSelection() {
        // Returns a new ArrayList copy, so callers can cast or change it without touching the
        // adapter's selection.
        List<Uri> list = new ArrayList<>(mAdapter.getSelection());
        return list;
    }

    public void setSelection(List<Uri> videoList) {
        mAdapter.setSelection(videoList);
    }

    public void addSelection(Uri video) {
        mAdapter.addSelection(video);
    }

    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    public String getOrder() {
        // Order codes 1 to 4 map to date added or modified, descending or ascending. Any other
        // code falls back to date added descending.
        switch (mMediaOptions.getOrder()) {
            case 1:
                return MediaStore.Images.Media.DATE_ADDED + " DESC";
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

    public void setNumColumns(){
        // Changes spacing and span without querying again, then lets the adapter react to the new
        // column count.
        setItemDecoration(mMediaOptions.getNumColumns());
        mAdapter.notifyColumnsChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so adapter events arriving after this would reach a null callback.
        mCallbacks = null;
    }

    public interface Callbacks {
        void onSelectionUpdated(int selectedCount);

        void onWillExceedMaxSelection();
    }
}
