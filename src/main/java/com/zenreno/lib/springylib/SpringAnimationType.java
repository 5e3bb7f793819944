/*
 * Selects which view properties SpringyAnimator springs; SCALEXY means both scales.
 */
package com.zenreno.lib.springylib;

public enum SpringAnimationType {
    SCALEXY
}
