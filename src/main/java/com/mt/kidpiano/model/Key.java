/*
 * Plain holder for one key: its bounds rectangle, pressed state and int sound value.
 */
package com.mt.kidpiano.model;

import android.graphics.RectF;

public class Key {
    public RectF rect;
    public boolean down;
    public int sound;

    public Key(RectF rect, int sound) {
        this.sound = sound;
        this.rect = rect;
    }
}
