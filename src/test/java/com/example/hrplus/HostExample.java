/*
 * Lets a person drive HrSdkModule by hand under Robolectric, with the one module, the page and the
 * window manager's shadow shared by every call in the loop. Setup runs in a fixed order: the page
 * is built, a launcher is registered for its package, and the module gets its UniSDKInstance
 * before any call. Each call is then looked up by reflection, run, and its result printed,
 * followed by any activity the call started. At the end the first overlay view is reported.
 */
package com.example.hrplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Plays the uni-app host for the start command: an Activity as the host's page, the module made and
 * handed its instance, then each call of -Dcalls ("name" or "name:argument", ";" between) invoked by
 * name as JavaScript would. "tap" clicks the overlay as a user would. -Dseconds keeps it up after.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so the module's own log lines appear beside the
        // printed results.
        ShadowLog.stream = System.out;
        Activity page = Robolectric.buildActivity(Activity.class).create().get();
        // The host app owns a launcher activity, which a tap on the overlay brings forward.
        ComponentName launcher = new ComponentName(page.getPackageName(), "HostLauncher");
        // With a MAIN/LAUNCHER filter registered, a launch intent for this package resolves to
        // HostLauncher in Robolectric's package manager.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        HrSdkModule module = new HrSdkModule();
        module.mUniSDKInstance = new UniSDKInstance(page);
        // Views added through this window manager show up in getViews(), which is how the overlay
        // is found.
        ShadowWindowManagerImpl screen = Shadow.extract(page.getSystemService(Context.WINDOW_SERVICE));

        // The default runs init, then canDrawOverlays; "showFloatingWindow:0s打卡;tap" would show an
        // overlay and then click it.
        for (String call : System.getProperty("calls", "init;canDrawOverlays").split(";")) {
            // The limit of 2 keeps later colons in the argument, so "a:b:c" gives name "a" and
            // argument "b:c".
            String[] nameAndArgument = call.split(":", 2);
            // getMethods includes inherited public methods, and the first match by name is taken
            // whatever its parameter count.
            Method method = findMethod(nameAndArgument[0]);
            // Only the exact text "tap" clicks; "tap:x" goes on to the method lookup and is
            // refused.
            if (call.equals("tap")) {
                List<View> views = screen.getViews();
                // Only the first view is clicked; performClick returns true when a click listener
                // ran.
                System.out.println("tap -> " + (views.isEmpty() ? "no overlay" : views.get(0).performClick()));
            } else if (method == null || method.getAnnotation(UniJSMethod.class) == null) {
                System.out.println(call + " -> refused: no @UniJSMethod of that name");
            } else {
                // The argument is always passed as one String, and any reflection or invocation
                // exception ends the run.
                Object result = nameAndArgument.length == 1 ? method.invoke(module) : method.invoke(module, nameAndArgument[1]);
                System.out.println(call + " -> " + result);
            }
            // Pops one started intent per call, so each is printed once, after the call that
            // caused it.
            Intent started = shadowOf(page).getNextStartedActivity();
            if (started != null) {
                System.out.println("  started " + started);
            }
        }

        List<View> views = screen.getViews();
        if (views.isEmpty()) {
            System.out.println("overlay: none");
        } else {
            TextView overlay = (TextView) views.get(0);
            System.out.println("overlay: " + overlay.getText() + (overlay.isEnabled() ? ", tappable" : ", not tappable"));
        }
        // With the default of 0 there is no wait; a non-numeric value throws
        // NumberFormatException.
        Thread.sleep(1000L * Integer.parseInt(System.getProperty("seconds", "0")));
    }

    /**
     * Returns null when no public method has that name, which the loop reports as refused.
     */
    private static Method findMethod(String name) {
        for (Method method : HrSdkModule.class.getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        return null;
    }
}
