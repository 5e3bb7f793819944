/*
 * Shows trashed memos as cards with a photo area, note text and edited date, and keeps track of
 * which cards are selected. Selection is a SparseBooleanArray keyed by adapter position, so any
 * change to the list's positions has to go through selectedItemRemoved or be followed by a reset.
 * Taps and long presses are forwarded to the hosting TrashActivity, which decides whether to open
 * a memo or toggle its selection. A "unSelection" payload lets the activity clear highlights on
 * every card without rebinding its content.
 */
package com.zenreno.group2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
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

public class TrashAdapter extends RecyclerView.Adapter<TrashAdapter.TrashHolder>{
    private ArrayList<Memo> items; // 리스트 항목들을 담게 될 리스트 객체

    /**
     * Keys are positions, not memo ids; entries are only stored as true, and deselecting deletes
     * the key, so size() is the selected count.
     */
    private SparseBooleanArray selectedItemIds = new SparseBooleanArray();
    private boolean isSelection;

    private Context context;
    private RequestManager glide;
    private int cardWidth, cardHeight;

    private SimpleDateFormat df_diffYMD;

    public TrashAdapter(Context context,
                        RequestManager glide,
                        ArrayList<Memo> items) {
        this.context = context;
        this.glide = glide;
        this.items = items;

        // Cards are 108 by 81 dp, and the same values are passed to setListCardViewSize in the
        // holder so the loaded image fits the card.
        cardWidth = Utils.dp2px(108);
        cardHeight = Utils.dp2px(81);

        // Stable ids come from each memo's database id via getItemId, so ids must be unique within
        // the list.
        setHasStableIds(true);
        df_diffYMD = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    @NonNull @Override
    public TrashHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trash_item, null);
        return new TrashHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrashAdapter.TrashHolder holder, int position) {
        Memo memo = items.get(position);

        HtmlUtils.setListImageView(memo.getHtml(), glide,
                holder.cardView, holder.photo, holder.video_icon, holder.photo_count,
                cardWidth, cardHeight);

        holder.note.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.resizeNote(0.5f));
        holder.note.setText(HtmlUtils.noteSpannableText2(context, memo));

        holder.date.setText(DateUtils.format2(memo.getEdited(), ".", true, false, true));

        if(isSelection) {
            // A position missing from the array reads as false, so unselected cards are drawn
            // without highlight.
            boolean isSelected = getSelectedIds().get(position);
            if(isSelected) holder.itemView.setSelected(true);
            else holder.itemView.setSelected(false);
        }else holder.itemView.setSelected(false);
    }

    @Override
    public void onBindViewHolder(@NonNull TrashAdapter.TrashHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload the whole card is rebound; the "unSelection" payload only clears the
        // highlight, leaving image and text untouched.
        if(payloads.isEmpty()) onBindViewHolder(holder, position);
        else{
            for(Object o: payloads){
                if(o instanceof String) {
                    if(TextUtils.equals((String)o, "unSelection")) {
                        holder.itemView.setSelected(false);
                    }
                }
            }
        }
    }

    public class TrashHolder extends RecyclerView.ViewHolder {
        // 아이템 뷰를 저장하는 뷰 홀더 클래스는 다음과 같이 정의할 수 있습니다.
        CardView cardView;
        ImageView photo, video_icon;
        TextView photo_count, note, date;

        private TrashHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.trash_cardView);
            photo = itemView.findViewById(R.id.trash_photo);
            video_icon = itemView.findViewById(R.id.trash_video_icon);
            photo_count = itemView.findViewById(R.id.trash_photo_count);

            note = itemView.findViewById(R.id.trash_note);
            date = itemView.findViewById(R.id.trash_date);

            Utils.setListCardViewSize(cardView, 108, 81);

            // The context must be a TrashActivity, since it is cast to one; the position is read
            // at click time so it matches the card's current place.
            itemView.setOnClickListener(v -> ((TrashActivity)context).TrashListItemClick(TrashAdapter.this.items, getAbsoluteAdapterPosition()));
            itemView.setOnLongClickListener(v -> {
                ((TrashActivity)context).TrashListItemLongClick(getAbsoluteAdapterPosition());
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        // 리스트 항목 개수를 반환
        return items.size();
    }

    public Memo getItem(int idx) {
        return items.get(idx);
    }

    @Override
    public long getItemId(int position) {
        // Ties each card to its memo's id for setHasStableIds.
        return getItem(position).getId();
    }

    public void swapData(ArrayList<Memo> memos) {
        // Replaces the list and redraws all cards; the selection array is left as it is.
        setItems(memos);
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<Memo> items) { this.items = items; }
    public List<Memo> getItems() { return items; }

    // selection
    public void setSelection(boolean isSelection) { this.isSelection = isSelection; }

    public boolean isSelection() { return isSelection; }

    private void initSelection(){
        isSelection = false;
        selectedItemIds = new SparseBooleanArray();
    }

    /**
     * Flips one position, e.g. position 2 unselected becomes selected, then rebinds only that
     * card.
     */
    public void toggleSelection(int position){ selectView(position, !selectedItemIds.get(position)); }

    public void selectView(int position, boolean value){
        if(value) selectedItemIds.put(position, true);
        else selectedItemIds.delete(position);
        notifyItemChanged(position);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void allSelection(boolean selectAll){
        // Always starts from an empty array, so allSelection(false) clears the selection and
        // allSelection(true) marks positions 0 to size-1.
        selectedItemIds = new SparseBooleanArray();
        if(selectAll){
            for(int i=0;i<items.size();i++)
                selectedItemIds.put(i, true);
        }

        notifyDataSetChanged();
    }

    public int getSelectedCount(){ return selectedItemIds.size(); }

    public SparseBooleanArray getSelectedIds(){ return selectedItemIds; }

    @SuppressLint("NotifyDataSetChanged")
    public void allItemRemoved() {
        // The size is read before clear() so the removal notice covers every card that was shown.
        final int size = this.items.size();
        this.items.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void selectedItemRemoved() {
        // Positions are removed from highest to lowest so earlier removals do not shift the ones
        // still to come: with {1,3,4} it removes 4, 3, then 1; removing 1 first would move 3 to 2.
        // The selection array is not cleared here, so callers reset it afterwards.
        for (int i = getSelectedIds().size() - 1; i >= 0; i--) {
            int position = getSelectedIds().keyAt(i);
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void unSelectionItemChanged(){
        // Clears the highlight on all cards first, then resets the mode and ids so later binds see
        // no selection.
        notifyItemRangeChanged(0, getItemCount(), "unSelection");
        initSelection();
    }

    public String dateTimeFormat(String date, String time) {
        String dFormat;
        // A date of "0" shows a string resource in place of a formatted date, and a time of "0"
        // shows another; both parts are joined by two spaces.
        if(date.equals("0")) dFormat = context.getString(R.string.todo_014);
        else dFormat = this.dateFormat(date);

        // date
        StringBuilder dateTime = new StringBuilder(dFormat);
        dateTime.append("  ");
        // time
        if(time.equals("0")) dateTime.append(context.getString(R.string.todo_013));
        else dateTime.append(time);

        return dateTime.toString();
    }

    /*
     * 날짜를 "2021-05-19" 형태로 받아 언어에 맞는 형태("May 19, 2021" 또는 "2021.05.19")로 리턴하기 위한 메소드
     */
    @SuppressLint("SimpleDateFormat")
    private String dateFormat(String date) {
        /*
         * 날짜변수 포맷을 언어에 맞게 설정하기 위한 변수
         */
        SimpleDateFormat todoFormat;

        switch (Utils.language) {
            case "ko":
            case "ja":
                todoFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
                break;
            default:
                todoFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                break;
        }

        // On a ParseException the input string is returned as it is, so a bad date still shows
        // something.
        try {
            // output
            return todoFormat.format(df_diffYMD.parse(date));
        } catch(ParseException p) {
            p.printStackTrace();
        }
        return date;
    }

    // image tag ignore case
    private String getReplaceHtml(String html){
        // Null or empty input returns "". Every img tag is removed regardless of case, and the
        // lazy match stops at the first ">", so "<IMG src=a>text" becomes "text".
        if(TextUtils.isEmpty(html)) return "";
        Pattern p = Pattern.compile("<img .*?>", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);
        html = m.replaceAll("");
        return html;
    }
}
