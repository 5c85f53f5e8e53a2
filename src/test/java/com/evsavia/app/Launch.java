/*
 * Runs the app's launcher screen in Robolectric against a freshly started Backend and prints its
 * visible views to standard output. main hands the class to JUnit so the Robolectric runner sets
 * up the Android environment. It then prints each failure's trace and exits with status 0 on
 * success or 1 otherwise.
 */
package com.evsavia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): launches the app under Robolectric as a device's launcher does, against the
 * backend replacement on 127.0.0.1, and prints what the first screen shows. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Both base-URL properties must be set before the screen is built, since RetrofitManager
        // reads them on each getApiService call.
        Backend backend = new Backend(0);
        backend.start();
        System.setProperty("BASE_URL", backend.url());
        System.setProperty("BASE_URL1", backend.url());
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is found from the package's launch intent rather than named, so the output
        // follows whatever screen the manifest declares.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, main).setup().get();
        System.out.println("Launched " + launcher.getName() + ", backend at " + backend.url());
        show(screen.getWindow().getDecorView());
        backend.stop();
    }

    /** Each visible view with an id or a text: its id name, then its text. */
    private static void show(View v) {
        // An invisible view hides its whole subtree, so the recursion stops here too.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids in the app's resource package, whose top byte is 0x7f, get a name: 0x7f0a0012
        // >>> 24 is 0x7f, while a framework id or NO_ID (-1) prints as -.
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "-";
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (!id.equals("-") || !text.isEmpty()) {
            System.out.println(id + (text.isEmpty() ? "" : " " + text));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                show(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
