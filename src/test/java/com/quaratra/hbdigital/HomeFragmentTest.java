/*
 * Tests the home feed in HomeActivity's HomeFragment: first and later starts, paging by pulling
 * up, refreshing by pulling down, category taps, a refused list and network failures. The static
 * helpers simulate touch pulls, count adapter items, read a grid's first title, find a tab
 * fragment's view by class, open a fully loaded home and wait for a handler message. The effects,
 * member and camera tests reuse them. Tests read server.devices.size() before opening the screen,
 * so the change shows whether this start reported the device.
 */
package com.quaratra.hbdigital;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.quaratra.hbdigital.ui.activity.AiVideo;
import com.quaratra.hbdigital.ui.activity.HomeActivity;
import com.quaratra.hbdigital.ui.activity.Painting;
import com.quaratra.hbdigital.ui.activity.Search;
import com.quaratra.hbdigital.ui.fragment.HomeFragment;
import com.quaratra.hbdigital.utils.SpUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home feed (HomeFragment inside HomeActivity). */
public class HomeFragmentTest extends AppTest {

    /** A finger pull on a refresh layout: down (1) refreshes, up (-1) loads more. */
    static void pull(View layout, int direction) {
        // idle first so the layout has its size before the centre point is taken from its width
        // and height.
        idle();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        // Moving 2 pixels past the touch slop makes the layout treat the gesture as a drag rather
        // than a tap.
        float slop = ViewConfiguration.get(layout.getContext()).getScaledTouchSlop() + 2;
        // far is 60 dp in pixels; at density 2 that is 120 px.
        float far = 60 * layout.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, a move just past the slop, a move to far, then up at far; each step's second value
        // is the offset along y, times direction, so 1 moves down and -1 moves up.
        float[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, slop}, {MotionEvent.ACTION_MOVE, far},
                {MotionEvent.ACTION_UP, far}};
        for (float[] step : steps) {
            // Arguments are evaluated left to right, so downTime is t before the add and eventTime
            // is t plus 20, and t keeps the sum; from a start of 1000 the events carry times 1020,
            // 1040, 1060 and 1080, each with the previous time as its down time.
            MotionEvent e = MotionEvent.obtain(t, t += 20, (int) step[0], x, y + direction * step[1], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Scrolls the list to its end, then pulls up. */
    static void loadMore(View layout, RecyclerView list) {
        // Scrolling to the last item first puts the list at its end, so the upward pull that
        // follows is taken as load more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        pull(layout, -1);
    }

    static int count(RecyclerView list) {
        // -1 means no adapter yet, so a wait for any count cannot pass before the first load sets
        // one.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The title shown at the top of a result grid. */
    static String firstTitle(RecyclerView list) {
        list.scrollToPosition(0);
        idle();
        // Position 0 is laid out by the idle above; without it the holder could be null.
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_name)).getText().toString();
    }

    /** The view of HomeActivity's fragment of that class (fragments reuse ids such as list_view). */
    static View fragmentView(HomeActivity home, Class<?> screen) {
        idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The first fragment of the class wins; getView is null if that fragment has not
            // created its view.
            if (screen.isInstance(f)) return f.getView();
        }
        // Fails the test, naming the class, when no fragment of it is present.
        throw new AssertionError("no " + screen.getSimpleName());
    }

    /** HomeActivity as a returning user opens it, once its feed requests are done. */
    static HomeActivity loadedHome() {
        SpUtil.put("isone", "1");
        HomeActivity home = open(HomeActivity.class);
        RecyclerView grid = fragmentView(home, HomeFragment.class).findViewById(R.id.list_view);
        // 10 is the first page the home grid loads in these tests; returning earlier would leave
        // requests still running.
        waitFor(() -> count(grid) == 10);
        return home;
    }

    /** Waits, without running the main looper, until a reply has handed the handler that code. */
    static void waitForReply(Handler handler, int what) throws InterruptedException {
        // Polls every 10 ms for at most 1000 tries, about 10 s; hasMessages only inspects the
        // queue, so the message stays unhandled for the caller to run.
        for (int i = 0; i < 1000 && !handler.hasMessages(what); i++) Thread.sleep(10);
        assertTrue("no reply", handler.hasMessages(what));
    }

