/*
 * Base for the Robolectric tests here. Before each test it starts a fresh ApiServer, points
 * AppConfig.serverUrl at it, resets the app user and clears FileProvider's cache, and after each
 * test it stops the server. Tests seed server data and launch screens by hand. They then keep in
 * step with the app's network threads through a loop that pumps the main looper until a condition
 * holds, and read results back as screen text.
 */
package com.galletro.liangyou;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galletro.liangyou.model.UserJiaoYi;
import com.galletro.liangyou.utils.AppConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Starts the server stand-in on this machine and points the app at it; helpers to wait and read screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        // Retrofit hands its callbacks to the main thread only on a VM that names itself Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * A new instance per test, so users, goods, codes and orders never carry over from one test to
     * the next.
     */
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(AppConfig.signKey, 1000);
        server.start(0);
        AppConfig.serverUrl = server.url();
        // Each test starts logged out; tests that need a user call loginAs.
        App.currentUser = new UserJiaoYi();
        // Granted up front so screens that need these permissions continue without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // FileProvider keeps each authority's roots in a static cache; every test has new storage dirs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A user the server knows, logged in on the app's side. */
    protected ApiServer.User loginAs(String phone, int points) throws Exception {
        ApiServer.User user = new ApiServer.User();
        // userid is "9" plus the phone's characters from index 7 on: 13800138000 gives 98000. A
        // phone shorter than 7 characters throws.
        user.userid = "9" + phone.substring(7);
        user.shouji = phone;
        user.jifen = points;
        server.usersByPhone.put(phone, user);
        // The app's copy carries jifen as a string, while the server keeps it as an int.
        App.currentUser = new UserJiaoYi(new JSONObject()
                .put("userid", user.userid).put("shouji", phone).put("jifen", String.valueOf(points)));
        return user;
    }

    /** Goods already on the server: isgongqiu "0" supply, "1" purchase. */
    protected ApiServer.GoodsEntry addGoods(String isgongqiu, String type, String name, ApiServer.User owner) {
        ApiServer.GoodsEntry goods = new ApiServer.GoodsEntry();
        // Ids follow insertion order: g1, g2, g3.
        goods.goodsid = "g" + (server.goods.size() + 1);
        goods.isgongqiu = isgongqiu;
        goods.type = type;
        goods.name = name;
        goods.pingpai = "五常";
        goods.shuliang = "10";
        goods.location = "黑龙江省哈尔滨市五常市";
        goods.guige = "一级";
        goods.price = "3000";
        // Each entry is 1 s older than the one added before it. The first gets now and the second
        // gets now minus 1000 ms, so insertion order runs from newest to oldest.
        goods.time = System.currentTimeMillis() - server.goods.size() * 1000L;
        goods.owner = owner;
        server.goods.add(goods);
        return goods;
    }

    /** Runs the main looper, its clock with it, until the condition holds (the server answers on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s of wall time, because the server threads work in real time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Advances the looper's clock by 20 ms so posted and delayed messages run, then sleeps
            // 20 ms of real time so server threads can answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Starts the activity that an intent names, as the system would. */
    public static Activity launch(Intent intent) throws Exception {
        // The intent must name its component explicitly; an implicit intent has none and fails
        // here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the returned screen is visible and laid out.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the main screen's 我的 page, taps the entry and starts the screen it asks for. */
    public static Activity openFromMine(final int entryId) throws Exception {
        final Activity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
        main.findViewById(R.id.tab_mine).performClick();
        // The page's entries exist only after the tab switch has been processed, hence the wait.
        waitFor(() -> main.findViewById(entryId) != null);
        main.findViewById(entryId).performClick();
        // getNextStartedActivity consumes the intent, so a later read returns the next one or
        // null.
        return launch(shadowOf(main).getNextStartedActivity());
    }

    /** A pull to refresh on the list, as the user's gesture ends it. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) shows the spinner but doesn't call the listener. The listener is
        // therefore read by reflection and called the way a finished gesture would call it.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** A finger drags the list up slowly and lets go, as a user stops a list that cannot move further. */
    public static void drag(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 100 px move is spread over 5000 ms, about 0.02 px per ms, a very slow drag before
        // the finger lifts.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    /**
     * Sets the text directly, without key events or focus changes.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts a screen shows, in layout order. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        // Only the TextView's own visibility is checked; a ViewGroup's children are always
        // visited.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first, with a parent's own text before its children's and each text ending
                // in a newline, so button labels appear too.
                text.append(screenText(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
