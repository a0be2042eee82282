/*
 * Opens the all-admirers screen of a photo by intent, with the praises held in CloudAlbumServer
 * and admirer names registered with UCManager. Rows are read through view holders, which exist
 * only for laid-out positions, so checks wait until the list has been scrolled and laid out. One
 * test pages through 21 admirers and checks the closing total row and the home button. The other
 * shows that an unpraised photo lists only a total of 0.
 */
package com.nd.module_cloudalbum;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.nd.module_cloudalbum.ui.activity.CloudalbumAllAdmirersListActivity;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import localserver.CloudAlbumServer;

import static com.nd.smartcan.appfactory.container.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The admirers of a cloud-album photo as its module's photo screen opens them (by intent), the praise
 * list stand-in behind the placeholder host, names from the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudalbumTest {
    /**
     * Per-test user id counter; admirer ids are this id * 100 + i, so they differ between tests.
     */
    private static long sNextUid = 13300;

    @Before
    public void setUp() {
        CloudAlbumServer.start();
        UCManager.getInstance().signIn(new User(++sNextUid, "Alice"));
    }

    @Test
    public void theAdmirersCome20APageWithTheirNamesAndTheTotal() throws Exception {
        String photo = "photo" + sNextUid;
        for (int i = 1; i <= 21; i++) {
            UCManager.getInstance().addUser(new User(sNextUid * 100 + i, "Admirer " + i));
            CloudAlbumServer.praise(photo, sNextUid * 100 + i);
        }
        CloudalbumAllAdmirersListActivity screen = open(photo);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.lv_liked_persons);
        // 21 items are 20 admirers plus the load-more row.
        waitFor(() -> list.getAdapter().getItemCount() == 21 && "Admirer 1".equals(row(list, 0)));
        // the load-more row: the end of the list in view brings the next page
        list.scrollBy(0, 10000);
        // 22 items are the 21 admirers plus the total row.
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        // A second scroll lays out the later rows so their view holders can be found.
        list.scrollBy(0, 10000);
        waitFor(() -> "Admirer 21".equals(row(list, 20)));
        // The total row follows the last admirer at position 21.
        assertEquals(screen.getString(R.string.cloudalbum_admirers_total, 21), row(list, 21));

        screen.findViewById(R.id.home).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPhotoNobodyPraisedShowsATotalOfNone() throws Exception {
        CloudalbumAllAdmirersListActivity screen = open("unpraised" + sNextUid);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.lv_liked_persons);
        waitFor(() -> screen.getString(R.string.cloudalbum_admirers_total, 0).equals(row(list, 0)));
        // Only the total row exists.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private static CloudalbumAllAdmirersListActivity open(String photoId) {
        Intent intent = new Intent().putExtra("photo_id", photoId);
        // visible() attaches the window so the RecyclerView lays out its rows.
        return Robolectric.buildActivity(CloudalbumAllAdmirersListActivity.class, intent).setup().visible().get();
    }

    /** The text of the list's row at the position, if it is laid out. */
    private static String row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null until the position is laid out, so waitFor keeps retrying.
        return holder == null ? null : ((TextView) holder.itemView).getText().toString();
    }
}
