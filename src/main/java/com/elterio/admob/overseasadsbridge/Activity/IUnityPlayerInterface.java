/*
 * Declares how outside code adds or removes views on the Unity player's screen, with or without
 * layout params.
 */
package com.elterio.admob.overseasadsbridge.Activity;

import android.view.View;
import android.widget.FrameLayout;

public interface IUnityPlayerInterface {

    public void AddViewByExternal(View view, FrameLayout.LayoutParams layoutParams);
    public void AddViewByExternal(View view);
    public void  RemoveViewByExternal(View view);
}
