package com.zenreno.lib.mediapicker.utils;

/**
 * A picked media item; only named as the element type of TagNAddActivity.mediaSelectedList.
 */
public class MediaItem {
}
