/*
 * Plays short WAV assets for numbered notes, each on its own thread that streams the file's
 * samples into an AudioTrack. playNote starts a PlayThread and records it in threadMap.
 * isNotePlaying only checks that record, and stopNote removes it, so a note can start again only
 * after that removal. The type string given to the constructor chooses the animal or funny name
 * table, and run builds the asset name from it.
 */
package com.mt.kidpiano.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;

public class AudioSoundPlayer {
    /**
     * With MAX_VOLUME this gives the gain set in run: 1 - log(10) / log(100) = 0.5 on both
     * channels.
     */
    public static final int CURRENT_VOLUME = 90;
    public static final int MAX_VOLUME = 100;
    private static final SparseArray<String> SOUND_MAP = new SparseArray<>();
    private static final SparseArray<String> ANIMAL_MAP = new SparseArray<>();
    private static final SparseArray<String> FUNNY_MAP = new SparseArray<>();
    private Context context;

    /**
     * Entry i names the asset for note i + 1. The static block below loads both tables with keys 1
     * to 17, the numbers the piano view gives its white and black keys.
     */
    private static String[] animal = new String[]{"tortoies","dog","cat","cow","elephant","goat","lion","pig","sparrow",
            "crock","crow","donkey","honeybee","s15","puppy","tomb","s13"};
    private static String[] funny = new String[]{"funny_1","funny_2","funny_3","funny_4","funny_5","funny_6","funny_7",
            "funny_8","funny_9","funny_10","funny_11","funny_12","funny_13","funny_14","funny_15","funny_16","funny_17"};


    static {
        for (int i = 0; i < animal.length; i++) {
            ANIMAL_MAP.put(i + 1, animal[i]);
        }
        for (int i = 0; i < funny.length; i++) {
            FUNNY_MAP.put(i + 1, funny[i]);
        }

    }
    /**
     * An entry stays after its thread has finished playing, until stopNote removes it.
     */
    private SparseArray<PlayThread> threadMap = null;
    private String mTypePiano;


    public AudioSoundPlayer(Context context) {
        this.context = context;
        threadMap = new SparseArray<>();
    }

    public AudioSoundPlayer(Context context, String typePiano) {
        this.context = context;
        mTypePiano=typePiano;
        threadMap = new SparseArray<>();
    }

    public void  playNote(final int note) {

        if (!isNotePlaying(note)) {
            PlayThread noteTherad = new PlayThread(note);
            noteTherad.start();
            threadMap.put(note, noteTherad);
        }
    }

    /**
     * Only the map entry goes; a running thread is not stopped and plays to the end of its file.
     */
    public void  stopNote(int note) {
        PlayThread thread = threadMap.get(note);
        if (thread != null) {
            threadMap.remove(note);
        }
    }

    public boolean isNotePlaying(int note) {
        return threadMap.get(note) != null;
    }


    private class PlayThread extends Thread {
        int note;
        AudioTrack audioTrack;

        public PlayThread(int note) {
            this.note = note;

        }

        public void run() {

            String file = null;
            InputStream instream = null;
            try {
                if(mTypePiano.equalsIgnoreCase(Constant.ANIMAL)){
                     file = ANIMAL_MAP.get(note) + ".wav";
                }else if(mTypePiano.equalsIgnoreCase(Constant.FUNNY)){
                     file =  FUNNY_MAP.get(note) + ".wav";
                }

                AssetManager assetManager = context.getAssets();
                // The descriptor is opened only to get the file length, which bounds the copy
                // loop; the bytes are read through a separate stream.
                AssetFileDescriptor fd = assetManager.openFd(file);
                long fileSize = fd.getLength();
                fd.close();
                byte[] data = new byte[1024];

                int min = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
                Log.d("AAA", "run: "+min);
                // The body is written as raw 16-bit mono samples at 44100 Hz, in stream mode with
                // a 1024-byte buffer matching the chunk read on each pass.
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, data.length,AudioTrack.MODE_STREAM);
                float volume = (float) (1.0d - ( Math.log( MAX_VOLUME - CURRENT_VOLUME ) / Math.log( MAX_VOLUME ) ));
                audioTrack.setStereoVolume(volume, volume);
                audioTrack.play();
                instream = assetManager.open(file);
                // skip the 44-byte WAV header
                instream.read(data, 0, 44);
                long current_pos = 0;
                // current_pos counts the bytes the track accepts. A 10044-byte file gives 10000
                // body bytes: nine full chunks and a last read of 784.
                while (current_pos < fileSize - 44) {
                    int ret = instream.read(data, 0, data.length);
                    current_pos += audioTrack.write(data, 0, ret);
                }
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception e) {
                // the track and the stream are released in finally
                Log.e("AAA", "run: " + file, e);
            } finally {
                if (audioTrack != null) {
                    audioTrack.release();
                }
                if (instream != null) {
                    try {
                        instream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

}
