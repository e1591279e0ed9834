/*
 * Tests the music controller end to end through ScreenService. A fake media provider serves two
 * songs, and Robolectric's media player shadow records every data source a player loads. The
 * binder taken from onBind reports the playback state and current song. assertAfter starts the
 * service with one action, then checks the resulting state and title. Together the tests cover
 * play, pause, resume, wrap-around in both directions, stop, and dropping and rescanning songs
 * when the card is ejected and mounted.
 */
package com.first.screen;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.first.screen.service.ScreenService;
import com.first.screen.util.MusicPlayController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Music through ScreenService's actions and the binder from its onBind. */
public class MusicTest extends ScreenTestCase {
    /** MediaStore's provider, which the host brings: two songs. */
    public static class Songs extends ContentProvider {
        /**
         * Ignores projection and selection, so every query, including the controller's IS_MUSIC
         * filter, gets the same two rows in the same order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA});
            cursor.addRow(new Object[] {"One", "Ann", "/music/one.mp3"});
            cursor.addRow(new Object[] {"Two", "Bob", "/music/two.mp3"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private final List<DataSource> played = new ArrayList<DataSource>();
    private ScreenService.ScreenLocalBinder binder;

    @Before
    public void setUp() {
        // Registered under the media authority that MediaStore's audio URI uses, so the
        // controller's query lands here.
        Robolectric.setupContentProvider(Songs.class, "media");
        // Records each source a player loads and gives it a 60 s length with no preparation delay,
        // so prepare succeeds at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        launch();
        // Calls onBind on the running service directly instead of binding through a service
        // connection.
        binder = (ScreenService.ScreenLocalBinder) service.get().onBind(new Intent(app, ScreenService.class));
    }

    @Test
    public void playsPausesAndMovesThroughSongs() {
        assertAfter(ScreenService.ACTION_PLAY, MusicPlayController.STATE_PLAYING, "One");
        assertAfter(ScreenService.ACTION_PAUSE, MusicPlayController.STATE_PAUSED, "One");
        assertAfter(ScreenService.ACTION_PLAY, MusicPlayController.STATE_PLAYING, "One");
        // Pausing and playing again resumed the same player, so only one source was ever loaded.
        assertEquals(1, played.size());
        // Next from One plays Two, next again wraps to One, and previous from One wraps back to
        // Two.
        assertAfter(ScreenService.ACTION_NEXT, MusicPlayController.STATE_PLAYING, "Two");
        assertAfter(ScreenService.ACTION_NEXT, MusicPlayController.STATE_PLAYING, "One");
        assertAfter(ScreenService.ACTION_PREVIOUS, MusicPlayController.STATE_PLAYING, "Two");
        // The last source loaded is Two's path from the DATA column.
        assertEquals(DataSource.toDataSource("/music/two.mp3"), played.get(played.size() - 1));
        assertEquals("Bob", binder.getPlayingSongInfo().getString(MediaStore.Audio.Media.ARTIST));
        // Stop leaves the cursor where it is, so the title still reads Two.
        assertAfter(ScreenService.ACTION_STOP, MusicPlayController.STATE_STOPPED, "Two");
    }

    @Test
    public void sdCardRemovedStopsAndDropsSongsMountedScansAgain() {
        start(ScreenService.ACTION_PLAY);
        // Ejecting the card must stop playback and drop the song list, so there is no song info.
        send(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
        assertEquals(MusicPlayController.STATE_STOPPED, binder.getPlaybackState());
        assertNull(binder.getPlayingSongInfo());
        // with no songs, nothing plays
        start(ScreenService.ACTION_NEXT);
        start(ScreenService.ACTION_PLAY);
        assertEquals(MusicPlayController.STATE_STOPPED, binder.getPlaybackState());

        // Mounting the card again rescans the songs, and the cursor starts back at the first song.
        send(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        assertAfter(ScreenService.ACTION_PLAY, MusicPlayController.STATE_PLAYING, "One");
    }

    private void assertAfter(String action, int state, String title) {
        start(action);
        assertEquals(state, binder.getPlaybackState());
        assertEquals(title, binder.getPlayingSongInfo().getString(MediaStore.Audio.Media.TITLE));
    }
}
