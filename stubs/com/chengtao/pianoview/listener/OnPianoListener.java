// Stand-in for the piano view library (com.chengtao.pianoview), which no registry here serves:
// a small working replacement written from PianoActivity's calls.
package com.chengtao.pianoview.listener;

import com.chengtao.pianoview.entity.Piano;

public interface OnPianoListener {
    void onPianoInitFinish();

    void onPianoClick(Piano.PianoKeyType type, Piano.PianoVoice voice, int group, int index);
}
