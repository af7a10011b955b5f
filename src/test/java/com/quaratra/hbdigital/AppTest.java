package com.quaratra.hbdigital;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import backend.BackendServer;
import com.quaratra.hbdigital.net.NetConst;
import com.quaratra.hbdigital.utils.SpUtil;
import de.greenrobot.event.EventBus;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: the backend stand-in on a free local port, the "host" setting on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;
    private static int phones;

    @Before
    public void pointAtBackend() {
        if (server == null) server = BackendServer.start(0);
        SpUtil.put("host", server.baseUrl());
    }

    /**
     * EventBus's default instance and FileProvider's roots (each test has its own directories)
     * outlive one test inside a Robolectric sandbox.
     */
    @After
    public void dropSandboxStatics() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Points the "host" setting at a closed local port, so that the next requests fail. */
    protected static void offline() throws java.io.IOException {
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            SpUtil.put("host", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (network replies land on OkHttp's threads first). */
    protected static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The text of the app's latest toast (ToastUtils shows it in its own view), or null. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textItem)).getText().toString();
    }

    /** A new phone number, so that tests sharing one backend do not share accounts. */
    protected static String newPhone() {
        return String.format("139%08d", ++phones);
    }

    /** Logs a new user in by SMS on the backend and stores the token as PhoneLogon does. */
    protected static String logIn() throws Exception {
        String phone = newPhone();
        post(NetConst.INSTANCE.getGETCODE(), new JSONObject().put("mobile", phone));
        JSONObject reply = post(NetConst.INSTANCE.getLOGON(),
                new JSONObject().put("mobile", phone).put("sendcode", server.lastCode(phone)));
        String token = reply.getJSONObject("data").getString("token");
        SpUtil.put("token", token);
        return token;
    }

    protected static JSONObject post(String url, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
