// Stand-in for Glide's Transition (com.bumptech.glide.request.transition): the stand-in animates
// nothing, so it hands none.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
