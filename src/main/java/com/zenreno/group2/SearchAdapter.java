/*
 * Binds memo search results into cards for a RecyclerView. Each row shows a thumbnail area that
 * HtmlUtils fills from the memo's HTML, the note text with the current search string highlighted,
 * the edited date, and a background built from the memo's color and pattern names. swapData
 * replaces the list reference and follows it with a full notifyDataSetChanged. The highlight
 * string comes from setInput, which the search screen calls before each swap on a text change. Row
 * clicks are forwarded to the hosting SearchActivity with the current list and position, so the
 * adapter must be created with that activity as its context.
 */
package com.zenreno.group2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zenreno.lib.textspan.TextDecorator;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.HtmlUtils;
import com.zenreno.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context c;
    private ArrayList<Memo> items;

    /**
     * Search text to highlight. It stays null until setInput is first called, and getInput hands
     * it as-is to the editor intent.
     */
    private String inputStr;
    /**
     * Parses the stored yyyy-MM-dd dates in dateFormat and is reused across calls.
     */
    private SimpleDateFormat df_diffYMD;
    /**
     * Thumbnail size in pixels, converted once from 108x81 dp; onBindViewHolder shadows h with its
     * holder variable, hence this.h there.
     */
    private int w;
    private int h;
    private RequestManager glide;

    public SearchAdapter(Context context, RequestManager requestManager, ArrayList<Memo> items) {
        this.c = context;
        this.glide = requestManager;
        this.items = items;
        w = Utils.dp2px(108);
        h = Utils.dp2px(81);
        // Stable IDs rely on getItemId returning the memo's ID, so a memo may appear at most once
        // in a list.
        setHasStableIds(true);
        df_diffYMD = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    private class SearchHolder extends RecyclerView.ViewHolder {
        RelativeLayout parent;
        CardView cardView;
        ImageView photo, video_icon;
        TextView photo_count, note, date;

        private SearchHolder(@NonNull View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.search_parent);
            cardView = itemView.findViewById(R.id.search_cardView);
            photo = itemView.findViewById(R.id.search_photo);
            video_icon = itemView.findViewById(R.id.search_video_icon);
            photo_count = itemView.findViewById(R.id.search_photo_count);
            note = itemView.findViewById(R.id.search_note);
            date = itemView.findViewById(R.id.search_date);

            // The card uses the same 108x81 dp as the w and h passed when loading thumbnails.
            Utils.setListCardViewSize(cardView, 108, 81);

            // Both the items field and getAbsoluteAdapterPosition are read at click time, so the
            // click reports the list bound after any swapData.
            itemView.setOnClickListener(v -> ((SearchActivity) c).SearchListItemClick(items, getAbsoluteAdapterPosition()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, null);
        return new SearchHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchHolder h = (SearchHolder) holder;

        Memo item = items.get(position);

        HtmlUtils.setListImageView(item.getHtml(), glide, h.cardView, h.photo, h.video_icon, h.photo_count, w, this.h);
        h.note.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.resizeNote(0.5f));
        // HtmlUtils builds the note's spannable text, and setDecoText then overlays the search
        // highlight on it.
        setDecoText(h.note, HtmlUtils.noteSpannableText2(c, item));

        h.date.setText(DateUtils.format2(item.getEdited(), ".", true, false, true));

        // The stored background spec is a color resource name and a pattern drawable name joined
        // by U+2015; the first part becomes colorStr and the second patternStr.
        String[] bg = item.getBgColor().split("\u2015");
        String colorStr = bg[0];
        String patternStr = bg[1];

        // Looks up the color by name in this package; getIdentifier returns 0 when no such color
        // exists.
        int bgColor = c.getResources().getIdentifier(colorStr, "color", c.getPackageName());

        // The pattern is only drawn when both color and pattern differ from the defaults
        if (colorStr.equals(Utils.COLOR_00C) || patternStr.equals(Utils.PATTERN_00C)) {
            h.parent.setBackgroundResource(bgColor);
        } else {
            int bgPattern = c.getResources().getIdentifier(patternStr, "drawable", c.getPackageName());
            Drawable drawable = ContextCompat.getDrawable(c, bgPattern);
            if (drawable != null) {
                // mutate gives this drawable its own state, so the tint does not spread to other
                // users of the pattern, and it returns the same object, so setting drawable shows
                // the tinted result.
                Drawable wrappedDrawable = drawable.mutate();
                // SRC_IN keeps the pattern's alpha shape and paints its pixels in the memo's
                // color.
                wrappedDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(c, bgColor), PorterDuff.Mode.SRC_IN));
                h.parent.setBackground(drawable);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Memo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * Stores the caller's list itself rather than a copy, then redraws every row.
     */
    public void swapData(ArrayList<Memo> items) {
        setItems(items);
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<Memo> items) {
        this.items = items;
    }

    public List<Memo> getItems() {
        return items;
    }

    /**
     * Wraps the builder in a SpannableString and has TextDecorator mark occurrences of inputStr
     * with the deep_orange color and the 1.35f value.
     */
    private void setDecoText(TextView tv, SpannableStringBuilder ssb) {
        SpannableString spannableText = SpannableString.valueOf(ssb);

        TextDecorator.decorate(tv, spannableText)
                .setSearchTextSpan(R.color.deep_orange, inputStr, 1.35f)
                .build();
    }

    public void setInput(String input){
        this.inputStr = input;
    }

    public String getInput(){
        return this.inputStr;
    }


    public String dateTimeFormat(String date, String time) {
        String fullDate;
        if (date.equals("0")) {
            fullDate = c.getString(R.string.todo_014);
        } else {
            fullDate = dateFormat(date);
        }

        StringBuilder sb = new StringBuilder(fullDate);
        String space = "  ";
        sb.append(space);

        if (time.equals("0")) {
            sb.append(c.getString(R.string.todo_013));
        } else {
            sb.append(time);
        }
        return sb.toString();
    }

    /**
     * Reformats a yyyy-MM-dd string by Utils.language: "ja" and "ko" get yyyy.MM.dd, any other
     * value gets MMM dd, yyyy with US month names. If parsing fails, the input is returned
     * unchanged.
     */
    private String dateFormat(String d) {
        SimpleDateFormat format2;

        switch (Utils.language) {
            case "ja":
            case "ko":
                format2 = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
                break;
            default:
                format2 = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        }

        try {
            d = format2.format(df_diffYMD.parse(d));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Removes every <img ...> tag case-insensitively, matching lazily up to the first ">", so text
     * around tags stays. For example, "a<IMG src=x>b" becomes "ab", and null or empty input gives
     * "".
     */
    private String getReplaceHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        } else {
            String REGEX_IMG_TAG = "<img .*?>";
            Matcher matcher = Pattern.compile(REGEX_IMG_TAG, Pattern.CASE_INSENSITIVE).matcher(html);
            return matcher.replaceAll("");
        }
    }

}
