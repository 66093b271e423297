/*
 * Wraps one SoundPool. initSounds must run before addSound or playSound, since it creates both the
 * pool and the key map.
 */
package com.belrifen.kb.nini;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The short sound effects of a scene. Each sound is loaded under the key the scene plays it by;
 * several of them may sound at once.
 */
public class SoundManager {

    SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;
    private final ArrayList<Integer> mStreams = new ArrayList<Integer>();
    private Context mContext;

    public void initSounds(Context theContext) {
        mContext = theContext;
        // 8 is the pool's limit of streams that play at once.
        mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
    }

    public void addSound(int index, int soundID) {
        // Maps the scene's key to the pool's sample id. Loading is asynchronous, so a sound played
        // right after it is added may not be ready yet.
        mSoundPoolMap.put(index, mSoundPool.load(mContext, soundID, 1));
    }

    public void playSound(int index) {
        // Every stream id is kept so stopAllSounds can stop it; the ids pile up until
        // stopAllSounds clears them.
        mStreams.add(mSoundPool.play(mSoundPoolMap.get(index), 1F, 1F, 1, 0, 1F));
    }

    public void stopAllSounds() {
        for (int stream : mStreams) {
            mSoundPool.stop(stream);
        }
        mStreams.clear();
    }
}
