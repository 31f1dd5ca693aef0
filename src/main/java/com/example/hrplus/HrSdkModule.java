/*
 * Manages one floating TextView drawn over other apps for a uni-app page, through methods called
 * from JavaScript. The methods share static state: init must run first to store the context, wm is
 * fetched on first use, btn is the single view that both show methods reuse, and timer holds the
 * latest countdown. showFloatingWindow shows a label that becomes tappable when its text starts
 * with "0s", and tapping it removes the label and brings the app forward. showFloatingWindow1
 * parses a '#'-separated list and counts down once per second in the log. closeFloatingWindow
 * removes the view.
 */
package com.example.hrplus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Timer;
import java.util.TimerTask;

public class HrSdkModule extends UniModule {

    /**
     * The countdown started by the latest showFloatingWindow1 call, or null before the first one.
     */
    public static Timer timer;

    /**
     * The one overlay view shared by every show call and by close; null means it must be created
     * again.
     */
    public static TextView btn;

    public static Context context;

    public static WindowManager wm;


    /**
     * 设置项目的上下文、这个方法必须先调用
     */
    @UniJSMethod(uiThread = true)
    public void init() {
        Log.e("dev->", "init() called");
        // Every other method reads this static context, so calling them before init leaves context
        // null.
        context = mUniSDKInstance.getContext();
    }

    /**
     * 申请悬浮权限
     */
    @UniJSMethod(uiThread = true)
    public void applyOverlayPermission() {
        // Before Android M the overlay permission is granted at install, so nothing needs to be
        // asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            }
        }
    }

    /**
     * 判断否授权了悬浮权限
     */
    @UniJSMethod(uiThread = false)
    public String canDrawOverlays() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    // The result is "0" when not granted, "1" when granted or before M, and "-1"
                    // if the check throws.
                    return "0";
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-1";
    }


    /**
     * 显示悬浮按钮
     */
    @UniJSMethod(uiThread = true)
    public void showFloatingWindow(String timeStr) {
        // Reusing the view lets repeated calls update the one overlay instead of stacking new
        // ones.
        if (btn == null) {
            btn = new TextView(context);
        }

        btn.setBackgroundResource(R.drawable.app_xfc);
        btn.setPadding(20, 18, 30, 18);
        btn.setTextColor(Color.parseColor("#ffffff"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is removed and cleared before relaunching, so the next show call builds
                // a fresh TextView.
                wm.removeView(btn);
                btn = null;
                PackageManager packageManager = context.getPackageManager();
                // The launch intent for the app's own package brings the app back to the front.
                Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(intent);
            }
        });
        // A disabled view ignores taps, so the click listener only runs once the "0s" prefix has
        // enabled it.
        btn.setEnabled(false);


        if (timeStr.startsWith("0s")) {
            // replace removes every "0s", not only the leading one: "0sDone" becomes "Done", and
            // "0s10s" becomes "1".
            timeStr = timeStr.replace("0s", "");
            btn.setEnabled(true);
        }
        btn.setText(timeStr);
        btn.setGravity(Gravity.CENTER);
        // Width and padding are in pixels, so the size on screen changes with screen density.
        btn.setWidth(370);


        if (wm == null) {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        //设置悬浮抽屉的类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O apps must use the application overlay type, and older versions use
            // the system alert type.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        //设置悬浮抽屉信息
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the window underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.alpha = 1.0f;
        //设置悬浮抽屉位置
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        // With TOP|LEFT gravity, the label sits 1100 pixels below the top edge at the left side.
        params.y = 1100;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A reused TextView that is already on screen only takes the new layout.
        if (btn.getParent() == null) {
            wm.addView(btn, params);
        } else {
            wm.updateViewLayout(btn, params);
        }
    }


    /**
     * 显示悬浮按钮
     */
    @UniJSMethod(uiThread = true)
    public void showFloatingWindow1(String str) {
        if (btn == null) {
            btn = new TextView(context);
        }

        btn.setBackgroundResource(R.drawable.app_xfc);
        btn.setPadding(20, 15, 30, 15);
        btn.setTextColor(Color.parseColor("#ffffff"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // This view stays disabled and its listener is empty, so taps do nothing here.
        btn.setEnabled(false);


        // For "30sLeft#20sMid" the parts are "30sLeft" and "20sMid", and every part must begin
        // with digits followed by 's'.
        String[] parts = str.split("#");
        // The count is kept in a one-element array so the anonymous TimerTask can decrement it;
        // for "30sLeft" it starts at 30.
        int[] remainingSeconds = {Integer.parseInt(parts[0].split("s")[0])};
        // split("s") cuts at every lowercase 's', so "30sLast" shows "30sLa", and the first part
        // needs text after its 's'.
        btn.setText(remainingSeconds[0] + "s" + parts[0].split("s")[1]);


        btn.setGravity(Gravity.CENTER);
        btn.setWidth(370);


        // Only the latest countdown runs, so the earlier timer and its thread are stopped first.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The task first runs after one second and then every second on the Timer's own thread,
        // not the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                remainingSeconds[0]--;
                Log.e("dev->", "run() called ----->倒计时：" + remainingSeconds[0]);
                for (String s : parts) {
                    Log.e("dev->", "run() for----->" + s);
                    // Each part's leading number is compared with the current count, and a part
                    // without a numeric prefix throws on the timer thread.
                    if (Integer.parseInt(s.split("s")[0]) == remainingSeconds[0]) {
                        Log.e("dev->", "符合");
                    }
                }
                if (remainingSeconds[0] <= 0) {
                    Log.e("dev->", "结束取消");
                    // Cancels only this task once the count reaches zero, or on the first tick when it
                    // starts at zero.
                    cancel();
                }
            }
        }, 1000, 1000);


        if (wm == null) {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        //设置悬浮抽屉的类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        //设置悬浮抽屉信息
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.alpha = 1.0f;
        //设置悬浮抽屉位置
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        // This window sits lower than showFloatingWindow's, at 1500 pixels from the top.
        params.y = 1500;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A reused TextView that is already on screen only takes the new layout.
        if (btn.getParent() == null) {
            wm.addView(btn, params);
        } else {
            wm.updateViewLayout(btn, params);
        }
    }


    /**
     * 关闭悬浮窗
     */
    @UniJSMethod(uiThread = true)
    public void closeFloatingWindow() {
        if (btn != null) {
            wm.removeView(btn);
            btn = null;
        }
    }
}
