// Stand-in for Glide's SimpleTarget (com.bumptech.glide.request.target): receives a loaded image.
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.transition.Transition;

public abstract class SimpleTarget<Z> {
    /** Called on the main thread with the image; {@code transition} is always null here. */
    public abstract void onResourceReady(Z resource, Transition<? super Z> transition);
}
