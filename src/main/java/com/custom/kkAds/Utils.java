/*
 * Static helpers that look up a package's launcher activity. AppInstalledAndLaunchable queries for
 * it and then starts it through startActivity. GetAppInstallResolveInfo only resolves and logs it.
 * GetAllLauncherActivity only logs the package of every launcher activity for the current user.
 * Each returns false when no launchable activity is found.
 */
package com.custom.kkAds;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.Toast;

import com.safedk.android.utils.Logger;

import java.util.List;

public class Utils {
    static String TAG = "KKAds Utils";

    public static boolean AppInstalledAndLaunchable(Context context, String packageName) {
        boolean isAppInstalled = false;
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(packageName);

        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> apps = pManager.queryIntentActivities(intent, 0);
        String ActivityName = "";

        // Keeps the name of the last match, so a package with several launcher activities launches
        // the last one in query order.
        for (ResolveInfo ri : apps) {
            ActivityName = ri.activityInfo.name;
        }
        if (apps != null && apps.isEmpty() != true) {
            isAppInstalled = true;
        }

        if (isAppInstalled) {

            try {
                Intent intent1 = new Intent();
                // The component and flag go on the query intent, which already carries MAIN,
                // LAUNCHER and the package. NEW_TASK is required when the context is not an
                // Activity.
                intent.setComponent(new ComponentName(packageName, ActivityName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(context, intent);
            } catch (Exception e) {
                // A failed launch is shown in a toast, but the method still returns true, because
                // the result only records whether a launcher activity was found.
                Toast.makeText(context, "无法启动指定组件: " + e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }


        }

        return isAppInstalled;
    }

    public static boolean GetAllLauncherActivity(Context context, String packageName) {
        boolean isAppInstalled = false;
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        // Passing a null package asks for the launcher activities of every package for the current
        // user.
        List<LauncherActivityInfo> activityList = launcherApps.getActivityList(null, android.os.Process.myUserHandle());

        for (LauncherActivityInfo activityInfo : activityList) {
            ComponentName componentName = activityInfo.getComponentName();
            Log.d(TAG, "GetAllLauncherActivity: " + componentName.getPackageName());
        }

        return isAppInstalled;
    }

    public static boolean GetAppInstallResolveInfo(Context context, String packageName) {

        if (context == null) {
            return false;
        }

        boolean isAppInstalled = false;

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setPackage(packageName);
        // 使用 resolveActivity() 来获取 ResolveInfo 对象
        ResolveInfo launchable = context.getPackageManager().resolveActivity(i, 0);
        Log.d(TAG, "AppInstalledAndLaunchable: " + (launchable != null ? launchable.activityInfo.name : null)); // 打印 app 的启动 Activity

        if (launchable != null) {
            isAppInstalled = true;
        }

        return isAppInstalled;
    }

    public static void startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // The log line is written before the null check, so it appears even when no launch
        // happens.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
