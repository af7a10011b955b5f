/*
 * Checks the four bottom tabs of HomeActivity. A tab click, a TiaozhuanEventBus posted on the
 * default EventBus, a detach and reattach of a tab fragment, and a recreation of the activity must
 * each leave exactly one tab fragment visible, with its label and icon marked. It also checks that
 * the works library icon sends a logged-out user to PhoneLogon and a logged-in user to
 * WorksLibrary.
 */
package com.quaratra.hbdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.quaratra.hbdigital.eventbus.TiaozhuanEventBus;
import com.quaratra.hbdigital.ui.activity.HomeActivity;
import com.quaratra.hbdigital.ui.activity.PhoneLogon;
import com.quaratra.hbdigital.ui.activity.WorksLibrary;
import com.quaratra.hbdigital.ui.fragment.EffectsFragment;
import com.quaratra.hbdigital.ui.fragment.HomeFragment;
import com.quaratra.hbdigital.ui.fragment.MemberFragment;
import com.quaratra.hbdigital.ui.fragment.MyFragment;
import com.quaratra.hbdigital.utils.SpUtil;
import de.greenrobot.event.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The bottom tabs of HomeActivity. */
public class HomeActivityTest extends AppTest {
    /**
     * Parallel arrays by tab index (0 home, 1 effects, 2 member, 3 my); assertTab and the tests
     * use one index across all four.
     */
    private static final int[] TABS = {R.id.linear_home, R.id.linear_effects, R.id.linear_member, R.id.linear_my};
    private static final int[] TEXTS = {R.id.text_home, R.id.text_effects, R.id.text_member, R.id.text_my};
    private static final int[] ICONS = {R.id.imag_home, R.id.imag_effects, R.id.imag_member, R.id.imag_my};
    private static final Class<?>[] SCREENS = {HomeFragment.class, EffectsFragment.class, MemberFragment.class, MyFragment.class};

    /** Only tab i's fragment is visible, and only its label is white and its icon the active one. */
    private static void assertTab(HomeActivity home, int i) {
        // idle first lets a pending fragment transaction commit before visibility is read.
        idle();
        // on[t] is the icon tab t shows while active and off[t] the one while inactive, in the
        // same tab order as ICONS.
        int[] on = {R.mipmap.ico_home, R.mipmap.ico_tx, R.mipmap.ico_hy, R.mipmap.ico_my};
        int[] off = {R.mipmap.ico_homeh, R.mipmap.ico_txh, R.mipmap.ico_hyh, R.mipmap.ico_myh};
        int visible = 0;
        // Counting visible fragments catches both no tab shown and two tabs shown at once; any
        // visible one must be of tab i's class.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                visible++;
                assertEquals(SCREENS[i], f.getClass());
            }
        }
        assertEquals(1, visible);
        for (int t = 0; t < 4; t++) {
            // The active label is #ffffff and the others #BEBEBE; e.g. for i = 2 only text_member
            // is white.
            assertEquals(Color.parseColor(t == i ? "#ffffff" : "#BEBEBE"),
                    ((TextView) home.findViewById(TEXTS[t])).getCurrentTextColor());
            ImageView icon = home.findViewById(ICONS[t]);
            // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
            // compared by resource id rather than by pixels.
            assertEquals((t == i ? on : off)[t], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void eachTabShowsItsFragmentAndHighlightsItself() {
        SpUtil.put("isone", "1");
        HomeActivity home = open(HomeActivity.class);
        assertTab(home, 0);
        // The order returns to tab 0 and tab 2 after others, so switching back to an earlier tab
        // is covered too.
        for (int i : new int[] {1, 2, 3, 0, 2}) {
            home.findViewById(TABS[i]).performClick();
            assertTab(home, i);
        }
    }

    @Test
    public void switchEventOpensTheMemberTab() {
        SpUtil.put("isone", "1");
        HomeActivity home = open(HomeActivity.class);
        // A TiaozhuanEventBus carrying "1" must select index 2, the member tab.
        EventBus.getDefault().post(new TiaozhuanEventBus("1"));
        assertTab(home, 2);
    }

    @Test
    public void worksLibraryIconAsksForLoginFirst() throws Exception {
        SpUtil.put("isone", "1");
        HomeActivity home = open(HomeActivity.class);
        home.findViewById(R.id.imag_zpk).performClick();
        assertEquals("请先登录", lastToast());
        assertEquals(PhoneLogon.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        logIn();
        home.findViewById(R.id.imag_zpk).performClick();
        assertEquals(WorksLibrary.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The queue is empty after WorksLibrary, so the second click started exactly one activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void tabFragmentsSurviveReattachAndRecreation() {
        SpUtil.put("isone", "1");
        // The controller is kept, rather than using open, so the activity can be recreated below.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        screen.get().findViewById(TABS[1]).performClick();
        idle();
        FragmentManager fragments = screen.get().getSupportFragmentManager();
        Fragment tab = fragments.findFragmentById(R.id.fl_content); // the effects tab
        // Detaching and reattaching the fragment in fl_content must bring back the effects tab's
        // visibility and highlight.
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();
        assertTab(screen.get(), 1);

        // recreate rebuilds the activity from its saved state; the manager must then hold one
        // HomeFragment, not a restored one plus a newly added one.
        HomeActivity home = screen.recreate().get();
        idle();
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment).count());
        // A tab click after recreation must still switch tabs.
        home.findViewById(TABS[3]).performClick();
        assertTab(home, 3);
    }
}
