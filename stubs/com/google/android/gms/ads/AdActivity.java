// Stand-in for Google Mobile Ads' AdActivity (com.google.android.gms.ads): the full-screen screen
// its full-screen ads and its ad inspector open. A plain dark screen with the ad's words and a
// "Close" button: a tap on the words is a click, Close (or Back) ends the showing. The Pangle
// stand-in's app-open screen uses it too (TTAppOpenAdActivity).
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AdActivity extends Activity {
    /** What one showing does when its screen opens, is tapped and is closed. */
    public interface Showing {
        void onShown();

        void onClicked();

        void onClosed();
    }

    private static final String EXTRA_ID = "stand_in_showing";
    private static final String EXTRA_TEXT = "stand_in_text";
    private static final Map<Integer, Showing> SHOWINGS = new HashMap<>();
    private static int lastId;

    private Showing showing;

    /** Starts {@code screen} (this class or a subclass in the manifest) over {@code from}. */
    public static void open(Context from, Class<? extends AdActivity> screen, String text, Showing showing) {
        int id;
        synchronized (SHOWINGS) {
            id = ++lastId;
            SHOWINGS.put(id, showing);
        }
        Intent intent = new Intent(from, screen).putExtra(EXTRA_ID, id).putExtra(EXTRA_TEXT, text);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (SHOWINGS) {
            showing = SHOWINGS.remove(getIntent().getIntExtra(EXTRA_ID, 0));
        }
        if (showing == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(33, 33, 33));
        TextView ad = new TextView(this);
        ad.setText(getIntent().getStringExtra(EXTRA_TEXT));
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(22);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(v -> showing.onClicked());
        root.addView(ad, new FrameLayout.LayoutParams(-1, -1));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> close());
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        setContentView(root);
        showing.onShown();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onDestroy() {
        close();
        super.onDestroy();
    }

    private void close() {
        Showing closed = showing;
        showing = null;
        if (closed != null) {
            finish();
            closed.onClosed();
        }
    }
}
