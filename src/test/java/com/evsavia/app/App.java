package com.evsavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import com.evsavia.app.login.LoginActivity;
import com.evsavia.app.login.WxLoginActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The tests' ways of driving the app as a user, the host and the WeChat app do. */
final class App {
    private static Backend backend;

    /** The backend replacement on a loopback port, with both base-URL settings pointing at it. */
    static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = new Backend(0);
            backend.start();
        }
        System.setProperty("BASE_URL", backend.url());
        System.setProperty("BASE_URL1", backend.url());
        return backend;
    }

    /** A server for replies the backend never gives, with a base-URL setting pointed at it. */
    static MockWebServer mock(String setting) throws IOException {
        MockWebServer server = new MockWebServer();
        server.start();
        System.setProperty(setting, server.url("/").toString());
        return server;
    }

    /** Ends a mock server and points both settings at the backend again. */
    static void done(MockWebServer server) throws Exception {
        server.shutdown();
        backend();
    }

    /** The latest popup; it must have its screen's window token, as a device refuses a window without one. */
    static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token);
        return popup;
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The text of the latest toast, plain or built from the app's own toast layouts. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View v = t.getView();
        return v instanceof ViewGroup ? ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** Clicks a view and builds the activity that the click starts, from its intent. */
    static <T extends Activity> T open(Activity from, View clicked, Class<T> type) {
        clicked.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The launcher screen, as the device opens it. */
    static WxLoginActivity entry() {
        return Robolectric.buildActivity(WxLoginActivity.class).setup().get();
    }

    /** The password login screen, opened from the entry screen and filled in. */
    static LoginActivity loginScreen(WxLoginActivity entry, String phone, String password) {
        LoginActivity login = open(entry, entry.findViewById(R.id.lin_account_login), LoginActivity.class);
        type(login, R.id.exit_login_phone, phone);
        type(login, R.id.exit_login_password, password);
        return login;
    }

    /** Signs in with an account's password through the login screen; the session is stored. */
    static void signIn() throws Exception {
        backend();
        LoginActivity login = loginScreen(entry(), "13800138000", "art123456");
        login.findViewById(R.id.checkbox_permissions).performClick();
        login.findViewById(R.id.linear_login).performClick();
        await(login::isFinishing);
        assertEquals("io.dcloud.PandoraEntryActivity",
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    static String stored(String key) {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("user_info", Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Stands in for a device with WeChat: a com.tencent.mm package signed with the certificate that
     * WeChat's SDK checks, read from the SDK itself.
     */
    static void installWeChat() throws Exception {
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature((String) f.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** What the app last sent to the WeChat app, as the bundle of the intent that opens it. */
    static Bundle sentToWeChat() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getComponent().getPackageName().equals("com.tencent.mm"));
        return intent.getExtras();
    }

    /** The intent the WeChat app sends with its answer to the given screen, made by WeChat's SDK. */
    static Intent fromWeChat(BaseResp resp, String screen) {
        Context context = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = "com.evsavia.app.wxapi." + screen;
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(context, args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
