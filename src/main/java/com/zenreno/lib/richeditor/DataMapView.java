package com.zenreno.lib.richeditor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Snapshot of a map block; keeps what the block is saved with: the location (address, latitude
 * and longitude joined by 〔%〕), the snapshot file name and the map size.
 */
public class DataMapView extends AppCompatImageView {

    private String locationStr;
    private String mapPath;
    private int mapSize;

    public DataMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getLocationStr() {
        return locationStr;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }

    public String getMapPath() {
        return mapPath;
    }

    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }

    public int getMapSize() {
        return mapSize;
    }

    public void setMapSize(int mapSize) {
        this.mapSize = mapSize;
    }
}
