package com.belnovel.pms.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.belnovel.framework.net.RetrofitCjiaM;
import com.belnovel.framework.uikit.utils.permissions.PermissionsActivity;
import com.belnovel.hybrid.Hybrid;
import com.belnovel.hybrid.HybridWebView;
import com.belnovel.pms.JobSupport;
import com.belnovel.pms.R;
import com.belnovel.pms.base.cache.AppCache;
import com.belnovel.pms.module.hybrid.CjiaHybrid;
import com.belnovel.pms.ui.LoginActivity;
import com.belnovel.pms.ui.Main2Activity;
import com.belnovel.pms.ui.Main3Activity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A deep link or a push opens the stored module's main screen, then the router page for its code. */
public class RouterJobsTest extends JobSupport {

    @Before
    public void notADoubleTap() throws InterruptedException {
        // HybridRouter drops a page opened within 400 ms of the one before (an earlier test's)
        Thread.sleep(400);
    }

    @Test
    public void deepLinkOpensMainScreenThenRouterPage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dcpms://router?code=order&data=a%26b&pmid=P1"));
        assertEquals(RouterActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // without the storage permissions it asks for them first
        Robolectric.buildActivity(RouterActivity.class, link).setup();
        assertEquals(PermissionsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        grantPermissions();

        // no module stored yet: the user logs in first
        assertEquals(names(LoginActivity.class), names(route(link)));

        AppCache.getInstance().setModule(2);
        List<Intent> started = route(link);
        assertEquals(names(Main2Activity.class, CjiaHybrid.class), names(started));
        assertEquals("router/index.html#/router/order/?data=a%26b&pmid=P1", started.get(1).getStringExtra("url"));
        assertEquals("P1", AppCache.getInstance().getExsourceid());
        assertEquals("P1", RetrofitCjiaM.getInstance().getCjiaHeader().exSourceId);
        assertShowsPage(started.get(1), "router/index.html#/router/order/?data=a%26b&pmid=P1");

        // a link without a code opens the main screen only
        assertEquals(names(Main2Activity.class), names(route(new Intent(Intent.ACTION_VIEW, Uri.parse("dcpms://router?data=x")))));
    }

    @Test
    public void pushOpensMainScreenThenRouterPage() {
        grantPermissions();
        AppCache.getInstance().setModule(3);
        List<Intent> started = route(push("message", "{\"id\":7}"));
        assertEquals(names(Main3Activity.class, CjiaHybrid.class), names(started));
        assertEquals("router/index.html#/router/message/?data=%7B%22id%22%3A7%7D&pmid=CJIA", started.get(1).getStringExtra("url"));
        assertEquals("CJIA", RetrofitCjiaM.getInstance().getCjiaHeader().exSourceId);

        // a push without a code opens the main screen only
        assertEquals(names(Main3Activity.class), names(route(push(null, "x"))));
    }

    private static Intent push(String code, String data) {
        MiPushMessage message = new MiPushMessage();
        if (code != null) message.getExtra().put("code", code);
        message.getExtra().put("data", data);
        return new Intent(RuntimeEnvironment.getApplication(), RouterActivity.class).putExtra(RouterActivity.MI_MESSAGE, message);
    }

    /** Opens RouterActivity with the intent and returns what it starts until it closes, in order. */
    private static List<Intent> route(Intent intent) {
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, intent).setup().get();
        List<Intent> started = new ArrayList<>();
        waitUntil("RouterActivity closes", () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, i); // the newest comes first
            }
            return router.isFinishing();
        });
        return started;
    }

    private static List<String> names(Class<?>... types) {
        List<String> out = new ArrayList<>();
        for (Class<?> type : types) out.add(type.getName());
        return out;
    }

    private static List<String> names(List<Intent> intents) {
        List<String> out = new ArrayList<>();
        for (Intent i : intents) out.add(i.getComponent().getClassName());
        return out;
    }

    /** The page opens the router channel's local file at that route. */
    private static void assertShowsPage(Intent intent, String route) {
        CjiaHybrid page = Robolectric.buildActivity(CjiaHybrid.class, intent).setup().get();
        HybridWebView web = (HybridWebView) ((ViewGroup) page.findViewById(R.id.hybrid_webview_container)).getChildAt(0);
        assertEquals("file://" + Hybrid.getInstance().getWebappPath() + "/" + route, shadowOf(web).getLastLoadedUrl());
        assertTrue(new File(Hybrid.getInstance().getWebappPath(), "router/index.html").isFile());
    }
}
