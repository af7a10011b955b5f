/*
 * Tests the works library screen: a TabLayout with five tabs over a ViewPager, each tab a
 * WorkslFragment that lists the user's works of one type from the test server, with paging and an
 * empty placeholder. Works are created through the POSTAITASK and POSTVIDEO endpoints, or added to
 * server.works directly when a particular status is needed. fragment finds a tab's fragment by the
 * pager's tag, tab selects a tab and waits for its reply, and titles reads the names in a list.
 * The last two tests recreate and destroy the screen to check the state after recreation and a
 * reply that arrives late.
 */
package com.quaratra.hbdigital;

import static com.quaratra.hbdigital.ComicCameraTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.android.material.tabs.TabLayout;
import com.quaratra.hbdigital.net.NetConst;
import com.quaratra.hbdigital.ui.activity.PhotoDetails;
import com.quaratra.hbdigital.ui.activity.WorksLibrary;
import com.quaratra.hbdigital.ui.fragment.WorkslFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The works library and its tabs. */
public class WorksLibraryTest extends AppTest {
    @After
    public void dropGlide() {
        // Tearing Glide down after each test keeps the listener installed by one test out of the
        // next.
        Glide.tearDown();
    }

    /** The tab's fragment, as the pager's adapter tags it (also after the screen is recreated). */
    private static WorkslFragment fragment(WorksLibrary screen, int position) {
        // Finds the page through the fragment manager rather than a held reference, which keeps it
        // valid after recreate.
        return (WorkslFragment) screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    /** The tab's page, after tapping the tab (the first tab is selected at start) and its reply. */
    private static View tab(WorksLibrary screen, int position) {
        if (position > 0) ((TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(position).view.performClick();
        idle();
        View page = fragment(screen, position).getView();
        RecyclerView list = page.findViewById(R.id.list_view);
        View empty = page.findViewById(R.id.linear_zwsj);
        // Either an adapter is set (works came back) or linear_zwsj is shown (none did); either
        // one means the tab's reply has been handled.
        waitFor(() -> list.getAdapter() != null || empty.getVisibility() == View.VISIBLE);
        return page;
    }

    private static List<String> titles(View page) {
        RecyclerView list = page.findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        // Iterates the adapter's item count rather than the laid-out children, so every row is
        // read through row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.text_name)).getText().toString());
        }
        return titles;
    }

    @Test
    public void eachTabListsItsWorksAndADoneWorkOpensDetails() throws Exception {
        String token = logIn();
        // The PNG from ComicCameraTest, base64-encoded as the image field of the two requests that
        // start from a picture.
        String photo = java.util.Base64.getEncoder().encodeToString(ComicCameraTest.PNG);
        post(NetConst.INSTANCE.getPOSTAITASK(), new JSONObject().put("token", token).put("prompt", "小猫").put("style", "古风").put("size", "640x360"));
        post(NetConst.INSTANCE.getPOSTAITASK(), new JSONObject().put("token", token).put("prompt", "水彩").put("image", photo).put("size", "512x512"));
        post(NetConst.INSTANCE.getPOSTVIDEO(), new JSONObject().put("token", token).put("prompt", "海浪").put("style", "卡通").put("size", "960x1280"));
        post(NetConst.INSTANCE.getPOSTVIDEO(), new JSONObject().put("token", token).put("prompt", "跳舞").put("image", photo).put("size", "960x1280"));
        WorksLibrary screen = open(WorksLibrary.class);
        TabLayout tabs = screen.findViewById(R.id.tablayout);
        assertEquals(5, tabs.getTabCount());
        View all = tab(screen, 0);
        assertEquals("全部", tabs.getTabAt(0).getText());
        // Newest first: the four posts come back in reverse order of creation, so row 3 is the
        // first work posted.
        assertEquals(List.of("跳舞", "海浪", "水彩", "小猫"), titles(all));
        row(all.findViewById(R.id.list_view), 3).findViewById(R.id.relative_back).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoDetails.class.getName(), details.getComponent().getClassName());
        // The cat work was posted first of the four, so it sits four from the end of server.works;
        // its result_image must arrive as the imag extra.
        BackendServer.Work cat = server.works.get(server.works.size() - 4);
        // Joining five extras checks them in one assertion: type "1", then the prompt, the style,
        // the size as image_ratio, and the image URL.
        assertEquals("1 小猫 古风 640x360 " + cat.result_image, details.getStringExtra("type") + " " + details.getStringExtra("prompt")
                + " " + details.getStringExtra("style") + " " + details.getStringExtra("image_ratio") + " " + details.getStringExtra("imag"));
        String[] names = {"文生图", "图生图", "文生视频", "图生视频"};
        String[] works = {"小猫", "水彩", "海浪", "跳舞"};
        // Tabs 1 to 4 each list exactly the one work of their kind; the arrays pair each tab's
        // label with the prompt posted for it.
        for (int i = 1; i <= 4; i++) {
            assertEquals(names[i - 1], tabs.getTabAt(i).getText());
            assertEquals(List.of(works[i - 1]), titles(tab(screen, i)));
        }
    }

    @Test
    public void aTabWithoutWorksShowsThePlaceholder() throws Exception {
        String token = logIn();
        // Only one text-to-image work exists, so the video tab at index 4 has nothing to list.
        post(NetConst.INSTANCE.getPOSTAITASK(), new JSONObject().put("token", token).put("prompt", "小猫").put("style", "古风"));
        WorksLibrary screen = open(WorksLibrary.class);
        assertEquals(List.of("小猫"), titles(tab(screen, 0)));
        View video = tab(screen, 4);
        assertEquals(View.VISIBLE, video.findViewById(R.id.linear_zwsj).getVisibility());
        // With no works, fbrefresh is hidden and the placeholder is shown in its place.
        assertEquals(View.GONE, video.findViewById(R.id.fbrefresh).getVisibility());
    }

    /** The stand-in renderer finishes every work at once, so the generating and failed ones are
     *  put into server.works directly. */
    @Test
    public void statusDecidesTheImageAndOnlyADoneWorkOpens() throws Exception {
        Map<View, Object> shown = new HashMap<>();
        // The global listener records, for each image view, the model Glide finished loading, so a
        // placeholder resource id can be told apart from a URL; returning false leaves Glide's
        // normal handling in place.
        Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder().addGlobalRequestListener(new RequestListener<Object>() {
            @Override public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean first) {
                return false;
            }
            @Override public boolean onResourceReady(Object r, Object model, Target<Object> target, DataSource source, boolean first) {
                shown.put(((ViewTarget<?, ?>) target).getView(), model);
                return false;
            }
        }));
        String token = logIn();
        post(NetConst.INSTANCE.getPOSTAITASK(), new JSONObject().put("token", token).put("prompt", "完成").put("style", "古风"));
        BackendServer.Work done = server.works.get(server.works.size() - 1);
        for (String status : new String[]{"1", "3"}) {
            BackendServer.Work work = new BackendServer.Work();
            // The same bid as the finished work, so the added works are listed for the same user.
            work.bid = done.bid;
            work.title = status.equals("1") ? "生成中" : "失败";
            work.status = status;
            work.task_type = "1";
            work.result_image = work.result_info = work.style = work.image_ratio = "";
            server.works.add(work);
        }
        WorksLibrary screen = open(WorksLibrary.class);
        View page = tab(screen, 0);
        RecyclerView all = page.findViewById(R.id.list_view);
        // The two added works follow the posted one in server.works, and newest first puts them
        // ahead: failed, generating, done.
        assertEquals(List.of("失败", "生成中", "完成"), titles(page));
        // The expected model for each row: one mipmap for status "3", another for status "1", and
        // the result_image URL for the finished work.
        Object[] images = {R.mipmap.ico_homemr, R.mipmap.ico_shengchengzhogn, done.result_image};
        for (int i = 0; i < 3; i++) {
            View image = row(all, i).findViewById(R.id.imageView);
            // Glide loads asynchronously, so each row waits until the listener has recorded its
            // view.
            waitFor(() -> shown.containsKey(image));
            assertEquals(images[i], shown.get(image));
        }
        row(all, 0).findViewById(R.id.relative_back).performClick();
        row(all, 1).findViewById(R.id.relative_back).performClick();
        // Taps on the failed and generating rows start nothing; only the finished row opens
        // PhotoDetails.
        assertNull(shadowOf(screen).getNextStartedActivity());
        row(all, 2).findViewById(R.id.relative_back).performClick();
        assertEquals(PhotoDetails.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullingUpAddsTheNextPage() throws Exception {
        // 21 works give a first page of 20 and a second page of one.
        PointsDetailsTest.paintings(logIn(), 21);
        WorksLibrary screen = open(WorksLibrary.class);
        View page = tab(screen, 0);
        RecyclerView all = page.findViewById(R.id.list_view);
        assertEquals(20, all.getAdapter().getItemCount());
        // The first pull-up fails offline; the second, after pointAtBackend, must still fetch page
        // two, so a failed load does not skip that page.
        offline();
        PointsDetailsTest.pullUp(page.findViewById(R.id.fbrefresh));
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
        pointAtBackend();
        PointsDetailsTest.pullUp(page.findViewById(R.id.fbrefresh));
        waitFor(() -> all.getAdapter().getItemCount() == 21);
        // Row 20 is the single item of page two.
        assertEquals("作品0", ((TextView) row(all, 20).findViewById(R.id.text_name)).getText().toString());
    }

    @Test
    public void aRecreatedScreenKeepsEachTabsOwnWorks() throws Exception {
        String token = logIn();
        post(NetConst.INSTANCE.getPOSTAITASK(), new JSONObject().put("token", token).put("prompt", "小猫").put("style", "古风"));
        post(NetConst.INSTANCE.getPOSTVIDEO(), new JSONObject().put("token", token).put("prompt", "海浪").put("style", "卡通"));
        ActivityController<WorksLibrary> screen = Robolectric.buildActivity(WorksLibrary.class).setup();
        // Tab 1 is selected before recreate; afterwards it must list only its own work, not the
        // video work posted too.
        tab(screen.get(), 1);
        screen.recreate();
        assertEquals(List.of("小猫"), titles(tab(screen.get(), 1)));
    }

    @Test
    public void aReplyAfterTheScreenClosedIsDropped() throws Exception {
        String token = logIn();
        post(NetConst.INSTANCE.getPOSTAITASK(), new JSONObject().put("token", token).put("prompt", "小猫").put("style", "古风"));
        ActivityController<WorksLibrary> screen = Robolectric.buildActivity(WorksLibrary.class).setup();
        View page = tab(screen.get(), 0);
        // A pull is started and the test waits on the fragment's handler; the screen is then
        // destroyed and idle runs what remains, and the test passes only if nothing throws.
        HomeFragmentTest.pull(page.findViewById(R.id.fbrefresh), 1);
        HomeFragmentTest.waitForReply(fragment(screen.get(), 0).getHandler(), 1);
        screen.pause().stop().destroy();
        idle();
    }
}
