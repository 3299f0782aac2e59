/*
 * Hands React Native one native module, SettingsHelper, built on the bridge's context, with no
 * JavaScript modules or view managers; the app must list this package for JavaScript to reach
 * SettingsHelper.
 */
package quamevik.com.workbox.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsPackage implements ReactPackage {

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // Each call builds a new SettingsHelper; it has no instance fields, so its settings live
        // in WorkboxPrefs.
        modules.add(new SettingsHelper(reactContext));

        return modules;
    }
}
