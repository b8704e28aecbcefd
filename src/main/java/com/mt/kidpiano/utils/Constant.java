/*
 * String keys naming the keyboard sound sets, compared case-insensitively by AudioSoundPlayer.
 */
package com.mt.kidpiano.utils;

public class Constant {
    public static final String PIANO = "piano";
    public static final String ANIMAL = "animal";
    public static final String FUNNY = "funny";
}
