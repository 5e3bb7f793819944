package com.zenreno.musicplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.musicplayer.helper.ItemTouchHelperAdapter;
import com.zenreno.musicplayer.helper.ItemTouchHelperViewHolder;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The background-music playlist. A row shows its number (or the play/pause mark of the current
 * song), the title or file name (pref musicTitle 1 or 0) and the artist. The handle drags a row to
 * a new place and a sideways swipe drops it; in selection mode the rows get check boxes instead.
 * The list is the activity's own song list, so edits here are the activity's too. Taps and list
 * changes go to the main screen (TagNDiaryActivity: MusicPlaylistItemClick,
 * itemMoveSortBy, saveSongArray, setSong); setSong keeps the service on the current song after a
 * move or removal, so the song saved at exit (bgm_songID) is still the one playing.
 */
public class MusicPlaylistAdapter extends RecyclerView.Adapter<MusicPlaylistAdapter.SongViewHolder>
        implements ItemTouchHelperAdapter {

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    private final Context context;
    private final OnStartDragListener mDragStartListener;
    private ArrayList<Song> items;
    private int musicTitle;
    private int playPosition = -1;
    private int playState;
    private Song savedSong;
    private boolean isSelection, isMoved;
    private SparseBooleanArray selectedItemIds = new SparseBooleanArray();

    public MusicPlaylistAdapter(Context context, OnStartDragListener dragStartListener, ArrayList<Song> items) {
        this.context = context;
        this.mDragStartListener = dragStartListener;
        this.items = items;
        this.musicTitle = Utils.pref.getInt("musicTitle", 0);
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.music_playlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
        Song song = items.get(position);
        holder.title.setText(musicTitle == 1 && !TextUtils.isEmpty(song.getTitle())
                ? song.getTitle() : new File(song.getPath()).getName());
        holder.artist.setText(song.getArtist());
        bindState(holder, position);
    }

    /** Payloads (Utils.PAYLOAD_*) change only the number, play mark and selection of a row. */
    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) onBindViewHolder(holder, position);
        else bindState(holder, position);
    }

    private void bindState(SongViewHolder holder, int position) {
        boolean current = position == playPosition;
        holder.number.setText(Utils.doubleString(position + 1));
        holder.number.setVisibility(current ? View.GONE : View.VISIBLE);
        holder.state.setVisibility(current ? View.VISIBLE : View.GONE);
        holder.state.setImageResource(playState == Utils.MUSICPLAY ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
        holder.check.setVisibility(isSelection ? View.VISIBLE : View.GONE);
        holder.check.setChecked(isSelection && selectedItemIds.get(position));
        holder.handle.setVisibility(isSelection ? View.GONE : View.VISIBLE);
        holder.itemView.setSelected(isSelection && selectedItemIds.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void swapData(ArrayList<Song> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** Redraws in the new order and display mode, the play mark following the song kept by saveSongPosn. */
    public void swapData(ArrayList<Song> items, int musicTitle) {
        this.items = items;
        this.musicTitle = musicTitle;
        keepSong(savedSong);
        notifyDataSetChanged();
    }

    public void saveSongPosn() {
        savedSong = playingSong();
    }

    /** The service started the song at this position. */
    public void playSong(int position) {
        int old = playPosition;
        playPosition = position;
        playState = Utils.MUSICPLAY;
        if (old >= 0 && old < items.size()) notifyItemChanged(old, Utils.PAYLOAD_PLAYSONG);
        notifyItemChanged(position, Utils.PAYLOAD_PLAYSONG);
    }

    /** 1 (Utils.MUSICPLAY): playing, 2: paused. */
    public void updatePausePlay(int state) {
        playState = state;
        if (playPosition >= 0 && playPosition < items.size()) notifyItemChanged(playPosition, Utils.PAYLOAD_PAUSEPLAY);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        if (playPosition == fromPosition) playPosition = toPosition;
        else if (playPosition == toPosition) playPosition = fromPosition;
        notifyItemMoved(fromPosition, toPosition);
        isMoved = true;
    }

    /** A swipe drops the song from the playlist (not while selecting: the row comes back). */
    @Override
    public void onItemDismiss(int position) {
        if (isSelection) {
            notifyItemChanged(position);
            return;
        }
        Song playing = playingSong();
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position, Utils.PAYLOAD_ITEMMOVE);
        keepSong(playing);
        host().saveSongArray();
    }

    /** After a drag: rows renumbered, the order saved as the manual sort. */
    private void onDragEnd() {
        if (!isMoved) return;
        isMoved = false;
        notifyItemRangeChanged(0, getItemCount(), Utils.PAYLOAD_ITEMMOVE);
        host().itemMoveSortBy();
        keepSong(playingSong());
    }

    private Song playingSong() {
        return playPosition >= 0 && playPosition < items.size() ? items.get(playPosition) : null;
    }

    /** Points the play mark and the service at the song (the first song when it is gone). */
    private void keepSong(Song song) {
        playPosition = song == null ? -1 : items.indexOf(song);
        if (!items.isEmpty()) host().setSong(Math.max(playPosition, 0));
    }

    public boolean isSelection() {
        return isSelection;
    }

    public void setSelectionMode() {
        isSelection = true;
        selectedItemIds = new SparseBooleanArray();
        notifyItemRangeChanged(0, getItemCount(), Utils.PAYLOAD_SELECTION);
    }

    public void unSelectedItemChanged() {
        isSelection = false;
        selectedItemIds = new SparseBooleanArray();
        notifyItemRangeChanged(0, getItemCount(), Utils.PAYLOAD_UNSELECTION);
    }

    public void initSelection() {
        selectedItemIds = new SparseBooleanArray();
        notifyItemRangeChanged(0, getItemCount(), Utils.PAYLOAD_SELECTION);
    }

    public void toggleSelection(int position) {
        if (selectedItemIds.get(position)) selectedItemIds.delete(position);
        else selectedItemIds.put(position, true);
        notifyItemChanged(position, Utils.PAYLOAD_SELECTION);
    }

    public void allSelection(boolean value) {
        selectedItemIds = new SparseBooleanArray();
        if (value) {
            for (int i = 0; i < items.size(); i++) selectedItemIds.put(i, true);
        }
        notifyItemRangeChanged(0, getItemCount(), Utils.PAYLOAD_SELECTION);
    }

    public int getSelectedCount() {
        return selectedItemIds.size();
    }

    /** Removes the selected songs, highest position first so the lower keys stay valid. */
    public void selectedItemRemoved() {
        Song playing = playingSong();
        for (int i = selectedItemIds.size() - 1; i >= 0; i--) {
            items.remove(selectedItemIds.keyAt(i));
        }
        selectedItemIds = new SparseBooleanArray();
        keepSong(playing);
        notifyDataSetChanged();
    }

    private TagNDiaryActivity host() {
        return (TagNDiaryActivity) context;
    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        final TextView number;
        final ImageView state;
        final TextView title;
        final TextView artist;
        final CheckBox check;
        final View handle;

        @SuppressLint("ClickableViewAccessibility")
        SongViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.music_number);
            state = itemView.findViewById(R.id.music_state);
            title = itemView.findViewById(R.id.music_title);
            artist = itemView.findViewById(R.id.music_artist);
            check = itemView.findViewById(R.id.music_check);
            handle = itemView.findViewById(R.id.music_handle);
            itemView.setOnClickListener(v -> host().MusicPlaylistItemClick(getAbsoluteAdapterPosition()));
            handle.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) mDragStartListener.onStartDrag(this);
                return false;
            });
        }

        @Override
        public void onItemSelected(Context context) {
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.music_drag_bg));
        }

        @Override
        public void onItemClear(Context context) {
            itemView.setBackgroundColor(0);
            onDragEnd();
        }
    }
}
