/*
 * Checks HrSdkModule's JavaScript-callable methods under Robolectric, with each test starting from
 * a fresh Activity set up as host and init already called. Results are observed through three
 * channels: the window manager shadow's view list for the overlay, the activity shadow's started
 * intents, and log lines under tag "dev->". The module keeps context, btn, wm and timer in static
 * fields, so they outlive each module object. For that reason a teardown cancels the timer and
 * clears them after every test.
 */
package com.example.hrplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class HrSdkModuleTest {

    private Activity page;
    private HrSdkModule module;
    private ShadowWindowManagerImpl screen;

    @Before
    public void joinAsHost() {
        page = Robolectric.buildActivity(Activity.class).create().get();
        screen = Shadow.extract(page.getSystemService(Context.WINDOW_SERVICE));
        module = new HrSdkModule();
        // The instance must be set before init(); the first test checks that init stores this page
        // as the static context.
        module.mUniSDKInstance = new UniSDKInstance(page);
        module.init();
    }

    @After
    public void resetStatics() {
        // A countdown started by showFloatingWindow1 may still be scheduled; cancelling it stops
        // it from firing into the next test.
        if (HrSdkModule.timer != null) {
            HrSdkModule.timer.cancel();
        }
        HrSdkModule.btn = null;
        HrSdkModule.context = null;
        HrSdkModule.wm = null;
    }

    /**
     * Fails unless exactly one view is present, so repeated shows must reuse one overlay rather
     * than add a second.
     */
    private TextView onlyOverlay() {
        List<View> views = screen.getViews();
        assertEquals(1, views.size());
        return (TextView) views.get(0);
    }

    @Test
    public void initKeepsTheHostContext() {
        assertSame(page, HrSdkModule.context);
    }

    @Test
    public void canDrawOverlaysAnswersZeroWhenDeniedAndOneWhenGranted() {
        // ShadowSettings holds the permission globally, so both states are set and checked inside
        // this one test.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals("0", module.canDrawOverlays());
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals("1", module.canDrawOverlays());
    }

    @Test
    public void applyOverlayPermissionOpensTheSettingsScreenOnlyWhenDenied() {
        ShadowSettings.setCanDrawOverlays(false);
        module.applyOverlayPermission();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The data URI names the app's own package, so the settings screen opens for this app.
        assertEquals(Uri.parse("package:com.example.hrplus"), intent.getData());

        ShadowSettings.setCanDrawOverlays(true);
        module.applyOverlayPermission();
        // Null means no intent was started once the permission is already granted.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void showFloatingWindowUpdatesItsOverlayAndIsTappableOnlyForLeadingZeroSeconds() {
        // A text with a nonzero leading count is shown as is and disabled; with "0s" the prefix is
        // dropped, giving "打卡", and the overlay becomes tappable.
        module.showFloatingWindow("10s后可打卡");
        assertEquals("10s后可打卡", onlyOverlay().getText().toString());
        assertFalse(onlyOverlay().isEnabled());

        module.showFloatingWindow("0s打卡");
        assertEquals("打卡", onlyOverlay().getText().toString());
        assertTrue(onlyOverlay().isEnabled());
    }

    @Test
    public void tapRemovesTheOverlayAndBringsTheAppForward() {
        ComponentName launcher = new ComponentName(page.getPackageName(), "HostLauncher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without this launcher the package has no launch intent to start, and the assertion below
        // could not get a component.
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        module.showFloatingWindow("0s打卡");

        onlyOverlay().performClick();

        assertTrue(screen.getViews().isEmpty());
        assertEquals(launcher, shadowOf(page).getNextStartedActivity().getComponent());
    }

    @Test
    public void showFloatingWindow1ShowsTheFirstPartAndCountsDownToZero() throws InterruptedException {
        ShadowLog.clear();
        // The overlay is created first; then, for "2s等待#1s提醒", the part before '#' is shown and
        // its leading 2 starts the countdown.
        module.showFloatingWindow("10s后可打卡");
        module.showFloatingWindow1("2s等待#1s提醒");
        assertEquals("2s等待", onlyOverlay().getText().toString());
        assertFalse(onlyOverlay().isEnabled());

        // The countdown runs on its own schedule, so the test polls the log every 50 ms for up to
        // 10 seconds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!logged("结束取消") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // Both messages must appear under tag "dev->": "符合" during the count and "结束取消" when it
        // ends.
        assertTrue(logged("符合"));
        assertTrue(logged("结束取消"));
    }

    @Test
    public void showFloatingWindow1RejectsAPartWithoutANumber() {
        // "等待s" has no digits before 's', so parsing the count throws, and the exception reaches
        // the caller.
        assertThrows(NumberFormatException.class, () -> module.showFloatingWindow1("等待s#1s提醒"));
    }

    @Test
    public void closeFloatingWindowRemovesTheOverlayAndThenDoesNothing() {
        module.showFloatingWindow("10s后可打卡");
        module.closeFloatingWindow();
        assertTrue(screen.getViews().isEmpty());
        // A second close with no overlay present must not throw and must leave the screen empty.
        module.closeFloatingWindow();
        assertTrue(screen.getViews().isEmpty());
    }

    private static boolean logged(String message) {
        // The message must match exactly; ShadowLog.clear at the start of the countdown test drops
        // entries from earlier steps.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dev->")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
