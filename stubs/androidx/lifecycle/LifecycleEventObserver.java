// Stand-in for androidx.lifecycle's LifecycleEventObserver: hears each event of a Lifecycle.
package androidx.lifecycle;

public interface LifecycleEventObserver extends LifecycleObserver {
    void onStateChanged(LifecycleOwner source, Lifecycle.Event event);
}
