// Stand-in for the piano view library (com.chengtao.pianoview), which no registry here serves:
// a small working replacement written from PianoActivity's calls.
package com.chengtao.pianoview.entity;

public class Piano {
    public enum PianoKeyType { WHITE, BLACK }

    /** The note names of a scale; a black key takes the name of the white key below it. */
    public enum PianoVoice { DO, RE, MI, FA, SO, LA, SI }
}
