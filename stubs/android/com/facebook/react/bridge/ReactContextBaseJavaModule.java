// Stand-in for React Native's ReactContextBaseJavaModule: a native module that knows its
// ReactApplicationContext.
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * Constants the module gives the script; a module that overrides nothing gives none.
     */
    public Map<String, Object> getConstants() {
        return Collections.emptyMap();
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    protected final Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }
}
