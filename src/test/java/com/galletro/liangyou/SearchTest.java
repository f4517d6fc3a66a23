/*
 * Drives the goods search screen against the test server, reached either from the main list header
 * or by a direct intent. seed stores three goods for one owner: two under 大米 with different brands
 * and one under 小麦. A category search should therefore give two rows, and the keyword 小麦 one. rows
 * is what every wait polls, and goods added in the middle of a test appear only through a later
 * request such as a swipe refresh.
 */
package com.galletro.liangyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ApiServer;

public class SearchTest extends AppTestBase {

    /**
     * The two 大米 entries differ only in brand, so both brand lines must appear in the category
     * list.
     */
    private void seed() throws Exception {
        ApiServer.User owner = loginAs("13800138000", 1000);
        addGoods("0", "大米", "东北大米", owner);
        addGoods("1", "小麦", "河南小麦", owner);
        addGoods("0", "大米", "江西大米", owner);
    }

    private int rows(Activity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // -1 means no adapter was ever set, which is not the same as an empty result of 0. The
        // empty-keyword test relies on that difference.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    // The list header's search button and category dialog open SearchActivity; a category lists its goods.
    @Test
    public void headerOpensSearchAndCategoryList() throws Exception {
        seed();
        final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // The header is adapter position 0 and exists only after the first page loads
        // asynchronously, so the test waits for its view holder.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        header.findViewById(R.id.search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // A plain search intent carries no typename, unlike the category intent that follows.
        assertNull(search.getStringExtra("typename"));
        header.findViewById(R.id.type_search).performClick();
        // The first item of the category dialog must start another SearchActivity, this time with
        // the chosen category as typename.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals("大米", category.getStringExtra("typename"));
        final Activity screen = launch(category);
        waitFor(() -> rows(screen) == 2);
        String shown = screenText(screen.getWindow().getDecorView());
        assertTrue(shown.contains("大米分类列表") && shown.contains("品牌:东北大米") && shown.contains("品牌:江西大米"));
        // In category mode the keyword bar is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.search_lay).getVisibility());
    }

    // A keyword lists the matching goods and a pull searches for it again; an empty keyword sends nothing.
    @Test
    public void keywordSearchShowsMatchesAndEmptySendsNothing() throws Exception {
        seed();
        final Activity screen = launch(new Intent(App.appContext, SearchActivity.class));
        screen.findViewById(R.id.search_action).performClick();
        // Nothing is awaited because nothing should arrive: the sleep gives any stray reply time
        // to land, and draining the looper then applies it before the -1 check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, rows(screen));
        ((EditText) screen.findViewById(R.id.searchtext)).setText("小麦");
        screen.findViewById(R.id.search_action).performClick();
        waitFor(() -> rows(screen) == 1);
        String shown = screenText(screen.findViewById(R.id.recycler_view));
        assertTrue(shown.contains("品牌:河南小麦"));
        assertFalse(shown.contains("大米"));

        // This entry is added after the first search, so it can be counted only if the pull sends
        // the 小麦 search again.
        addGoods("1", "小麦", "山东小麦", server.usersByPhone.get("13800138000"));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        // Counting waits until refreshing stops so the new reply has been applied: the earlier
        // match plus the new one gives 2.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(2, rows(screen));
    }
}
