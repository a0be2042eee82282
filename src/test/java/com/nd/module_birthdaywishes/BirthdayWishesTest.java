/*
 * Loads the birthday-wish history screen against BirthdayWishesServer, with a fresh signed-in user
 * per test. One test seeds wishes, reads the per-year counts from the list adapter, then reloads
 * by invoking the pull-to-refresh listener. Another checks the toast shown when there is no
 * history. The last holds the service's answers until the screen has been recreated. It then
 * checks that the answer to the destroyed screen produces no toast.
 */
package com.nd.module_birthdaywishes;

import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.module_birthdaywishes.model.BirthdayWishesBlessCount;
import com.nd.module_birthdaywishes.view.activity.BirthdayWishesHistoryActivity;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.BirthdayWishesServer;
import localserver.LoopbackHosts;

import static com.nd.smartcan.appfactory.container.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The birthday-wish history as its module's screens open it (by intent), the birthday service stand-in
 * behind the placeholder host.
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayWishesTest {
    /**
     * Per-test user id counter; senders are me + 100 and up.
     */
    private static long sNextUid = 13100;
    private long me;

    @Before
    public void setUp() {
        BirthdayWishesServer.start();
        me = ++sNextUid;
        UCManager.getInstance().signIn(new User(me, "Alice"));
    }

    @Test
    public void theHistoryCountsTheWishesOfEachBirthdayAndAPullReloadsIt() throws Exception {
        // Received: two wishes in 2024 and one in 2025, so the rows are 2025 with count 1, then
        // 2024 with count 2.
        BirthdayWishesServer.bless(me + 100, me, time(2024));
        BirthdayWishesServer.bless(me + 101, me, time(2024));
        BirthdayWishesServer.bless(me + 100, me, time(2025));
        BirthdayWishesServer.bless(me, me + 100, time(2025)); // sent, not received
        BirthdayWishesHistoryActivity screen = Robolectric.buildActivity(BirthdayWishesHistoryActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.ptlv_history_list);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getRefreshableView().getAdapter();
        waitFor(() -> adapter.getWrappedAdapter().getCount() == 2);
        BirthdayWishesBlessCount latest = (BirthdayWishesBlessCount) adapter.getWrappedAdapter().getItem(0);
        assertEquals(2025, latest.year);
        assertEquals(1, latest.count);
        assertEquals(2, ((BirthdayWishesBlessCount) adapter.getWrappedAdapter().getItem(1)).count);

        // A third sender's 2025 wish raises that row to 2 after the reload; the number of rows
        // stays 2.
        BirthdayWishesServer.bless(me + 102, me, time(2025));
        pull(list);
        waitFor(() -> ((BirthdayWishesBlessCount) adapter.getWrappedAdapter().getItem(0)).count == 2);
        assertEquals(2, adapter.getWrappedAdapter().getCount());
    }

    @Test
    public void noWishesYetSaysSo() throws Exception {
        BirthdayWishesHistoryActivity screen = Robolectric.buildActivity(BirthdayWishesHistoryActivity.class).setup().get();
        waitFor(() -> screen.getString(R.string.birthdaywishes_no_history_data).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void turningTheScreenWhileTheHistoryLoadsShowsItOnTheNewOneOnly() throws Exception {
        BirthdayWishesServer.bless(me + 100, me, time(2025));
        // the service answers once the screen has turned
        CountDownLatch turned = new CountDownLatch(1);
        AtomicInteger answered = new AtomicInteger();
        // Start returns the server's handler, which the wrapper below calls once the latch opens.
        HttpHandler service = BirthdayWishesServer.start();
        LoopbackHosts.register(exchange -> {
            try {
                turned.await();
            } catch (InterruptedException e) {
                // Rethrown as IOException, the only checked exception HttpHandler.handle may
                // throw.
                throw new IOException(e);
            }
            service.handle(exchange);
            // Counts finished answers; 2 means both screens' requests were served.
            answered.incrementAndGet();
        }, BirthdayWishesServer.HOST);
        ActivityController<BirthdayWishesHistoryActivity> screen = Robolectric.buildActivity(BirthdayWishesHistoryActivity.class).setup();
        screen.recreate();
        turned.countDown();
        PullToRefreshListView list = (PullToRefreshListView) screen.get().findViewById(R.id.ptlv_history_list);
        waitFor(() -> answered.get() == 2
                && ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount() == 1);
        Thread.sleep(100); // the first screen's answer reaches the main thread too
        shadowOf(Looper.getMainLooper()).idle();
        // No toast is expected from either screen.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * March 3 at 12:00 local time of the given year; seconds and milliseconds keep the current
     * clock's values.
     */
    private static long time(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, Calendar.MARCH, 3, 12, 0);
        return calendar.getTimeInMillis();
    }

    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshListView list) throws Exception {
        // The listener is read from PullToRefreshBase's private field and called directly, as a
        // completed pull would call it.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) field.get(list)).onRefresh(list);
    }
}
