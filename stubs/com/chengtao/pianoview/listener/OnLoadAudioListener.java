// Stand-in for the piano view library (com.chengtao.pianoview), which no registry here serves:
// a small working replacement written from PianoActivity's calls.
package com.chengtao.pianoview.listener;

public interface OnLoadAudioListener {
    void loadPianoAudioStart();

    void loadPianoAudioFinish();

    void loadPianoAudioError(Exception e);

    void loadPianoAudioProgress(int progress);
}
