// Stand-in for React Native's ReactInstanceManager: one React instance, built from packages, whose
// native modules live in one ReactApplicationContext. The script bundle itself is not run here.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;
    private LifecycleState lifecycleState;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    /**
     * The context is made here at once, with the packages' modules added, so
     * getCurrentReactContext is never null; React Native creates its context later in the
     * background and returns null until then.
     */
    private ReactInstanceManager(Application application, List<ReactPackage> packages,
                                 LifecycleState initialLifecycleState) {
        reactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
        }
        lifecycleState = initialLifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        backBtnHandler = defaultBackButtonImpl;
        reactContext.onHostResume(activity);
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        backBtnHandler = null;
        reactContext.onHostDestroy();
        lifecycleState = LifecycleState.BEFORE_CREATE;
    }

    /**
     * No script is there to take the press, so it goes straight to the host's default handling.
     */
    public void onBackPressed() {
        backBtnHandler.invokeDefaultOnBackPressed();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Any native module that implements ActivityEventListener gets the result; React Native
        // forwards results only to listeners registered with the context.
        for (NativeModule module : reactContext.getNativeModules()) {
            if (module instanceof ActivityEventListener) {
                ((ActivityEventListener) module).onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    public static class Builder {
        private final List<ReactPackage> packages = new ArrayList<>();
        private Application application;
        // Kept as given; there is no bundle to load or module to start here.
        private String bundleAssetName;
        private String jsMainModuleName;
        private boolean useDeveloperSupport;
        private LifecycleState initialLifecycleState = LifecycleState.BEFORE_CREATE;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setBundleAssetName(String bundleAssetName) {
            this.bundleAssetName = bundleAssetName;
            return this;
        }

        public Builder setJSMainModuleName(String jsMainModuleName) {
            this.jsMainModuleName = jsMainModuleName;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            packages.add(reactPackage);
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            this.useDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            this.initialLifecycleState = initialLifecycleState;
            return this;
        }

        /**
         * Unlike React Native's builder, this one checks none of the given settings, such as a
         * missing application.
         */
        public ReactInstanceManager build() {
            return new ReactInstanceManager(application, packages, initialLifecycleState);
        }
    }
}
