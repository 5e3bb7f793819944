/*
 * Holds the picker's limits as one Parcelable value that is built once and passed between screens.
 * Instances come only from createDefault, the Builder or CREATOR, since the constructor is
 * private. The defaults allow a single video of any length in three columns with order 1.
 * writeToParcel and createFromParcel move the seven fields as ints in one fixed order.
 */
package com.zenreno.lib.mediapicker.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options of the video picker: how many videos may be picked (and whether more than one), the
 * allowed length in ms (Integer.MAX_VALUE = no limit), sort order 1-4 and column count.
 */
public class MediaOptions implements Parcelable {

    /**
     * These defaults are shared by createDefault and the Builder, which starts from a fresh
     * instance.
     */
    private boolean canSelectMultiVideo = false;
    private int maxSize = 1;
    private int maxVideoDuration = Integer.MAX_VALUE;
    /**
     * No Builder method sets this or showWarningVideoDuration, so they keep these defaults unless
     * read from a Parcel.
     */
    private int minVideoDuration = 0;
    private boolean showWarningVideoDuration = false;
    private int numColumns = 3;
    private int order = 1;

    private MediaOptions() {
    }

    public static MediaOptions createDefault() {
        return new MediaOptions();
    }

    public boolean canSelectMultiVideo() {
        return canSelectMultiVideo;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxVideoDuration() {
        return maxVideoDuration;
    }

    public int getMinVideoDuration() {
        return minVideoDuration;
    }

    public boolean isShowWarningVideoDuration() {
        return showWarningVideoDuration;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public static class Builder {
        /**
         * The Builder writes the private fields of this instance directly, which a nested class
         * may do.
         */
        private final MediaOptions options = new MediaOptions();

        public Builder canSelectMultiVideo(boolean canSelectMultiVideo) {
            options.canSelectMultiVideo = canSelectMultiVideo;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            options.maxSize = maxSize;
            return this;
        }

        public Builder setMaxVideoDuration(int maxVideoDuration) {
            options.maxVideoDuration = maxVideoDuration;
            return this;
        }

        public Builder setOrder(int order) {
            options.order = order;
            return this;
        }

        public Builder setNumColumns(int numColumns) {
            options.numColumns = numColumns;
            return this;
        }

        public MediaOptions build() {
            // Returns the builder's own instance, not a copy, so further calls on the same Builder
            // change options already built.
            return options;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as 1 or 0 and are read back as true only for 1. The write order here
        // must match the read order in createFromParcel field by field, or values land in the
        // wrong fields.
        dest.writeInt(canSelectMultiVideo ? 1 : 0);
        dest.writeInt(maxSize);
        dest.writeInt(maxVideoDuration);
        dest.writeInt(minVideoDuration);
        dest.writeInt(showWarningVideoDuration ? 1 : 0);
        dest.writeInt(numColumns);
        dest.writeInt(order);
    }

    public static final Creator<MediaOptions> CREATOR = new Creator<MediaOptions>() {
        @Override
        public MediaOptions createFromParcel(Parcel in) {
            MediaOptions options = new MediaOptions();
            options.canSelectMultiVideo = in.readInt() == 1;
            options.maxSize = in.readInt();
            options.maxVideoDuration = in.readInt();
            options.minVideoDuration = in.readInt();
            options.showWarningVideoDuration = in.readInt() == 1;
            options.numColumns = in.readInt();
            options.order = in.readInt();
            return options;
        }

        @Override
        public MediaOptions[] newArray(int size) {
            return new MediaOptions[size];
        }
    };
}
