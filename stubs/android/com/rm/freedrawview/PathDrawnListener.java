// Stand-in for FreeDrawView's PathDrawnListener: told when a finger starts a path and when it has
// finished one.
package com.rm.freedrawview;

public interface PathDrawnListener {
    void onNewPathDrawn();

    void onPathStart();
}
