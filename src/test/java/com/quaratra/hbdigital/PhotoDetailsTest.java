/*
 * Tests PhotoDetails for an image item opened from the home grid, a video work, sharing and the
 * loading dialog. work builds the extras a works item passes (type, imag, source_url, prompt,
 * style, image_ratio), with both URLs pointing at files on the test server. Each test checks which
 * view shows the item, the info dialog's fields, and the intent that generate passes on to
 * Painting or AiVideo carrying the same type, prompt, style and ratio.
 */
package com.quaratra.hbdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import cn.jzvd.JzvdStd;
import com.quaratra.hbdigital.ui.activity.AiVideo;
import com.quaratra.hbdigital.ui.activity.HomeActivity;
import com.quaratra.hbdigital.ui.activity.Painting;
import com.quaratra.hbdigital.ui.activity.PhotoDetails;
import com.quaratra.hbdigital.ui.fragment.HomeFragment;
import com.quaratra.hbdigital.utils.SpUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Item details, opened from a home item or a works item. */
public class PhotoDetailsTest extends AppTest {
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Intent work(String type, String style) {
        return new Intent().putExtra("type", type).putExtra("imag", server.baseUrl() + "/files/blank.png")
                .putExtra("source_url", server.baseUrl() + "/files/video.mp4").putExtra("prompt", "海边的灯塔")
                .putExtra("style", style).putExtra("image_ratio", "1280x720");
    }

    @Test
    public void homeItemShowsImageAndInfoAndGeneratesTheSamePainting() {
        SpUtil.put("isone", "1");
        // The stored balance is what the screen shows as remaining points.
        SpUtil.put("tokens", "92");
        HomeActivity home = open(HomeActivity.class);
        RecyclerView grid = HomeFragmentTest.fragmentView(home, HomeFragment.class).findViewById(R.id.list_view);
        // The home grid fills asynchronously; ten items means the first page has arrived.
        waitFor(() -> HomeFragmentTest.count(grid) == 10);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.zyrale).performClick();
        Intent item = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoDetails.class.getName(), item.getComponent().getClassName());
        // Robolectric does not launch the started activity, so the captured intent is used to open
        // PhotoDetails directly.
        PhotoDetails details = open(PhotoDetails.class, item);
        assertEquals(View.VISIBLE, details.findViewById(R.id.imag_back).getVisibility());
        // An image item shows the picture and hides the video player.
        assertEquals(View.GONE, details.findViewById(R.id.jzvd).getVisibility());
        // 8 is the cost shown for an image item; a video work shows 10.
        assertEquals("8", ((TextView) details.findViewById(R.id.text_xhjf)).getText().toString());
        assertEquals("92", ((TextView) details.findViewById(R.id.text_syjf)).getText().toString());

        details.findViewById(R.id.imag_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("文生图", text(info, R.id.text_type));
        assertEquals("512x512", text(info, R.id.text_cc));
        assertEquals("古风", text(info, R.id.text_fg));
        assertEquals("月光下的古城楼阁，灯笼高挂，薄雾缭绕", text(info, R.id.text_ms));
        // The close icon dismisses the info dialog.
        info.findViewById(R.id.imag_gb).performClick();
        assertTrue(!info.isShowing());

        details.findViewById(R.id.text_sczp).performClick();
        Intent same = shadowOf(details).getNextStartedActivity();
        assertEquals(Painting.class.getName(), same.getComponent().getClassName());
        assertEquals("1", same.getStringExtra("type"));
        assertEquals("月光下的古城楼阁，灯笼高挂，薄雾缭绕", same.getStringExtra("prompt"));
        assertEquals("古风", same.getStringExtra("style"));
        assertEquals("512x512", same.getStringExtra("image_ratio"));
        // Generating starts Painting with the item's settings and closes the details screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void videoWorkPlaysItsSourceAndGeneratesTheSameVideo() {
        Intent work = work("3", "赛博朋克");
        PhotoDetails details = open(PhotoDetails.class, work);
        JzvdStd player = details.findViewById(R.id.jzvd);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.imag_back).getVisibility());
        // Type "3" plays the work's source_url in the player instead of showing a picture.
        assertEquals(work.getStringExtra("source_url"), player.jzDataSource.getCurrentUrl());
        assertEquals("10", ((TextView) details.findViewById(R.id.text_xhjf)).getText().toString());
        details.findViewById(R.id.imag_info).performClick();
        assertEquals("文生视频", text(ShadowDialog.getLatestDialog(), R.id.text_type));

        details.findViewById(R.id.text_sczp).performClick();
        Intent same = shadowOf(details).getNextStartedActivity();
        assertEquals(AiVideo.class.getName(), same.getComponent().getClassName());
        assertEquals("3", same.getStringExtra("type"));
        assertEquals("海边的灯塔", same.getStringExtra("prompt"));
        assertEquals("赛博朋克", same.getStringExtra("style"));
        assertEquals("1280x720", same.getStringExtra("image_ratio"));
    }

    @Test
    public void shareOffersTheCapturedPictureThroughTheFileProvider() {
        PhotoDetails details = open(PhotoDetails.class, work("2", ""));
        details.findViewById(R.id.imag_info).performClick();
        // An empty style is shown as the default label.
        assertEquals("默认", text(ShadowDialog.getLatestDialog(), R.id.text_fg));
        details.findViewById(R.id.imag_fx).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Sharing first writes the captured picture to a single file in external files whose name
        // ends with BarcodeBitmap.
        assertEquals(1, details.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith("BarcodeBitmap")).length);
        // The content URI's authority resolves to the FileProvider declared for the app.
        assertEquals(FileProvider.class.getName(),
                details.getPackageManager().resolveContentProvider(uri.getAuthority(), 0).name);
        // Querying the URI must return one row naming a .jpg with a positive size;
        // try-with-resources closes the cursor.
        try (Cursor file = details.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertTrue(file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)).endsWith(".jpg"));
            assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    @Test
    public void aScreensLoadingDialogShowsItsText() {
        PhotoDetails details = open(PhotoDetails.class, work("1", ""));
        // showLoading and hideLoading can be called on any screen; the dialog shows the given
        // text.
        details.showLoading("加载中");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("加载中", text(loading, R.id.jztext));
        details.hideLoading();
        assertTrue(!loading.isShowing());
    }
}
