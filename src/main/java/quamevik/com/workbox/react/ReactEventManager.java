/*
 * React package that registers one native module, ReactEventManagerHelper, so JavaScript can push
 * maps into the app's EventBus. Each send call wraps the ReadableMap in a ReadableMapEvent and
 * posts it on the default bus, where subscribers registered for that event type receive it.
 */
package quamevik.com.workbox.react;

import android.util.Log;

import quamevik.com.workbox.events.ReadableMapEvent;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReactEventManager implements ReactPackage {
  @Override
  public List<Class<? extends JavaScriptModule>> createJSModules() {
    // No JavaScript modules or view managers are added; the package adds only the native module.
    return Collections.emptyList();
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();

    modules.add(new ReactEventManagerHelper(reactContext));

    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  public class ReactEventManagerHelper extends ReactContextBaseJavaModule {

    public ReactEventManagerHelper(ReactApplicationContext reactContext) {
      super(reactContext);
    }


    @Override
    public String getName() {
      // JavaScript reaches the module under this name.
      return "ReactEventManagerHelper";
    }


    @ReactMethod
    public void send(ReadableMap data) {
      Log.v("ROUTING", "GOT REACT .send " + data.toString());
      // Only subscribers registered on the default bus see the event; on which thread they get it
      // depends on each subscriber's thread mode, because send runs on React's native-modules
      // thread.
      EventBus.getDefault().post(new ReadableMapEvent(data));
    }

  }


}
