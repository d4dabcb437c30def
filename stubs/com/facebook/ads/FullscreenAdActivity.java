// Stand-in for Facebook Audience Network (com.facebook.ads), which cannot be had here: the
// stand-in's own full-screen screen, on which it shows its interstitial and rewarded ads, with
// its fill rule and its load callbacks.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** A text that is the ad (a tap on it is a click) and a "Close" button; Back closes it too. */
public class FullscreenAdActivity extends Activity {

    /** What a shown ad reports: shown once it is on screen, clicked on a tap, closed at the end. */
    public interface Session {
        void onShown();

        void onClicked();

        void onClosed();
    }

    private static final Map<Integer, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private int id;

    /** Opens the screen with the given text; a null session reports nothing. */
    public static void show(Context context, String text, Session session) {
        int id = NEXT_ID.incrementAndGet();
        if (session != null) {
            SESSIONS.put(id, session);
        }
        context.startActivity(new Intent(context, FullscreenAdActivity.class)
                .putExtra("id", id).putExtra("text", text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Answers a load on the main looper: an empty placement id, or one ending in "nofill", gets
     * the no-fill error; any other is filled (onFill runs first) and reported loaded.
     */
    static void load(Ad ad, String placementId, AdListener listener, Runnable onFill) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (placementId == null || placementId.isEmpty() || placementId.endsWith("nofill")) {
                listener.onError(ad, new AdError(AdError.NO_FILL, "No fill"));
            } else {
                onFill.run();
                listener.onAdLoaded(ad);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getIntExtra("id", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView ad = new TextView(this);
        ad.setText(getIntent().getStringExtra("text"));
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(v -> {
            Session session = SESSIONS.get(id);
            if (session != null) {
                session.onClicked();
            }
        });
        root.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(close);
        setContentView(root);
        Session session = SESSIONS.get(id);
        if (savedInstanceState == null && session != null) {
            session.onShown();
        }
    }

    @Override
    public void finish() {
        Session session = SESSIONS.remove(id);
        super.finish();
        if (session != null) {
            session.onClosed();
        }
    }
}
