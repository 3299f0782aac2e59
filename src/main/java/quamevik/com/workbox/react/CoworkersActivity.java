/*
 * Hosts the React Native component registered as "Coworkers" inside a plain Activity. onCreate
 * builds a ReactInstanceManager that loads the bundled JavaScript from assets together with the
 * app's native packages. The lifecycle and back-button overrides keep that instance in step with
 * the activity. The nested package adds a CoworkersHelper module whose exit call lets the
 * JavaScript side close this activity.
 */
package quamevik.com.workbox.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoworkersActivity extends Activity implements DefaultHardwareBackBtnHandler {
  private static String TAG = CoworkersActivity.class.getSimpleName();

  private ReactInstanceManager reactInstanceManager;
  private ReactRootView reactRootView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    RelativeLayout rootLayout = new RelativeLayout(this);
    reactRootView = new ReactRootView(this);
    // The bundle is read from assets with developer support off, so no dev server is involved; the
    // instance starts as RESUMED because the activity is about to be shown.
    reactInstanceManager = ReactInstanceManager.builder()
      .setApplication(getApplication())
      .setBundleAssetName("index.android.bundle")
      .setJSMainModuleName("index.android")
      .addPackage(new com.facebook.react.shell.MainReactPackage())
      .addPackage(new NetworkPackage())
      .addPackage(new SettingsPackage())
      .addPackage(new CoworkersHelperPackage())
      .setUseDeveloperSupport(false)
      .setInitialLifecycleState(LifecycleState.RESUMED)
      .build();
    // "Coworkers" must match the component name that the JavaScript bundle registers.
    reactRootView.startReactApplication(reactInstanceManager, "Coworkers", null);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.MATCH_PARENT,
      80
    );
    reactRootView.setLayoutParams(params);
    rootLayout.addView(reactRootView);

    setContentView(rootLayout);
  }



  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Lets React tear down what it attached to this activity.
    if (reactInstanceManager != null) {
      reactInstanceManager.onHostDestroy(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (reactInstanceManager != null) {
      reactInstanceManager.onHostPause(this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (reactInstanceManager != null) {
      // Passing this as the back handler sends back presses that JavaScript does not handle to
      // invokeDefaultOnBackPressed.
      reactInstanceManager.onHostResume(this, this);
    }
  }

  @Override
  public void onBackPressed() {
    // JavaScript gets the back press first; if it does not consume the press, React calls
    // invokeDefaultOnBackPressed.
    if (reactInstanceManager != null) {
      reactInstanceManager.onBackPressed();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void invokeDefaultOnBackPressed() {
    // Goes straight to super, because this.onBackPressed would hand the press to React again.
    super.onBackPressed();
  }

  public class CoworkersHelperPackage implements ReactPackage {
    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
      return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
      List<NativeModule> modules = new ArrayList<>();

      modules.add(new CoworkersHelper(reactContext));

      return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
      return Collections.emptyList();
    }

    public class CoworkersHelper extends ReactContextBaseJavaModule {

      public CoworkersHelper(ReactApplicationContext reactContext) {
        super(reactContext);
      }


      @Override
      public String getName() {
        // JavaScript looks the module up by this exact name.
        return "CoworkersHelper";
      }



      @ReactMethod
      public void exit() {
        Log.v(TAG, "TAPPING EXIT");
        final CoworkersActivity activity = (CoworkersActivity) getCurrentActivity();
        // With no current activity, the call does nothing.
        if (activity != null) {
          // React methods run off the UI thread, so finishing is posted to it; finish() here
          // resolves to the enclosing CoworkersActivity that built this package.
          getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              finish();
            }
          });
        }
      }

    }
  }
}
