// Stand-in for androidx.lifecycle's LifecycleOwner: something with a Lifecycle.
package androidx.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
