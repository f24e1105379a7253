package com.belnovel.pms.module.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebViewClient;
import android.widget.RadioButton;

import com.belnovel.framework.net.RetrofitCjiaM;
import com.belnovel.framework.uikit.ui.CommonBrowserActivity;
import com.belnovel.hybrid.Hybrid;
import com.belnovel.hybrid.HybridError;
import com.belnovel.hybrid.HybridWebView;
import com.belnovel.hybrid.HybridWebViewListener;
import com.belnovel.pms.JobSupport;
import com.belnovel.pms.R;
import com.belnovel.pms.base.cache.UserCenter;
import com.belnovel.pms.ui.Main2Activity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

/** H5 pages in CjiaHybrid and the calls their scripts make to native code. */
public class HybridBridgeJobsTest extends JobSupport {

    @Test
    public void pageHostTitleHistoryAndStack() throws Exception {
        // Logs in as the owner on the Main2 home and opens the order page from the + entries; it
        // loads a local file URL under the webapp path, with the route after #.
        CjiaHybrid order = openOrderPage(logIn("13800000000", "abc123", Main2Activity.class));
        HybridWebView web = web(order);
        String webapp = Hybrid.getInstance().getWebappPath();
        assertEquals("file://" + webapp + "/order/index.html#/order/increaseOrder", shadowOf(web).getLastLoadedUrl());
        assertTrue(new File(webapp, "order/index.html").isFile());
        // opened without a title: no bar until the page sets one
        assertEquals(View.GONE, order.findViewById(R.id.title_layout).getVisibility());
        // setheader answers its success callback at once with an empty result, and the title then
        // shows in a visible bar.
        assertEquals("{\"resultCode\":\"0\",\"result\":\"\"}", answer(call(web, "setheader", "{'title':'新增订单','success':'h'}"), "h"));
        assertShows(order, "新增订单");

        // gotopage with vc CjiaHybrid starts another CjiaHybrid, with the url taken relative to
        // the webapp path and data.title as its bar title.
        call(web, "gotopage", "{'vc':'CjiaHybrid','url':'pms/index.html#/messageList','data':{'title':'消息'}}");
        CjiaHybrid messages = next(CjiaHybrid.class);
        assertEquals("file://" + webapp + "/pms/index.html#/messageList", shadowOf(web(messages)).getLastLoadedUrl());
        assertShows(messages, "消息");
        // An empty title hides the bar again, the same as opening without one.
        call(web(messages), "setheader", "{'title':'','success':'h'}");
        assertEquals(View.GONE, messages.findViewById(R.id.title_layout).getVisibility());
        // closing no pages closes none; closing one closes the top page only
        call(web(messages), "gobackstack", "{'back':0}");
        assertFalse(messages.isFinishing());
        call(web(messages), "gobackstack", "{'back':1}");
        assertTrue(messages.isFinishing());
        // The order page beneath stays open, so the pages form a stack and back counts from the
        // top.
        assertFalse(order.isFinishing());

        // the page went on to two more routes: back and goback walk them, then back closes
        for (String route : new String[]{"#/order/increaseOrder", "#/order/a", "#/order/b"}) {
            // Each call appends to the shadow WebView's back list; after three, #/order/b is
            // current with two entries behind it.
            shadowOf(web).pushEntryToHistory("file://" + webapp + "/order/index.html" + route);
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returns true when the back key is used to go back inside the WebView, which
        // leaves #/order/a current.
        assertTrue(order.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(web.getUrl().endsWith("#/order/a"));
        // The goback bridge call walks one step in the same way, to the first route.
        call(web, "goback", "{}");
        assertTrue(web.getUrl().endsWith("#/order/increaseOrder"));
        assertFalse(order.isFinishing());
        // With no history left, back finishes the activity instead.
        order.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(order.isFinishing());
    }

    @Test
    public void bridgeCallsAnswerTheirCallbacks() throws Exception {
        // The home activity is kept because gotopage with nativeHome later has to be delivered to
        // it as a new intent.
        Main2Activity home = logIn("13800000000", "abc123", Main2Activity.class);
        CjiaHybrid page = openOrderPage(home);
        HybridWebView web = web(page);
        // The wrapper is installed before any call, so the list holds only errors raised from here
        // on; it stays empty until the unknown call near the end.
        List<Integer> errors = errors(web);
        String webapp = Hybrid.getInstance().getWebappPath();

        JSONObject device = new JSONObject(answer(call(web, "getdeviceinfo", "{'success':'d'}"), "d")).getJSONObject("result");
        assertEquals("Android", device.getString("operatorSystem"));
        assertEquals("DEV", device.getString("environment"));
        assertEquals("file://" + webapp + "/order", device.getString("curPagePath"));
        assertEquals("owner", new JSONObject(device.getString("user")).getString("accountName"));
        assertEquals("owner", result(call(web, "getuserinfo", "{'success':'u'}"), "u").getString("accountName"));
        // restfulURL is DEV's H5 address, the same value EnvConfigLoader reports as the current H5
        // server URL.
        assertEquals("http://127.0.0.1:8080/h5api", result(call(web, "getenvironmentinfo", "{'success':'e'}"), "e").getString("restfulURL"));
        String token = result(call(web, "gethttpheader", "{'success':'g'}"), "g").getString("userToken");
        assertEquals(UserCenter.instance().getUserToken(), token);
        // The header token is the logged-in user's and the test server holds it in its token
        // table, so it is a live session token.
        assertNotNull(server.state.tokens.get(token));

        // a wrong password answers the failure callback with the backend's message
        call(web, "login", "{'accountName':'owner','password':'abc124','success':'in','failed':'no'}");
        // Login goes over the network and answers asynchronously, so waitUntil polls until the
        // last loaded URL calls the failed callback.
        waitUntil("the login fails", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:no("));
        assertEquals("账号或密码错误", new JSONObject(answer(shadowOf(web).getLastLoadedUrl(), "no")).getString("result"));
        // The backend's message is also toasted by native code.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        call(web, "login", "{'accountName':'owner','password':'abc123','success':'in','failed':'no'}");
        // With the right password, the success callback receives the user.
        waitUntil("the login succeeds", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:in("));
        assertEquals("owner", result(shadowOf(web).getLastLoadedUrl(), "in").getString("accountName"));

        // setdata/getdata round-trip; an expired value answers its code
        assertEquals("{\"resultCode\":\"0\",\"result\":\"1\"}",
                answer(call(web, "setdata", "{'key':'draft','value':{'room':'A1'},'success':'s'}"), "s"));
        // setdata answers result "1"; getdata gives the stored object back as a JSON string in
        // result, not as a nested object.
        assertEquals("{\"room\":\"A1\"}", new JSONObject(answer(call(web, "getdata", "{'key':'draft','success':'r'}"), "r")).getString("result"));
        // The expireTime given here has already passed, so getdata on that key answers the failed
        // callback with resultCode 100002 instead of the value.
        call(web, "setdata", "{'key':'old','value':'1','expireTime':'20000101000000','success':'s'}");
        assertEquals("100002", new JSONObject(answer(call(web, "getdata", "{'key':'old','failed':'f'}"), "f")).getString("resultCode"));

        // the page logs in the user it stored under USER, then logs out
        call(web, "setdata", "{'key':'USER','value':{'accountName':'h5','userToken':'t-h5'},'success':'s'}");
        // changeloginstatus LOGIN takes the user that setdata stored under USER, makes it the
        // native user and puts its token into the HTTP header.
        answer(call(web, "changeloginstatus", "{'loginstatus':'LOGIN','success':'c'}"), "c");
        assertEquals("h5", UserCenter.instance().getUser().accountName);
        assertEquals("t-h5", RetrofitCjiaM.getInstance().getCjiaHeader().userToken);
        // LOGOUT clears the login state.
        answer(call(web, "changeloginstatus", "{'loginstatus':'LOGOUT','success':'c'}"), "c");
        assertFalse(UserCenter.instance().isLogin());

        // This answer lists result before resultCode, unlike setdata's, so the exact string also
        // fixes that field order.
        assertEquals("{\"result\":\"copyTextToPasteboard Success\",\"resultCode\":\"0\"}",
                answer(call(web, "copyTextToPasteboard", "{'copyText':'DC1001','success':'p'}"), "p"));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("DC1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // nativelocation answers its failed callback nl here, not the success callback.
        answer(call(web, "nativelocation", "{'success':'l','failed':'nl'}"), "nl");

        // showloading shows a dialog, and hideloading dismisses that same dialog instance.
        call(web, "showloading", "{}");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        call(web, "hideloading", "{}");
        assertFalse(loading.isShowing());

        // appear registers a callback that is called with no arguments when the page resumes; a
        // pause followed by a resume fires it as javascript:shown().
        call(web, "appear", "{'callback':'shown'}");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        assertEquals("javascript:shown()", shadowOf(web).getLastLoadedUrl());

        // gotopage: Main2's tab, a web page in the app, the browser
        call(web, "gotopage", "{'vc':'nativeHome','data':{'tabindex':1}}");
        // gotopage nativeHome starts Main2Activity with the tab index; the test passes that intent
        // to the existing home itself, and index 1 checks the second tab button.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, started(Main2Activity.class.getName()));
        assertTrue(((RadioButton) home.findViewById(R.id.mainTabButton2)).isChecked());
        // openWebInApp opens CommonBrowserActivity with the given title, loading the remote URL in
        // its own WebView.
        call(web, "gotopage", "{'vc':'openWebInApp','data':{'title':'帮助','url':'http://127.0.0.1:8080/help'}}");
        CommonBrowserActivity browser = next(CommonBrowserActivity.class);
        assertShows(browser, "帮助");
        assertEquals("http://127.0.0.1:8080/help", shadowOf((android.webkit.WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
        // openBrowser starts an intent with no component and the URL as data, which started(null)
        // checks as an implicit intent.
        call(web, "gotopage", "{'vc':'openBrowser','data':{'url':'https://www.example.com/'}}");
        assertEquals(Uri.parse("https://www.example.com/"), started((String) null).getData());

        // an unknown call fails; a page outside the white list is refused, one inside is answered
        assertEquals("[]", errors.toString());
        call(web, "nosuch", "{}");
        // After a page starts on a domain outside the white list, the next call loads nothing, so
        // the last loaded URL stays what it was.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://pages.other.example/x", null);
        String before = shadowOf(web).getLastLoadedUrl();
        assertEquals(before, call(web, "getuserinfo", "{'success':'u2'}"));
        assertEquals("[10002, 10003]", errors.toString());
        // A page on this domain is inside the white list, so the same call is answered again.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://m.site-two.example/x", null);
        answer(call(web, "getuserinfo", "{'success':'u3'}"), "u3");
    }

    @Test
    public void tabPageScriptsGetNoUniversalFileAccess() {
        // The home tab's WebView is found by its own id in the Main2 layout, not in the CjiaHybrid
        // container.
        HybridWebView web = (HybridWebView) logIn("13800000000", "abc123", Main2Activity.class).findViewById(R.id.home_hybridWebView);
        // With universal access from file URLs off, scripts on file: pages cannot read content
        // from other origins.
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void tabPageGetsTheLocationOnlyWhenTheUserAllows() {
        HybridWebView web = (HybridWebView) logIn("13800000000", "abc123", Main2Activity.class).findViewById(R.id.home_hybridWebView);
        final List<Boolean> allowed = new ArrayList<>();
        // The chrome client's prompt is called directly, and the callback must not be called until
        // the dialog's positive button is pressed.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("file://", new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed.add(allow);
            }
        });
        assertEquals("[]", allowed.toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's result reach the callback, with allow set to true.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true]", allowed.toString());
    }

    /** + on the home screen, then 添加订单. */
    private static CjiaHybrid openOrderPage(Main2Activity home) {
        // The + button's dialog of entries appears only after some work, hence waitUntil; the
        // first child is the order entry.
        home.findViewById(R.id.mainTabMiddleButton).performClick();
        waitUntil("the entries", () -> ShadowDialog.getLatestDialog() != null);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.home_entrance_layout)).getChildAt(0).performClick();
        CjiaHybrid page = next(CjiaHybrid.class);
        // the engine loads the page
        HybridWebView web = web(page);
        // The shadow WebView does not run page loads, so the test fires onPageStarted and
        // onPageFinished for the loaded URL itself; the white list check relies on the started
        // page's URL, as the calls near the end of the bridge test show.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return page;
    }

    private static HybridWebView web(Activity page) {
        // The HybridWebView is the first child of this container; the cast fails for any other
        // layout.
        return (HybridWebView) ((ViewGroup) page.findViewById(R.id.hybrid_webview_container)).getChildAt(0);
    }

    /** The page's script calls native code: the WebView navigates to cjiahybrid://name?jsparams=json. Gives what is loaded back. */
    private static String call(HybridWebView web, String name, String json) throws Exception {
        // Single quotes let the tests write JSON inline; they become double quotes before
        // URL-encoding, so {'a':1} is sent as jsparams=%7B%22a%22%3A1%7D.
        String url = "cjiahybrid://" + name + "?jsparams=" + URLEncoder.encode(json.replace('\'', '"'), "UTF-8");
        // The URL is handed to the client as if the page had navigated; idling lets a posted
        // answer load first, and for a call that answers nothing the returned URL is whatever was
        // loaded before.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The JSON a loaded javascript: URL hands to the callback. */
    private static String answer(String url, String callback) {
        String head = "javascript:" + callback + "(";
        // The URL itself is the failure message, so a mismatch shows what was loaded.
        assertTrue(url, url.startsWith(head) && url.endsWith(")"));
        // Strips the head and the closing parenthesis: with callback h, javascript:h({"a":1})
        // gives {"a":1}.
        return url.substring(head.length(), url.length() - 1);
    }

    private static JSONObject result(String url, String callback) throws Exception {
        JSONObject answer = new JSONObject(answer(url, callback));
        // The whole answer is the assertion message; getJSONObject then requires result to be an
        // object, so this helper fits only calls that answer one.
        assertEquals(answer.toString(), "0", answer.getString("resultCode"));
        return answer.getJSONObject("result");
    }

    /** The next started intent, of this activity class or (null) of none. */
    private static Intent started(String className) {
        // Consumes the next started intent; a null component marks an implicit intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        if (className == null) assertNull(intent.getComponent());
        else assertEquals(className, intent.getComponent().getClassName());
        return intent;
    }

    /** The codes of the errors the WebView reports to its host from now on. */
    private static List<Integer> errors(HybridWebView web) {
        final List<Integer> codes = new ArrayList<>();
        // The original listener is kept and every method forwards to it, so the host activity
        // still handles each event, such as a load failure.
        final HybridWebViewListener host = web.getHybridWebViewListener();
        web.setHybridWebViewListener(new HybridWebViewListener() {
            public void hybridWebViewLoadSuccess() {
                host.hybridWebViewLoadSuccess();
            }

            public void hybridWebViewLoadFinished() {
                host.hybridWebViewLoadFinished();
            }

            public void hybridWebViewLoadFail(HybridError error) {
                // The code is recorded before the host sees the error.
                codes.add(error.code);
                host.hybridWebViewLoadFail(error);
            }

            public void hybridHandlerCallbackJS(String name, String data) {
                host.hybridHandlerCallbackJS(name, data);
            }
        });
        return codes;
    }

    @Test
    public void aPageThatFailsToLoadOffersARetry() throws Exception {
        Main2Activity home = logIn("13800000000", "abc123", Main2Activity.class);
        HybridWebView tab = (HybridWebView) home.findViewById(R.id.home_hybridWebView);
        // The home tab's load fails; the error view shows a retry text, and after the click the
        // test finishes the reload itself, which removes the failure text.
        failToLoad(tab, shadowOf(tab).getLastLoadedUrl());
        assertShows(home, "加载失败");
        byText(home, "重新加载").performClick();
        shadowOf(tab).getWebViewClient().onPageFinished(tab, shadowOf(tab).getLastLoadedUrl());
        assertNull(byText(home, "加载失败"));

        CjiaHybrid page = openOrderPage(home);
        HybridWebView web = web(page);
        // The page URL is saved before the bridge call, because the call's answer replaces the
        // last loaded URL.
        String url = shadowOf(web).getLastLoadedUrl();
        call(web, "getuserinfo", "{'success':'u'}"); // the last load is now its answer
        failToLoad(web, url);
        assertShows(page, "加载失败");
        byText(page, "重新加载").performClick();
        // Retry reloads the page URL itself, not the javascript: answer that was loaded last.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertNull(byText(page, "加载失败"));
    }

    /** The network is down: the WebView reports the error, then finishes its own error page. */
    private static void failToLoad(HybridWebView web, String url) {
        // Reports a host lookup failure with the disconnected description, then finishes the page
        // as a WebView does after showing its own error page.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }
}
