/*
 * Tests the PointsDetails ledger: entries newest first, a second page loaded by pulling up
 * (including after a failed pull), and the placeholder for an empty ledger. openDetails passes a
 * balance and an expiry date, which the header shows as given. entry joins a row's name and amount
 * so a whole row can be compared in one assertion.
 */
package com.quaratra.hbdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.quaratra.hbdigital.net.NetConst;
import com.quaratra.hbdigital.ui.activity.PointsDetails;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Points details; its helpers serve WorksLibraryTest too. */
public class PointsDetailsTest extends AppTest {
    /** n text-to-image works (titles 作品0..) at 1 point each, through the server's own requests. */
    static void paintings(String token, int n) throws Exception {
        JsonObject costs = server.data.getAsJsonObject("costs");
        // Painting cost is lowered to 1 so many works fit within the 100-point welcome credit;
        // finally puts back 8 even if a request throws, so later tests see the normal cost.
        costs.addProperty("painting", 1);
        try {
            for (int i = 0; i < n; i++) {
                post(NetConst.INSTANCE.getPOSTAITASK(), new JSONObject().put("token", token)
                        .put("prompt", "作品" + i).put("style", "古风").put("size", "512x512"));
            }
        } finally {
            costs.addProperty("painting", 8);
        }
    }

    /** Scrolls the list to its end, then a finger pulls up on the refresh layout and lets go. */
    static void pullUp(View refresh) {
        RecyclerView list = refresh.findViewById(R.id.list_view);
        // The list must show its last item before a pull-up asks for more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() * 0.8f;
        // The finger goes down at 80% of the height, moves 20 and then 150 pixels up, and lifts;
        // the events are 20 ms apart.
        float[] ys = {y, y - 20, y - 150, y - 150};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, actions[i], x, ys[i], 0);
            refresh.dispatchTouchEvent(event);
            // Returns the event to the pool once the view has handled it.
            event.recycle();
        }
    }

    private static PointsDetails openDetails() {
        return open(PointsDetails.class, new Intent().putExtra("tokens", "92").putExtra("vipovertime", "2027-01-31"));
    }

    private static String entry(RecyclerView list, int position) {
        View row = ComicCameraTest.row(list, position);
        return ((TextView) row.findViewById(R.id.text_name)).getText() + " " + ((TextView) row.findViewById(R.id.text_jf)).getText();
    }

    @Test
    public void ledgerShowsCreditsAndDebitsNewestFirst() throws Exception {
        String token = logIn();
        post(NetConst.INSTANCE.getPOSTAITASK(), new JSONObject().put("token", token).put("prompt", "山").put("style", "古风"));
        PointsDetails screen = openDetails();
        assertEquals("92", ((TextView) screen.findViewById(R.id.text_zjf)).getText().toString());
        assertEquals("2027-01-31到期", ((TextView) screen.findViewById(R.id.text_time)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        // One painting debit plus the welcome credit makes 2 entries, the newest first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("AI绘画 -8", entry(list, 0));
        assertEquals("新用户赠送 +100", entry(list, 1));
    }

    @Test
    public void pullingUpAddsTheNextPage() throws Exception {
        paintings(logIn(), 16);
        PointsDetails screen = openDetails();
        RecyclerView list = screen.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        // 16 debits plus the welcome credit make 17 entries; the first page holds 15 of them.
        assertEquals(15, list.getAdapter().getItemCount());
        offline(); // a failed pull says so, and the next one still fetches page 2
        pullUp(screen.findViewById(R.id.fbrefresh));
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Requests reach the backend again, so the next pull fetches page 2.
        pointAtBackend();
        pullUp(screen.findViewById(R.id.fbrefresh));
        // 15 from page 1 plus the 2 oldest entries gives 17.
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        assertEquals("AI绘画 -1", entry(list, 15));
        assertEquals("新用户赠送 +100", entry(list, 16));
    }

    /** No request leaves an account without its welcome entry, so the test takes it off the ledger. */
    @Test
    public void anEmptyLedgerShowsThePlaceholder() throws Exception {
        String bid = server.tokens.get(logIn()).bid;
        // Removes every ledger entry of this account, so the list request returns nothing.
        server.ledger.removeIf(e -> e.bid.equals(bid));
        PointsDetails screen = openDetails();
        View empty = screen.findViewById(R.id.linear_zwsj);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // With no entries the placeholder replaces the refresh layout.
        assertEquals(View.GONE, screen.findViewById(R.id.fbrefresh).getVisibility());
    }
}
