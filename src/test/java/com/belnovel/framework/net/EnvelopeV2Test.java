/*
 * Tests the v2 request path end to end against a local HTTP server. Each case scripts the status,
 * resultCode header and body that the server answers, sends a trace upload or a raw post through
 * the app's client, and checks what reaches onNext or onError. The server writes half of the body
 * and then waits on the rest latch before writing the second half, which lets one case show that a
 * download is handed over before it fully arrives. startServer points RetrofitCjiaM at the
 * server's port before each test.
 */
package com.belnovel.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.belnovel.framework.net.http.CjiaHeader;
import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.net.http.ex.SubAPICallback;
import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.record.model.UserBehaviorModel;
import com.belnovel.record.net.ApiWrapperRecord;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The v2 envelope through RetrofitCjiaM, HeaderInterceptorV2, GsonConverterFactoryV2 and
 * SubAPICallback, and downloads through the v1 client, against a server on 127.0.0.1 that answers
 * what each case scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeV2Test {

    /**
     * Posts a plain String body, so one case can check that the v2 client sends such a body
     * exactly as given.
     */
    interface RawApi {
        @POST("echo")
        Observable<RestFullApi> post(@Body String json);
    }

    private HttpServer server;
    /**
     * These fields are written on the test thread and read on the server's handler thread, hence
     * volatile.
     */
    private volatile int status;
    private volatile String resultCode;
    private volatile String body;
    private volatile String received;
    /**
     * A zero count makes await return at once, so the whole body is sent unless a case replaces
     * this latch.
     */
    private volatile CountDownLatch rest = new CountDownLatch(0);

    private RestFullApi next;
    private AppException error;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // client's base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads the request to its end, so received holds the whole body the client sent.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            received = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            if (resultCode != null) exchange.getResponseHeaders().add("resultCode", resultCode);
            // The full length is declared up front, so the client knows the body size while only
            // half of it has been written.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                // the first half, and the rest once the case lets it go
                os.write(out, 0, out.length / 2);
                os.flush();
                rest.await();
                os.write(out, out.length / 2, out.length - out.length / 2);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        server.start();
        CjiaHeader header = new CjiaHeader();
        header.userToken = "t1";
        RetrofitCjiaM.getInstance().init(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.getAddress().getPort(), header);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Resets next and error so each case sees only this call's outcome. The assertions read them
     * straight after subscribe, so the callback must have run by the time subscribe returns.
     */
    private void call(int httpStatus, String code, String json) {
        status = httpStatus;
        resultCode = code;
        body = json;
        next = null;
        error = null;
        ApiWrapperRecord.uploadClientTraceLog(new UserBehaviorModel()).subscribe(new SubAPICallback<RestFullApi>() {
            @Override
            protected void onError(AppException e) {
                error = e;
            }

            @Override
            public void onNext(RestFullApi restFullApi) {
                next = restFullApi;
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    @Test
    public void successReachesOnNext() {
        call(200, "0", "{\"resultCode\":0,\"resultMessage\":\"ok\"}");
        assertNull(error);
        assertEquals("ok", next.resultMessage);
    }

    @Test
    public void serverCodesBecomeManualErrors() {
        call(200, "15030003", "{\"resultCode\":15030003,\"resultMessage\":\"token invalid\"}");
        assertEquals(AppException.ErrorType.MANUAL, error.type);
        assertEquals(15030003, error.responseCode);
        assertEquals("token invalid", error.responseMessage);

        // A second call in the same case: a negative code also ends in onError, and next stays
        // null.
        call(200, "-401", "{\"resultCode\":-401,\"resultMessage\":\"relogin\"}");
        assertNull(next);
        assertEquals(AppException.ErrorType.MANUAL, error.type);
        assertEquals(-401, error.responseCode);
    }

    @Test
    public void transportFailuresAreTyped() {
        // A body that is not JSON is a parse error whatever the resultCode header says, whether 5
        // or 0.
        call(200, "5", "not json");
        assertEquals(AppException.ErrorType.PARSE_JSON, error.type);

        call(200, "0", "not json");
        assertEquals(AppException.ErrorType.PARSE_JSON, error.type);

        // An HTTP 500 is typed SERVER even when the body is readable.
        call(500, "0", "{}");
        assertEquals(AppException.ErrorType.SERVER, error.type);

        // With the server stopped the connection fails, and the error is typed IO.
        server.stop(0);
        call(200, "0", "{}");
        assertEquals(AppException.ErrorType.IO, error.type);
    }

    @Test
    public void v1ErrorWithoutResultIsManual() throws Exception {
        // The v1 client throws from execute instead of calling back. A resultCode of 5 with no
        // result becomes a MANUAL error carrying that code.
        status = 200;
        resultCode = "5";
        body = "{\"resultCode\":5}";
        try {
            ApiWrapper.downloadFile("file").execute();
            fail();
        } catch (AppException e) {
            assertEquals(AppException.ErrorType.MANUAL, e.type);
            assertEquals(5, e.responseCode);
        }
    }

    @Test
    public void downloadIsReadWhileItArrives() throws Exception {
        status = 200;
        resultCode = "0";
        body = "{\"resultCode\":0}";
        // One count holds back the second half until the test has the body object in hand.
        rest = new CountDownLatch(1);
        // execute can only return here while half of the body is still held back, which shows the
        // response is handed over before it fully arrives. string then reads the rest.
        try (ResponseBody download = ApiWrapper.downloadFile("file").execute().body()) {
            rest.countDown();
            assertEquals(body, download.string());
        } finally {
            // Released again in finally, so the server thread is not left waiting if execute or an
            // assertion fails. countDown on a zero count does nothing.
            rest.countDown();
        }
    }

    @Test
    public void stringBodyIsSentAsItIs() {
        status = 200;
        resultCode = "0";
        body = "{\"resultCode\":0}";
        // toBlocking waits for the response, so received is set by the time the assertion runs.
        ApiWrapper.getRetrofitV2().create(RawApi.class).post("{\"orderId\":12}").toBlocking().first();
        assertEquals("{\"orderId\":12}", received);
    }
}
