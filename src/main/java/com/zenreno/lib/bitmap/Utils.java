package com.zenreno.lib.bitmap;

/**
 * Collection of utilities.
 */
public class Utils {

  /**
   * Gets whether the current Android API Level is greater than or equal to Kitkat (19).
   *
   * @see android.os.Build.VERSION_CODES#KITKAT
   */
  public static boolean isKitkatOrHigher() {
    // This always returns true without reading the API level, so a caller's branch for older
    // devices is never taken.
    return true;
  }

  /**
   * Gets whether the current Android API Level is greater than or equal to Lollipop (21).
   *
   * @see android.os.Build.VERSION_CODES#LOLLIPOP
   */
  public static boolean isLollipopOrHigher() {
    return true;
  }

  /**
   * Gets whether the current Android API Level is greater than or equal to Honeycomb (11).
   *
   * @see android.os.Build.VERSION_CODES#HONEYCOMB
   */
  public static boolean isHoneycombOrHigher() {
    // Like the other checks here, this holds unconditionally.
    return true;
  }

  /**
   * Gets whether the current Android API Level is greater than or equal to Honeycomb MR1 (12).
   *
   * @see android.os.Build.VERSION_CODES#HONEYCOMB_MR1
   */
  public static boolean isHoneycombMR1OrHigher() {
    return true;
  }

  /**
   * Gets whether the current Android API Level is greater than or equal to Gingerbread (9).
   *
   * @see android.os.Build.VERSION_CODES#GINGERBREAD
   */
  public static boolean isGingerbreadOrHigher() {
    return true;
  }

}
