// Stand-in for the Android device that hosts the app: Robolectric plays the phone. It starts the
// backend stand-in, points the app's "host" setting at it, opens the launcher activity as a user
// would, lets the main looper run, then prints what the screen shows and saves it as a PNG.
// Run by the README's start command (mvn test -Dtest=StartApp); the test run leaves it out.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.BackendServer;
import com.quaratra.hbdigital.utils.SpUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        SpUtil.put("host", server.baseUrl());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = open(launch);
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) shown = open(next);
        System.out.println("== Screen: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("== Dialog:");
            printTexts(dialogView);
        }
        int w = 720, h = 1280;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(root, canvas, w, h, 0);
        if (dialogView != null) {
            canvas.drawColor(0x99000000);
            draw(dialogView, canvas, w * 9 / 10, h, w / 20);
        }
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Saved " + png.getAbsolutePath());
        server.stop();
    }

    private static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Robolectric's paused main looper runs posted work only when told to, unlike a device's,
        // so this loop alternates 100 ms of real sleep, which lets other threads progress, with
        // 100 ms of looper time, about 3 s in all.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }

    private static void draw(View view, Canvas canvas, int w, int h, int left) {
        // No window manager lays the view out here as a device would, so it is measured by hand at
        // exactly the given width and at most the given height, then laid out at its measured
        // size.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int top = (h - view.getMeasuredHeight()) / 2;
        canvas.save();
        canvas.translate(left, view instanceof ViewGroup && left == 0 ? 0 : top);
        view.draw(canvas);
        canvas.restore();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
