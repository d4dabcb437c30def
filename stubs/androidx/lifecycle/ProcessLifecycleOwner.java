// Stand-in for androidx.lifecycle's ProcessLifecycleOwner: the lifecycle of the whole app, driven
// by its activities through ActivityLifecycleCallbacks on the Application. ON_CREATE once;
// ON_START when the first activity starts and ON_RESUME when one then resumes; ON_PAUSE and
// ON_STOP when the last started activity stops (so opening another of the app's activities, such
// as an ad screen, is no trip to the background). A new observer first hears the events up to the
// present state. The manifest's ProcessLifecycleOwnerInitializer attaches it when the app starts;
// where providers are not started (a Robolectric run), get() attaches it, and it then follows the
// activities that start after that.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();
    private static final Lifecycle.Event[] UP = {Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME};

    private final List<LifecycleEventObserver> observers = new CopyOnWriteArrayList<>();
    /** How many of UP have happened since the last stop: 0 to 3. */
    private int state;
    /** The started activities it has seen start: one started before it attached is not counted. */
    private final Set<Activity> started = new HashSet<>();
    private boolean attached;

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            if (observer instanceof LifecycleEventObserver) {
                LifecycleEventObserver eventObserver = (LifecycleEventObserver) observer;
                observers.add(eventObserver);
                for (int i = 0; i < state; i++) {
                    eventObserver.onStateChanged(ProcessLifecycleOwner.this, UP[i]);
                }
            }
        }
    };

    private ProcessLifecycleOwner() {
    }

    public static ProcessLifecycleOwner get() {
        if (!INSTANCE.attached) {
            try {
                attach((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no application to follow", e);
            }
        }
        return INSTANCE;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    static synchronized void attach(Context context) {
        if (INSTANCE.attached) {
            return;
        }
        INSTANCE.attached = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(INSTANCE.new Follower());
        INSTANCE.dispatch(Lifecycle.Event.ON_CREATE, 1);
    }

    private void dispatch(Lifecycle.Event event, int newState) {
        state = newState;
        for (LifecycleEventObserver observer : observers) {
            observer.onStateChanged(this, event);
        }
    }

    private final class Follower implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (started.add(activity) && started.size() == 1 && state == 1) {
                dispatch(Lifecycle.Event.ON_START, 2);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (state == 2) {
                dispatch(Lifecycle.Event.ON_RESUME, 3);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (started.remove(activity) && started.isEmpty()) {
                if (state == 3) {
                    dispatch(Lifecycle.Event.ON_PAUSE, 2);
                }
                if (state == 2) {
                    dispatch(Lifecycle.Event.ON_STOP, 1);
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
