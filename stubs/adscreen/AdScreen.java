// Part of the outside ad SDKs' stand-ins: the plain full-screen screen on which each of them shows
// its full-screen ads (and Google's its ad inspector), under the SDK's own screen class (Google's
// AdActivity, Pangle's TTAppOpenAdActivity, AppLovin's, Audience Network's and myTarget's
// FullscreenAdActivity, Vungle's AdActivity; each in the manifest). A dark screen with the ad's words
// and a "Close" button: a tap on the words is a click, Close (or Back) ends the showing. Also the fill
// rule and the main-looper posting of the stand-ins with text ids.
package adscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AdScreen extends Activity {
    /** What one showing does when its screen is closed and, if it cares, when it opens and is tapped. */
    public interface Showing {
        default void onShown() {
        }

        default void onClicked() {
        }

        void onClosed();
    }

    private static final String EXTRA_ID = "stand_in_showing";
    private static final String EXTRA_TEXT = "stand_in_text";
    private static final Map<Integer, Showing> SHOWINGS = new HashMap<>();
    private static int lastId;

    private Showing showing;

    /** Starts {@code screen} (this class or a subclass in the manifest) over {@code from}. */
    public static void open(Context from, Class<? extends AdScreen> screen, String text, Showing showing) {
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

    /** The fill rule of the SDK stand-ins with text ids: an empty id, or one ending in "nofill", gets no ad. */
    public static boolean noFill(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty() || adUnitId.endsWith("nofill");
    }

    /** The SDK stand-ins' callbacks arrive on the main looper. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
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
