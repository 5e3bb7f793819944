/*
 * Shows a popup in the top end corner for choosing a media sort key with its direction, and a
 * column count. mediaOrderBy packs the key and the direction into one value: 1 and 2 sort by date
 * added, 3 and 4 by date modified. onCreate and every click pass that value through
 * selectedSortByDrawable into setViewVisibility, which shows the arrow of the active key only, and
 * the getters return the latest values.
 */
package com.zenreno.dialog.popupwindows;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenreno.lib.indicatorseekbar.IndicatorSeekBar;
import com.zenreno.lib.indicatorseekbar.OnSeekChangeListener;
import com.zenreno.lib.indicatorseekbar.SeekParams;
import com.zenreno.tagndiary.R;

public class PopupGalleryImage extends Dialog implements View.OnClickListener{
    private Context context;
    ImageView date_added, date_modified;
    IndicatorSeekBar columnsSeekBar;

    int mediaOrderBy, mediaColumns;

    public PopupGalleryImage(Context context, int mediaOrderBy, int mediaColumns) {
        super(context, R.style.PopupMenu);
        this.context = context;
        this.mediaOrderBy = mediaOrderBy;
        this.mediaColumns = mediaColumns;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_gallery_image);

        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.dimAmount = 0.5f;
        lpWindow.gravity = Gravity.END | Gravity.TOP;
        lpWindow.windowAnimations = R.style.DialogAnimationZoomOn;

        date_added = findViewById(R.id.date_added_order);
        date_modified = findViewById(R.id.date_modified_order);
        columnsSeekBar = findViewById(R.id.columns_seekBar);

        // Values outside 1 to 4 match no case, so both arrows stay as the layout defines them.
        selectedSortByDrawable( mediaOrderBy );

        findViewById(R.id.date_added).setOnClickListener(this);
        findViewById(R.id.date_modified).setOnClickListener(this);

        // The seek listener is attached after this call, so this first position is never written
        // back into mediaColumns.
        columnsSeekBar.setProgress(mediaColumns);
        setColumnsSeekBarListener();

    }
    private void setColumnsSeekBarListener() {
        columnsSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override public void onSeeking(SeekParams seekParams) {
                // Column count is thumb position plus 3, so position 0 gives 3 columns and
                // position 2 gives 5.
                if(seekParams.fromUser)
                    mediaColumns = seekParams.thumbPosition + 3;
            }

            @Override public void onStartTrackingTouch(IndicatorSeekBar seekBar) {  }
            @Override public void onStopTrackingTouch(IndicatorSeekBar seekBar) {  }
        });
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if( id == R.id.date_added ) {
            // Tapping the inactive key starts it at its first value: from 3 or 4, a tap on date
            // added gives 1, and from 1 it gives 2.
            mediaOrderBy = (mediaOrderBy == 1) ? 2 : 1;
        } else if( id == R.id.date_modified ) {
            mediaOrderBy = (mediaOrderBy == 3) ? 4 : 3;
        }
        selectedSortByDrawable( mediaOrderBy );
    }
    private void selectedSortByDrawable( int mediaOrderBy ) {
        switch (mediaOrderBy) {
            case 1:
            case 2 :
                setViewVisibility( date_added, mediaOrderBy );
                break;
            case 3:
            case 4 :
                setViewVisibility( date_modified, mediaOrderBy );
                break;
        }
    }
    /**
     * Odd order values (1, 3) show the down arrow and even values (2, 4) show the up arrow. The
     * other arrow is set to GONE, so it also gives up its layout space.
     */
    public void setViewVisibility(ImageView selectedView, int dateMode){
        ImageView[] views = { date_added, date_modified };
        for (ImageView view : views) {
            if(view == selectedView){
                view.setImageResource( (dateMode % 2 == 1) ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up );
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }
    public int getMediaOrderBy() { return mediaOrderBy; }
    public int getMediaColumns() {
        return mediaColumns;
    }
}
