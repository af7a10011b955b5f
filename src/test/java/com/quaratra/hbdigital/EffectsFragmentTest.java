/*
 * Checks the effects tab of HomeActivity. Its list holds three tools, each starting ComicCamera
 * with its own type, name and tool_tag extras. Its pull to refresh must cope with a network
 * failure, a reply that is not JSON and a later good reply. The tab's views are reached through
 * HomeFragmentTest's helpers, because the tabs share view ids such as list_view.
 */
package com.quaratra.hbdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.quaratra.hbdigital.ui.activity.ComicCamera;
import com.quaratra.hbdigital.ui.activity.HomeActivity;
import com.quaratra.hbdigital.ui.fragment.EffectsFragment;
import com.quaratra.hbdigital.utils.SpUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The effects list (EffectsFragment in the effects tab). */
public class EffectsFragmentTest extends AppTest {
    @Test
    public void eachToolOpensThePhotoEffectScreenWithItsTypeNameAndTag() {
        // An isone of "1" opens HomeActivity as for a returning user: no device report and no
        // first-start notice.
        SpUtil.put("isone", "1");
        HomeActivity home = open(HomeActivity.class);
        home.findViewById(R.id.linear_effects).performClick();
        RecyclerView tools = HomeFragmentTest.fragmentView(home, EffectsFragment.class).findViewById(R.id.list_view);
        // The list fills after a request, so the test waits for three items before touching any
        // row.
        waitFor(() -> HomeFragmentTest.count(tools) == 3);
        String[][] expected = {{"1", "人像动漫化", "rxdmh"}, {"2", "图像风格转换", "txfgzh"}, {"3", "黑白图像上色", "hbtxss"}};
        for (int i = 0; i < 3; i++) {
            tools.scrollToPosition(i);
            idle();
            // The click lands on imagback inside the row; getNextStartedActivity then pops that
            // row's intent, so each pass checks only its own start.
            tools.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imagback).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(ComicCamera.class.getName(), next.getComponent().getClassName());
            assertEquals(expected[i][0], next.getStringExtra("type"));
            assertEquals(expected[i][1], next.getStringExtra("name"));
            assertEquals(expected[i][2], next.getStringExtra("tool_tag"));
        }
    }

    @Test
    public void aFailedPullToastsAndALaterPullReloads() throws Exception {
        HomeActivity home = HomeFragmentTest.loadedHome();
        home.findViewById(R.id.linear_effects).performClick();
        View page = HomeFragmentTest.fragmentView(home, EffectsFragment.class);
        RecyclerView tools = page.findViewById(R.id.list_view);
        waitFor(() -> HomeFragmentTest.count(tools) == 3);
        // The adapter object is kept so the last pull counts as a reload only once the list holds
        // a different adapter object.
        RecyclerView.Adapter<?> first = tools.getAdapter();
        offline();
        // Direction 1 pulls down, which asks for a refresh.
        HomeFragmentTest.pull(page.findViewById(R.id.fbrefresh), 1);
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SpUtil.put("host", server.baseUrl() + "/x"); // a path with no API: a reply that is not JSON
        HomeFragmentTest.pull(page.findViewById(R.id.fbrefresh), 1);
        waitFor(() -> "数据异常，请稍后重试".equals(lastToast()));
        // With the host restored, the third pull gets a good reply.
        pointAtBackend();
        HomeFragmentTest.pull(page.findViewById(R.id.fbrefresh), 1);
        waitFor(() -> tools.getAdapter() != first);
    }
}
