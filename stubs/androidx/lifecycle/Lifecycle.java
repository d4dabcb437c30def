// Stand-in for androidx.lifecycle's Lifecycle: the events an owner goes through.
package androidx.lifecycle;

public abstract class Lifecycle {
    /** Observers that are LifecycleEventObservers hear every event from now on. */
    public abstract void addObserver(LifecycleObserver observer);

    public enum Event {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP
    }
}
