/*
 * Native module, reached from JavaScript as "NetworkHelper", that resolves promises with the API
 * key, the secret key and the company id read through WorkboxPrefs for the app context.
 */
package quamevik.com.workbox.react;

import quamevik.com.workbox.prefs.WorkboxPrefs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class NetworkHelper extends ReactContextBaseJavaModule {
  private static String TAG = NetworkHelper.class.getSimpleName();

  public NetworkHelper(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "NetworkHelper";
  }

  @ReactMethod
  public void getApiKey(Promise promise) {
    // Each getter resolves whatever WorkboxPrefs returns, and none of them calls reject.
    promise.resolve(WorkboxPrefs.getApiKey(getReactApplicationContext()));
  }

  @ReactMethod
  public void getSecretKey(Promise promise) {
    promise.resolve(WorkboxPrefs.getSecretKey(getReactApplicationContext()));
  }

  @ReactMethod
  public void getCompanyId(Promise promise) {
    promise.resolve(WorkboxPrefs.getCompanyId(getReactApplicationContext()));
  }

}