    private static Dialog notice() {
        // The notice is the shown dialog whose text_ok reads "我知道了"; dialogs without a text_ok are
        // skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView ok = d.findViewById(R.id.text_ok);
            if (ok != null && "我知道了".contentEquals(ok.getText())) return d;
        }
        return null;
    }

    @Test
    public void firstStartReportsTheDeviceAndShowsTheFeed() {
        // An empty isone marks a first start: one device report, the notice dialog, and isone
        // stored as "1" afterwards.
        SpUtil.put("isone", "");
        int reports = server.devices.size();
        HomeActivity home = open(HomeActivity.class);
        View root = fragmentView(home, HomeFragment.class);
        RecyclerView strip = root.findViewById(R.id.hxlist), grid = root.findViewById(R.id.list_view);
        Dialog notice = notice();
        assertTrue(notice.isShowing());
        waitFor(() -> count(grid) == 10);
        assertEquals(reports + 1, server.devices.size());
        assertEquals("1", SpUtil.get("isone", ""));
        // The category strip holds four entries, with the first, "推荐", highlighted in white.
        assertEquals(4, count(strip));
        TextView first = strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_szr);
        assertEquals("推荐", first.getText().toString());
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        assertEquals("月下古城", firstTitle(grid));
        notice.findViewById(R.id.text_ok).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void laterStartSkipsReportAndNotice() {
        SpUtil.put("isone", "1");
        int reports = server.devices.size();
        HomeActivity home = open(HomeActivity.class);
        RecyclerView grid = fragmentView(home, HomeFragment.class).findViewById(R.id.list_view);
        waitFor(() -> count(grid) == 10);
        assertNull(notice());
        assertEquals(reports, server.devices.size());
    }

    @Test
    public void pullUpAddsPageTwoAndPullDownRebuildsPageOne() {
        SpUtil.put("isone", "1");
        View root = fragmentView(open(HomeActivity.class), HomeFragment.class);
        RecyclerView grid = root.findViewById(R.id.list_view);
        View refresh = root.findViewById(R.id.fbrefresh);
        waitFor(() -> count(grid) == 10);
        // Holds the last inserted range the observer saw: start, then count.
        int[] inserted = new int[2];
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { inserted[0] = start; inserted[1] = count; }
        });
        loadMore(refresh, grid);
        waitFor(() -> count(grid) == 13);
        // Page two is appended as 3 items at index 10 rather than rebuilding the list, so 10 + 3 =
        // 13.
        assertArrayEquals(new int[] {10, 3}, inserted);
        grid.scrollToPosition(0);
        pull(refresh, 1);
        // The pull down replaces both pages with page one, so the count falls back to 10.
        waitFor(() -> count(grid) == 10);
        assertEquals("月下古城", firstTitle(grid));
    }

    @Test
    public void tappingACategoryReloadsTheGridForIt() {
        SpUtil.put("isone", "1");
        View root = fragmentView(open(HomeActivity.class), HomeFragment.class);
        RecyclerView strip = root.findViewById(R.id.hxlist), grid = root.findViewById(R.id.list_view);
        waitFor(() -> count(grid) == 10);
        // The category at position 1 reloads the grid with its four items.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text_szr).performClick();
        waitFor(() -> count(grid) == 4);
        assertEquals("侠客", firstTitle(grid));
        // idle lets the strip redraw: the tapped category turns white and the first goes back to
        // #8175B7.
        idle();
        TextView second = strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text_szr);
        TextView first = strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_szr);
        assertEquals(Color.WHITE, second.getCurrentTextColor());
        assertEquals(Color.parseColor("#8175B7"), first.getCurrentTextColor());
    }

    @Test
    public void refusedListShowsTheServerMessageAndClosesTheLoadingDialog() {
        SpUtil.put("isone", "1");
        // Removing homeItems makes the server refuse the list; the finally block puts it back even
        // if an assertion fails.
        JsonElement items = server.data.remove("homeItems");
        try {
            open(HomeActivity.class);
            waitFor(() -> "服务器错误".equals(lastToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.data.add("homeItems", items);
        }
    }

    @Test
    public void failedRequestsToastAndLeaveTheFeedUsable() throws Exception {
        SpUtil.put("isone", "1");
        offline();
        View root = fragmentView(open(HomeActivity.class), HomeFragment.class);
        RecyclerView grid = root.findViewById(R.id.list_view);
        View refresh = root.findViewById(R.id.fbrefresh);
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast())); // the categories
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clearing toasts makes each following wait see only the toast of the next request.
        ShadowToast.reset();
        pull(refresh, 1);
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
        pointAtBackend();
        pull(refresh, 1);
        // With the host restored, a pull down loads page one.
        waitFor(() -> count(grid) == 10);
        offline();
        ShadowToast.reset();
        loadMore(refresh, grid);
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
        pointAtBackend();
        loadMore(refresh, grid);
        // After the failed and then restored load more, the grid must reach 20 items.
        waitFor(() -> count(grid) == 20);
    }

    @Test
    public void iconsOpenPaintingVideoAndSearch() {
        SpUtil.put("isone", "1");
        HomeActivity home = open(HomeActivity.class);
        View root = fragmentView(home, HomeFragment.class);
        int[] icons = {R.id.painting, R.id.video, R.id.imag_scean};
        Class<?>[] screens = {Painting.class, AiVideo.class, Search.class};
        // Painting and AiVideo get type "5" and "6"; Search gets no type extra, so getStringExtra
        // returns null.
        String[] types = {"5", "6", null};
        for (int i = 0; i < 3; i++) {
            root.findViewById(icons[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra("type"));
        }
    }
}
