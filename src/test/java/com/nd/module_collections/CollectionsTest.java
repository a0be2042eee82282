/*
 * Opens an audio favourite's detail screen by intent, with the file held in FavoritesServer. It
 * taps the voice area to download and play the file, taps again to replay and stop it, and uses
 * the more menu to forward and delete. Playing is recognised by the voice image holding an
 * AnimationDrawable. ShadowMediaPlayer is configured in setUp so every file lasts a fixed time. A
 * second test removes the active network and checks that the tap shows a toast instead of
 * downloading.
 */
package com.nd.module_collections;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.module_collections.sdk.bean.Favorite;
import com.nd.module_collections.ui.activity.CollectionsAudioDetailActivity;
import com.nd.module_collections.ui.widget.ListItem.ListItemBase;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;


import localserver.FavoritesServer;

import static com.nd.smartcan.appfactory.container.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An audio favourite's screen as the favourites list opens it (by intent), the favourites service
 * stand-in behind the placeholder host; the media player is the host's (1 s for any file).
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
    /**
     * Per-test user id counter.
     */
    private static long sNextUid = 13500;
    private long me;

    @Before
    public void setUp() {
        FavoritesServer.start();
        me = ++sNextUid;
        UCManager.getInstance().signIn(new User(me, "Alice"));
        // MediaInfo takes a duration of 1000 ms and a preparation delay of 0, so any file prepares
        // at once and ends after a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void anAudioIsDownloadedThenPlaysAndTheMenuForwardsAndDeletesIt() throws Exception {
        long id = FavoritesServer.add(me, new byte[50000]);
        CollectionsAudioDetailActivity screen = open(id);
        // "1:05" comes from the duration of 65 s set in open: 1 minute and 5 seconds.
        assertEquals("1:05", ((TextView) screen.findViewById(R.id.tv_voicetime)).getText().toString());
        ImageView voice = (ImageView) screen.findViewById(R.id.img_playing_voice);
        ProgressBar progress = (ProgressBar) screen.findViewById(R.id.pb_loading_voice);

        // not on the device yet: downloaded with progress, then played until the player ends
        screen.findViewById(R.id.fl_collections_voice).performClick();
        waitFor(() -> voice.getDrawable() instanceof AnimationDrawable);
        // The bar ends hidden, but its progress kept the last value set during the download.
        assertTrue(progress.getProgress() > 0); // redrawn in steps of a fortieth
        assertEquals(View.GONE, progress.getVisibility());
        // The animation stops when the player reports the end.
        waitFor(() -> !(voice.getDrawable() instanceof AnimationDrawable));
        // now on the device: it plays at once, and a tap stops it
        screen.findViewById(R.id.fl_collections_voice).performClick();
        // The file is already downloaded, so playback starts once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(voice.getDrawable() instanceof AnimationDrawable);
        screen.findViewById(R.id.fl_collections_voice).performClick();
        assertFalse(voice.getDrawable() instanceof AnimationDrawable);

        menuItem(screen, R.id.tv_collections_forward);
        // The started activity carries an ACTION_SEND intent in EXTRA_INTENT, whose text is the
        // file's /favorites/{id}/file address.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/favorites/" + id + "/file"));
        menuItem(screen, R.id.tv_collections_delete);
        // Deleting finishes the screen, and the favourite is gone from the server.
        waitFor(screen::isFinishing);
        assertFalse(FavoritesServer.has(id));
    }

    @Test
    public void withoutNetworkNothingIsDownloadedAndItSaysSo() throws Exception {
        CollectionsAudioDetailActivity screen = open(FavoritesServer.add(me, new byte[100]));
        // The active network is removed before the tap, so no download is started.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.fl_collections_voice).performClick();
        assertEquals(screen.getString(R.string.collections_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.pb_loading_voice).getVisibility());
    }

    private static CollectionsAudioDetailActivity open(long id) {
        Favorite favorite = new Favorite();
        favorite.fav_id = id;
        favorite.title = "Voice note";
        favorite.create_time = System.currentTimeMillis();
        // 65 s is the duration shown as "1:05".
        favorite.content.dura = 65;
        Intent intent = new Intent().putExtra(ListItemBase.EXTRA_FAVORITE, favorite);
        return Robolectric.buildActivity(CollectionsAudioDetailActivity.class, intent).setup().visible().get();
    }

    /** The "more" menu, then the item of its dialog. */
    private static void menuItem(CollectionsAudioDetailActivity screen, int item) {
        shadowOf(screen).clickMenuItem(R.id.collections_menu_more);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(item).performClick();
        // Choosing an item also closes the menu dialog.
        assertFalse(dialog.isShowing());
    }
}
