/*
 * Exercises the search screen against the test server. The screen has a history list stored as a
 * JSON array under the lslist key, a results list inside the fbrefresh view, and a text field
 * whose search action runs a query. open seeds the stored history before the screen is created,
 * and search types a key and fires the editor action as the keyboard would. assertShowing checks
 * that history and results take turns being visible, and row resolves history rows by adapter
 * position. Counts, first titles and load-more come from HomeFragmentTest helpers, and the
 * expected numbers depend on the works the server holds.
 */
package com.quaratra.hbdigital;

import static com.quaratra.hbdigital.HomeFragmentTest.count;
import static com.quaratra.hbdigital.HomeFragmentTest.firstTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.quaratra.hbdigital.ui.activity.Search;
import com.quaratra.hbdigital.utils.SpUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Search, its history and its results. */
public class SearchTest extends AppTest {
    private Search screen;
    private RecyclerView history, results;

    /**
     * The history is written before the screen is created, so the screen builds its first history
     * list from this JSON.
     */
    private void open(String storedHistory) {
        SpUtil.put("lslist", storedHistory);
        screen = open(Search.class);
        history = screen.findViewById(R.id.recyclerView);
        results = screen.findViewById(R.id.list_view);
    }

    /** Types the key and presses the keyboard's search key. */
    private void search(String key) {
        EditText edit = screen.findViewById(R.id.edit_text);
        edit.setText(key);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void assertShowing(boolean showsHistory) {
        idle();
        // h and r are opposite visibilities: the history views are VISIBLE and results GONE when
        // history is expected, and the reverse otherwise.
        int h = showsHistory ? View.VISIBLE : View.GONE, r = showsHistory ? View.GONE : View.VISIBLE;
        assertEquals(h, screen.findViewById(R.id.relative_ls).getVisibility());
        assertEquals(h, history.getVisibility());
        assertEquals(r, screen.findViewById(R.id.fbrefresh).getVisibility());
    }

    private View row(int i, int id) {
        idle();
        // Runs idle first so the adapter's layout has settled; i is therefore an adapter position,
        // not a child index.
        return history.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    @Test
    public void searchSavesTheKeyShowsMatchesAndClearingShowsHistory() {
        open("");
        assertShowing(true);
        search("猫");
        waitFor(() -> count(results) == 3);
        assertShowing(false);
        assertEquals("橘猫午睡", firstTitle(results));
        // The searched key is saved at once as a one-element JSON array.
        assertEquals("[\"猫\"]", SpUtil.get("lslist", ""));
        ((EditText) screen.findViewById(R.id.edit_text)).setText("");
        // Clearing the field by itself switches back to history, without any search action, and
        // the saved key shows as one row.
        assertShowing(true);
        assertEquals(1, count(history));
    }

    @Test
    public void newSearchAfterLoadMoreShowsOnlyItsFirstPage() {
        open("");
        search("的");
        waitFor(() -> count(results) == 10);
        HomeFragmentTest.loadMore(screen.findViewById(R.id.fbrefresh), results);
        waitFor(() -> count(results) == 20);
        // After two pages a new key must replace the list and start again at its first page: 3
        // rows, not 20 plus 3.
        search("猫");
        waitFor(() -> count(results) == 3);
        assertEquals("橘猫午睡", firstTitle(results));
    }

    /** A load-more without network, then a reply that is not JSON (a path with no API). */
    @Test
    public void failedLoadMoreAndUnreadableReplySaySoAndPullingStillWorks() throws Exception {
        open("");
        search("的");
        waitFor(() -> count(results) == 10);
        // With the network off the load-more fails with the network toast, and the loading dialog
        // must already be closed.
        offline();
        HomeFragmentTest.loadMore(screen.findViewById(R.id.fbrefresh), results);
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The host is read for each request, so restoring it two steps later lets the next search
        // succeed.
        SpUtil.put("host", server.baseUrl() + "/x");
        search("的");
        waitFor(() -> "数据异常，请稍后重试".equals(lastToast()));
        SpUtil.put("host", server.baseUrl());
        search("的");
        // The results view becomes visible again only when this search succeeds; the load-more
        // after it reaching 20 shows that paging survived both failures.
        waitFor(() -> screen.findViewById(R.id.fbrefresh).getVisibility() == View.VISIBLE);
        HomeFragmentTest.loadMore(screen.findViewById(R.id.fbrefresh), results);
        waitFor(() -> count(results) == 20);
    }

    @Test
    public void tappingHistorySearchesAgain() {
        open("[\"猫\",\"雨\"]");
        assertEquals(2, count(history));
        // Row 1 is the second stored entry; tapping it puts its text in the field and searches it,
        // which gives its 2 matches.
        row(1, R.id.itemText).performClick();
        waitFor(() -> count(results) == 2);
        assertShowing(false);
        assertEquals("雨", ((EditText) screen.findViewById(R.id.edit_text)).getText().toString());
        assertEquals("雨夜街角", firstTitle(results));
    }

    @Test
    public void deleteModeRemovesEntriesUntilNoneAreLeft() {
        open("[\"猫\",\"雨\",\"城\"]");
        // The delete icons stay hidden until imag_delect switches delete mode on.
        assertEquals(View.GONE, row(0, R.id.imag_sc).getVisibility());
        screen.findViewById(R.id.imag_delect).performClick();
        assertEquals(View.VISIBLE, row(0, R.id.imag_sc).getVisibility());
        // Deleting the middle entry rewrites lslist at once and keeps the order of the rest.
        row(1, R.id.imag_sc).performClick();
        assertEquals("[\"猫\",\"城\"]", SpUtil.get("lslist", ""));
        assertEquals(2, count(history));
        // Two rows are left, so index 1 is now the last entry; deleting from the end keeps index 0
        // valid for the final tap, which leaves an empty array.
        row(1, R.id.imag_sc).performClick();
        row(0, R.id.imag_sc).performClick();
        assertEquals("[]", SpUtil.get("lslist", ""));
        assertEquals(0, count(history));
    }
}
