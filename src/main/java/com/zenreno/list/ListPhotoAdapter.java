/*
 * Binds each string item to a reused cell whose thumbnail, corner icon and text are shown or
 * hidden by the item's kind, with Glide loading the pictures. The kind comes only from the
 * five-character prefix, and the rest is used as file name, url or label. items is the caller's
 * list, read on every bind and click, so changes to it must be followed by the matching notify
 * call. Clicks are set up once per holder and look up the item by its current position.
 */
package com.zenreno.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zenreno.calendar.CalendarActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.PathUtils;
import com.zenreno.youtube.YoutubeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnail strip of a memo row. Items are html blocks: "〔img〕name", "〔dwg〕name",
 * "〔vid〕name" and "〔you〕url" show their picture; "〔rec〕n", "〔fil〕n" and
 * "〔map〕address〔%〕n" show an icon with the count (the first place's address). Each cell sits
 * on a rounded tile in a shade of the memo's colour; the "bgColor" payload repaints only that
 * tile after setColorId. Tapping a picture opens the pictures full screen through the host's
 * public fullscreenPhotoView(int, ArrayList); tapping another item taps the memo row. Mode 0 is
 * the timeline, mode 1 the calendar list with smaller cells.
 */
public class ListPhotoAdapter extends RecyclerView.Adapter<ListPhotoAdapter.PhotoHolder> {

    /**
     * Payload that makes a bind repaint only the tile.
     */
    private static final String PAYLOAD_BG_COLOR = "bgColor";

    private final Context context;
    private final RequestManager glide;
    private final ArrayList<String> items;
    private final int mode;
    /**
     * 0 means no colour resource; the tile is then light grey.
     */
    private int colorId;

    public ListPhotoAdapter(Context context, RequestManager glide, ArrayList<String> items, int colorId, int mode) {
        this.context = context;
        this.glide = glide;
        this.items = items;
        this.colorId = colorId;
        this.mode = mode;
    }

    public void setColorId(int colorId) {
        // Only stores the id; tiles change when rebound, e.g. through a notify call with the
        // "bgColor" payload.
        this.colorId = colorId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static boolean isPicture(String item) {
        // These four kinds show a picture and open full screen when tapped; the rest show an icon
        // and text.
        return item.startsWith("〔img〕") || item.startsWith("〔dwg〕") || item.startsWith("〔vid〕") || item.startsWith("〔you〕");
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_photo_item, parent, false);
        float density = context.getResources().getDisplayMetrics().density;
        // Cells are 48 dp in mode 1 and 60 dp otherwise; at density 2 that is 96 or 120 px.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((int) ((mode == 1 ? 48 : 60) * density), (int) ((mode == 1 ? 48 : 60) * density));
        params.setMarginEnd((int) (4 * density));
        view.setLayoutParams(params);
        PhotoHolder holder = new PhotoHolder(view);
        view.setOnClickListener(v -> {
            // The position is NO_POSITION while the item is being removed or rebound; such taps
            // are ignored.
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            if (isPicture(items.get(position))) showFullScreen(position);
            else clickMemoRow(v);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the tile is repainted when the payload is present; any other payload runs the full
        // bind.
        if (payloads.contains(PAYLOAD_BG_COLOR)) setTileColor(holder);
        else onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        String item = items.get(position);
        // Every prefix is five characters, so this leaves the name, url or label.
        String value = item.substring(5);
        setTileColor(holder);
        // Holders are reused, so the icon is shown again here; the plain image branch hides it.
        holder.icon.setVisibility(View.VISIBLE);
        if (isPicture(item)) {
            holder.thumb.setVisibility(View.VISIBLE);
            holder.text.setVisibility(View.GONE);
            String path;
            if (item.startsWith("〔vid〕")) {
                // Without the local video, the jpg of the same name (its downloaded thumbnail) is shown.
                path = PathUtils.DIRECTORY_VIDEO + value;
                // Example: a missing "a.mp4" shows "a.jpg" from the image folder.
                if (!PathUtils.fileExists(path)) path = PathUtils.DIRECTORY_IMAGE + value.replace(".mp4", ".jpg");
                holder.icon.setImageResource(R.drawable.ic_video_icon);
            } else if (item.startsWith("〔you〕")) {
                path = YoutubeUtils.getYoutubeFileUrl(PathUtils.DIRECTORY_YOUTUBE, value);
                // When getYoutubeFileUrl returns the value itself, the url from
                // getYoutubeThumbnail is loaded instead.
                if (path.equals(value)) path = YoutubeUtils.getYoutubeThumbnail(value);
                holder.icon.setImageResource(R.drawable.ic_youtube_icon);
            } else {
                path = PathUtils.DIRECTORY_IMAGE + value;
                holder.icon.setVisibility(View.GONE);
            }
            glide.load(path).centerCrop().into(holder.thumb);
        } else {
            // Clearing cancels a load still pending for this reused holder, so an old picture
            // cannot arrive later.
            glide.clear(holder.thumb);
            holder.thumb.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            if (item.startsWith("〔rec〕")) {
                holder.icon.setImageResource(R.drawable.iv_sound);
                holder.text.setText(value);
            } else if (item.startsWith("〔fil〕")) {
                holder.icon.setImageResource(R.drawable.iv_file);
                holder.text.setText(value);
            } else {
                // lastIndexOf keeps a "〔%〕" inside the address intact, and split + 3 skips the
                // three-character marker. Example: "Park〔%〕1" shows "Park", "Park〔%〕3" shows "Park
                // (3)".
                int split = value.lastIndexOf("〔%〕");
                String count = value.substring(split + 3);
                holder.icon.setImageResource(R.drawable.ic_empty_map_list);
                holder.text.setText(count.equals("1") ? value.substring(0, split) : value.substring(0, split) + " (" + count + ")");
            }
        }
    }

    private void setTileColor(PhotoHolder holder) {
        float density = context.getResources().getDisplayMetrics().density;
        int color = colorId == 0 ? Color.LTGRAY : ContextCompat.getColor(context, colorId);
        GradientDrawable tile = new GradientDrawable();
        tile.setCornerRadius(6 * density);
        // The tile is the memo colour moved 10 % toward black, so it is a little darker than the
        // memo.
        tile.setColor(ColorUtils.blendARGB(color, Color.BLACK, 0.1f));
        holder.itemView.setBackground(tile);
    }

    private void showFullScreen(int position) {
        ArrayList<String> pictures = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (!isPicture(items.get(i))) continue;
            // The index counts only pictures: with items img, rec, img, tapping position 2 gives
            // index 1.
            if (i == position) index = pictures.size();
            pictures.add(items.get(i));
        }
        // Only these two host types are handled; with any other context the tap does nothing.
        if (context instanceof CalendarActivity) {
            ((CalendarActivity) context).fullscreenPhotoView(index, pictures);
            return;
        }
        if (context instanceof TagNDiaryActivity) ((TagNDiaryActivity) context).fullscreenPhotoView(index, pictures);
    }

    /**
     * Clicks the memo row that holds this strip (the strip itself would swallow the tap).
     */
    private void clickMemoRow(View cell) {
        View row = (View) cell.getParent();
        // Starts from the strip, the cell's parent, so its own RecyclerView is not taken for the
        // list, and climbs until the parent is a RecyclerView, making row that list's item view.
        // Without such an ancestor the topmost view is clicked.
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView icon;
        final TextView text;

        PhotoHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.list_photo_thumb);
            icon = itemView.findViewById(R.id.list_photo_icon);
            text = itemView.findViewById(R.id.list_photo_text);
        }
    }
}
