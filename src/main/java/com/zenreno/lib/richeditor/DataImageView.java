package com.zenreno.lib.richeditor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image of a photo or drawing block; keeps the file name the block is saved with.
 */
public class DataImageView extends AppCompatImageView {

    private String imageName;

    public DataImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
