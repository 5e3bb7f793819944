/*
 * Small replacement for the animation library wava (com.github.hujiaweibujidao.wava), which no
 * registry serves: the kinds of animation that YoYo plays.
 */
package com.github.hujiaweibujidao.wava;

public enum Techniques {
    Shake
}
