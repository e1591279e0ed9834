/*
 * Uses a MediaStore cursor of music files as the playlist, with the cursor's position as the
 * current song, and drives one MediaPlayer through a three-state machine. The constructor queries
 * the songs; init queries again and swapCursor replaces or drops them. Play, pause and stop move
 * between STATE_STOPPED, STATE_PLAYING and STATE_PAUSED. Next and previous move the cursor with
 * wrap-around and start the new song from its beginning. Each new song gets a fresh player after
 * the old one is released. After release, init must run before anything can play again.
 */
package com.first.screen.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Plays the songs in MediaStore, one after another as asked.
 */
public class MusicPlayController {
    private static final String TAG = MusicPlayController.class.getSimpleName();
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    private Context mContext = null;
    private Cursor mCursor = null;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Kept in step with mMediaPlayer: PLAYING or PAUSED only while a player exists, STOPPED
     * whenever it is null.
     */
    private int mState = STATE_STOPPED;

    public MusicPlayController(Context context) {
        mContext = context;
        init();
    }

    /** Scans the songs again. */
    public void init() {
        // The null projection returns every column, which getString then looks up by name. The
        // selection keeps only rows whose IS_MUSIC value is non-zero.
        swapCursor(mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null));
    }

    /** Puts cursor in place of the songs, closing the old ones; null means no songs. */
    public void swapCursor(Cursor cursor) {
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = cursor;
        // Any new non-empty list starts at its first song; swapping doesn't touch a player that is
        // already running.
        if (hasSongs()) {
            mCursor.moveToFirst();
        }
    }

    public void processPlayRequest() {
        // From PAUSED the same player resumes where it stopped. From STOPPED a new player starts
        // the cursor's current song. In PLAYING nothing happens.
        if (mState == STATE_PAUSED) {
            mMediaPlayer.start();
            mState = STATE_PLAYING;
        } else if (mState == STATE_STOPPED) {
            play();
        }
    }

    public void processPauseRequest() {
        if (mState == STATE_PLAYING) {
            mMediaPlayer.pause();
            mState = STATE_PAUSED;
        }
    }

    public void processStopRequest() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Runs even when there is no player, so it also serves as the reset before each new song
        // and after a failed load.
        mState = STATE_STOPPED;
    }

    public void processNextRequest() {
        if (hasSongs()) {
            // Wraps around: with two songs, next from the second song goes back to the first.
            if (!mCursor.moveToNext()) {
                mCursor.moveToFirst();
            }
            play();
        }
    }

    public void processPreviousRequest() {
        if (hasSongs()) {
            // Moving back before the first row wraps around to the last row.
            if (!mCursor.moveToPrevious()) {
                mCursor.moveToLast();
            }
            play();
        }
    }

    public int getPlaybackState() {
        return mState;
    }

    /** Title and artist of the current song, under MediaStore's column names; null with no songs. */
    public Bundle getPlayingSongInfo() {
        // The bundle keys are MediaStore's column constants, so callers read it with the same
        // constants.
        if (!hasSongs()) {
            return null;
        }
        Bundle info = new Bundle();
        info.putString(MediaStore.Audio.Media.TITLE, getString(MediaStore.Audio.Media.TITLE));
        info.putString(MediaStore.Audio.Media.ARTIST, getString(MediaStore.Audio.Media.ARTIST));
        return info;
    }

    public void release() {
        processStopRequest();
        swapCursor(null);
    }

    private boolean hasSongs() {
        return mCursor != null && mCursor.getCount() > 0;
    }

    private String getString(String column) {
        // Reads the cursor's current row, which is the current song.
        return mCursor.getString(mCursor.getColumnIndex(column));
    }

    /** Plays the current song from its start. */
    private void play() {
        if (!hasSongs()) {
            return;
        }
        // Releases any earlier player first, so only one player ever exists.
        processStopRequest();
        mMediaPlayer = new MediaPlayer();
        try {
            // The DATA column holds the song's file path.
            mMediaPlayer.setDataSource(getString(MediaStore.Audio.Media.DATA));
            // prepare is synchronous, so start runs on a ready player. If the file can't be opened
            // or prepared, the catch leaves the state STOPPED with no player.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mState = STATE_PLAYING;
        } catch (IOException e) {
            LogUtil.d(TAG, "can not play " + getString(MediaStore.Audio.Media.DATA));
            processStopRequest();
        }
    }
}
