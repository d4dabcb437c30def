package com.elterio.admob.overseasadsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.elterio.admob.overseasadsbridge.Activity.IUnityPlayerInterface;
import com.elterio.admob.overseasadsbridge.Activity.Unity6PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The host: starts the program as Android would (under Robolectric) and runs a short example game
 * script that makes the bridge calls the game's C# scripts make and plays the player's taps.
 * Run through ./start with the commands on the command line (README).
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private Activity activity;

    @Test
    public void run() {
        String[] args = System.getProperty("game.args", "").trim().split("\\s+");
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(Unity6PlayerActivity.class, launch).setup().get();
        print("started " + activity.getClass().getSimpleName() + ", content " + describe(frame()));
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "overlay":
                    overlay();
                    break;
                case "":
                    break;
                default:
                    print("unknown command " + args[i]);
            }
        }
    }

    private void overlay() {
        IUnityPlayerInterface player = (IUnityPlayerInterface) activity;
        TextView banner = label("banner");
        TextView badge = label("badge");
        player.AddViewByExternal(banner);
        player.AddViewByExternal(badge, new FrameLayout.LayoutParams(120, 60));
        idle();
        print("after AddViewByExternal: " + describe(frame()));
        player.RemoveViewByExternal(banner);
        player.RemoveViewByExternal(badge);
        idle();
        print("after RemoveViewByExternal: " + describe(frame()));
    }

    private TextView label(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        return view;
    }

    private FrameLayout frame() {
        return ((Unity6PlayerActivity) activity).getUnityPlayerConnection().getFrameLayout();
    }

    static String describe(ViewGroup group) {
        List<String> children = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            String name = child instanceof TextView ? "\"" + ((TextView) child).getText() + "\"" : child.getClass().getSimpleName();
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            children.add(name + " " + lp.width + "x" + lp.height);
        }
        return group.getClass().getSimpleName() + " holding " + children;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void print(String line) {
        System.out.println("[game] " + line);
    }
}
