/*
 * Drives the main tab screen under Robolectric against the test server: tab clicks switch the
 * pager, the supply and purchase lists load page by page, pulls and resumes reload them, and pages
 * whose views are made again must not double their state. The private helpers reach through the
 * pager adapter's fragments to a page's view and its list, so each call sees whatever view the
 * fragment holds at that moment. Row counts carry one row ahead of the goods, so a first page of
 * ten goods counts as 11 rows.
 */
package com.galletro.liangyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galletro.liangyou.model.UserJiaoYi;
import com.galletro.liangyou.utils.AppConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.PublishableFragment;
import unnamed.PurchaseListFlags;

import server.ApiServer;

public class MainListTest extends AppTestBase {

    private View page(MainTabActivity main, int i) {
        // getView() is null until the pager has built that page, which is why later tabs are
        // checked for null before their text is read.
        return ((FragmentPagerAdapter) main.viewPager.getAdapter()).getItem(i).getView();
    }

    private RecyclerView list(MainTabActivity main, int i) {
        return (RecyclerView) page(main, i).findViewById(R.id.recycler_view);
    }

    private int rows(RecyclerView list) {
        // -1 marks a list whose adapter is not set yet, so a wait for a row count cannot pass
        // before the first load.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private String firstName(RecyclerView list) {
        // Position 1 is the first goods row; position 0 is the row ahead of the goods.
        return ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pingpai)).getText().toString();
    }

    /** Stops at the end of page i twice before its next page arrives: it is asked for and shown once. */
    private void endStoppedTwiceLoadsOnce(MainTabActivity main, int i) throws Exception {
        final RecyclerView list = list(main, i);
        waitFor(() -> rows(list) == 11);
        // Both stops at the end happen while this thread holds the server's monitor, so the reply
        // to the first request cannot arrive between them, and the second stop must not ask again.
        synchronized (server) {
            list.smoothScrollToPosition(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            drag(list);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // With 12 goods, ten on the first page plus two on the second, together with the extra
        // row, make 13.
        waitFor(() -> rows(list) == 13);
        // The pause gives a second request, if one was sent, time to land; a duplicate second page
        // would push the count past 13.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, rows(list));
    }

    /** A pull on page i that the server answers with an error still stops the spinner. */
    private void failedPullStops(MainTabActivity main, int i) throws Exception {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(main, i).findViewById(R.id.swipeRefreshLayout);
        // A path the server does not serve makes the pull's request fail; the real address is put
        // back so that later steps reach the server again.
        AppConfig.serverUrl = server.url() + "missing/";
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        AppConfig.serverUrl = server.url();
    }

    // The four tabs show supply, purchase, messages and 我的 (logged out: its entries open login).
    @Test
    public void tabsShowTheirPages() throws Exception {
        // Goods are added under a logged-in owner, and then the current user is replaced by an
        // empty one so that 我的 shows its logged-out state.
        ApiServer.User owner = loginAs("13800138000", 1000);
        addGoods("0", "大米", "东北大米", owner);
        addGoods("1", "小麦", "收购小麦", owner);
        App.currentUser = new UserJiaoYi();
        final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> screenText(page(main, 0)).contains("品牌:东北大米"));
        main.findViewById(R.id.tab_qiu).performClick();
        assertEquals(1, main.viewPager.getCurrentItem());
        waitFor(() -> screenText(page(main, 1)).contains("品牌:收购小麦"));
        // The purchase tab shows only the entry added with kind "1", not the kind "0" entry.
        assertFalse(screenText(page(main, 1)).contains("东北大米"));
        main.findViewById(R.id.tab_message).performClick();
        waitFor(() -> page(main, 2) != null && screenText(page(main, 2)).contains("欢迎使用掌上找粮油APP"));
        main.findViewById(R.id.tab_mine).performClick();
        waitFor(() -> page(main, 3) != null && screenText(page(main, 3)).contains("未登录"));
        page(main, 3).findViewById(R.id.mine_jifen).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // After going through the tabs and back, scrolling to the end appends the second page once,
    // also when stopped there again before it arrives; a pull reloads the first page only, and an error
    // reply stops its spinner. The purchase list follows the same rules.
    @Test
    public void pullRefreshesAndEndLoadsNextPage() throws Exception {
        ApiServer.User owner = loginAs("13800138000", 1000);
        // Twelve goods of each kind are more than one page, so the end of each list has a second
        // page to load.
        for (int i = 1; i <= 12; i++) {
            addGoods("0", "大米", "大米" + i, owner);
            addGoods("1", "小麦", "小麦" + i, owner);
        }
        final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final RecyclerView list = list(main, 0);
        waitFor(() -> rows(list) == 11);
        // The end-of-list check runs only after a full round of the tabs, ending back on the
        // supply tab.
        for (int tab : new int[]{R.id.tab_qiu, R.id.tab_message, R.id.tab_mine, R.id.tab_gong}) {
            main.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        endStoppedTwiceLoadsOnce(main, 0);
        // Dated nine seconds ahead, the new entry is newer than every other entry, so a reload
        // must put it in the first goods row.
        addGoods("0", "大米", "新大米", owner).time = System.currentTimeMillis() + 9000;
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(main, 0).findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        // Thirteen supply goods now exist, yet the pull keeps only the first page: ten goods plus
        // the extra row, down from the 13 rows shown before.
        assertEquals(11, rows(list));
        assertEquals("品牌:新大米", firstName(list));
        failedPullStops(main, 0);

        main.findViewById(R.id.tab_qiu).performClick();
        endStoppedTwiceLoadsOnce(main, 1);
        failedPullStops(main, 1);
    }

    // A page's view made again, as a pager's detach and attach make it, keeps one welcome message and
    // one end-of-list listener.
    @Test
    public void pagesMadeAgainKeepOneMessageAndListener() throws Exception {
        final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        FragmentManager fragments = main.getSupportFragmentManager();
        for (int i : new int[]{0, 1, 2}) {
            Fragment page = ((FragmentPagerAdapter) main.viewPager.getAdapter()).getItem(i);
            fragments.beginTransaction().detach(page).commitNow();
            fragments.beginTransaction().attach(page).commitNow();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The messages list still holds a single welcome row after its view was made again.
        assertEquals(1, rows(list(main, 2)));
        // RecyclerView keeps the listeners added by addOnScrollListener in this private list; a
        // size of one means the rebuilt view did not add a second listener.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(list(main, 0))).size());
        assertEquals(1, ((List<?>) listeners.get(list(main, 1))).size());
    }

    // reloadPending rule: a resume reloads a list only when its flag is set (as PublishActivity sets it).
    @Test
    public void resumeReloadsOnlyWhenFlagged() throws Exception {
        ApiServer.User owner = loginAs("13800138000", 1000);
        addGoods("0", "大米", "旧大米", owner);
        addGoods("1", "小麦", "旧小麦", owner);
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        final MainTabActivity main = controller.get();
        waitFor(() -> rows(list(main, 0)) == 2 && rows(list(main, 1)) == 2);
        // The first loads leave both flags clear.
        assertFalse(PublishableFragment.reloadPending || PurchaseListFlags.reloadPending);
        addGoods("0", "大米", "新大米", owner).time = System.currentTimeMillis() + 9000;
        addGoods("1", "小麦", "新小麦", owner).time = System.currentTimeMillis() + 9000;
        // Without the flags set, a resume must not fetch, so the list stays at 2 rows even though
        // a newer entry exists on the server.
        controller.pause().resume();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(list(main, 0)));
        PublishableFragment.reloadPending = true;
        PurchaseListFlags.reloadPending = true;
        controller.pause().resume();
        // With the flags set, the same resume reloads both lists, each now 3 rows with the new
        // entry first, and it clears both flags.
        waitFor(() -> rows(list(main, 0)) == 3 && rows(list(main, 1)) == 3);
        assertEquals("品牌:新大米", firstName(list(main, 0)));
        assertEquals("品牌:新小麦", firstName(list(main, 1)));
        assertFalse(PublishableFragment.reloadPending || PurchaseListFlags.reloadPending);
    }
}
