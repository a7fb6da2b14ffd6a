package com.sybelia.model_lib.network;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.support.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The app's HTTP client: token header, form body, answers on the main thread, HTTP errors. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpManagerTest {
    private HttpServer server;
    private String base;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = (ex.getRequestHeaders().getFirst("tbkt-token") + "|" + body).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.createContext("/fail", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void postCarriesTokenAndFormAndAnswersOnMainThread() {
        PreferencesManager.getInstance().putString("tbkt_token", "tok1");
        Map<String, Object> params = new HashMap<>();
        params.put("phone", "13800000000");
        params.put("sid", 21);
        final String[] got = new String[1];
        final boolean[] onMain = new boolean[1];
        OkHttpManager.getInstance().postRequest(app, base + "/echo", new LoadCallBack<String>(app, false) {
            @Override
            protected void onSuccess(Call call, Response response, String s) {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                got[0] = s;
            }
        }, params);
        Waits.until(() -> got[0] != null);
        assertTrue(onMain[0]);
        assertTrue(got[0], got[0].startsWith("tok1|"));
        assertTrue(got[0], got[0].contains("phone=13800000000") && got[0].contains("sid=21"));
    }

    @Test
    public void httpErrorReachesOnErrorWithItsStatus() {
        final int[] code = new int[1];
        OkHttpManager.getInstance().getRequest(app, base + "/fail", new LoadCallBack<String>(app, false) {
            @Override
            protected void onSuccess(Call call, Response response, String s) {
                fail("500 taken as success");
            }

            @Override
            protected void onError(Call call, int errorCode, Exception e) {
                code[0] = errorCode;
            }
        });
        Waits.until(() -> code[0] != 0);
        assertEquals(500, code[0]);
    }
}
