// Stand-in for React Native's ViewManager: makes the native views a script asks for. No package
// here makes any, so only the type is needed.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
