/*
 * Shows a popup in the top end corner where the user flips a two-state sort direction and picks a
 * column count with a seek bar. Both choices live only in the two int fields: onCreate reads them
 * to set the first arrow and seek position, the click and seek listeners overwrite them, and the
 * getters return their latest values.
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

public class PopupGalleryFolder  extends Dialog implements View.OnClickListener {
    private Context context;
    ImageView bucket_name;
    IndicatorSeekBar columnsSeekBar;

    /**
     * Sort direction: 1 shows the up arrow, and any other value shows the down arrow.
     */
    int bucketOrderBy;
    int bucketColumns;

    public PopupGalleryFolder(Context context, int bucketOrderBy, int bucketColumns) {
        super(context, R.style.PopupMenu);
        this.context = context;
        this.bucketOrderBy = bucketOrderBy;
        this.bucketColumns = bucketColumns;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_gallery_folder);

        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        // Dims the screen behind to half and pins the popup to the top, end-side corner.
        lpWindow.dimAmount = 0.5f;
        lpWindow.gravity = Gravity.END | Gravity.TOP;
        lpWindow.windowAnimations = R.style.DialogAnimationZoomOn;

        bucket_name = findViewById(R.id.bucket_name_order);
        columnsSeekBar = findViewById(R.id.columns_seekBar);

        bucket_name.setImageResource(bucketOrderBy == 1 ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);

        findViewById(R.id.bucket_name).setOnClickListener(this);

        // The listener is attached only after this call, and it also ignores changes not made by
        // the user, so setting the first position cannot rewrite bucketColumns.
        columnsSeekBar.setProgress(bucketColumns);
        setColumnsSeekBarListener();

    }
    private void setColumnsSeekBarListener() {
        columnsSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override public void onSeeking(SeekParams seekParams) {
                // Column count is thumb position plus 2, so position 0 gives 2 columns and
                // position 3 gives 5.
                if(seekParams.fromUser)
                    bucketColumns = seekParams.thumbPosition+2;
            }

            @Override public void onStartTrackingTouch(IndicatorSeekBar seekBar) {  }
            @Override public void onStopTrackingTouch(IndicatorSeekBar seekBar) {  }
        });
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if( id == R.id.bucket_name ) {
            // 1 becomes 2 and every other value, including any starting value, becomes 1, so two
            // taps bring back the same direction.
            bucketOrderBy = (bucketOrderBy == 1) ? 2 : 1;
            bucket_name.setImageResource(bucketOrderBy == 1 ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
        }
    }
    public int getBucketOrderBy() {
        return bucketOrderBy;
    }
    public int getBucketColumns() {
        return bucketColumns;
    }
}
