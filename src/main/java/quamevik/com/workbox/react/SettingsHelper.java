/*
 * Exposes account and display settings to JavaScript as the React Native module SettingsHelper.
 * Most getters resolve a promise with a value read from WorkboxPrefs. updateName sends the name to
 * the server through ApiClient and stores it only on success. logout and navigateTo start Android
 * activities from the application context.
 */
package quamevik.com.workbox.react;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import quamevik.com.workbox.ApiClient;
import quamevik.com.workbox.LoginActivity;
import quamevik.com.workbox.PickCompanyActivity;
import quamevik.com.workbox.ProfilePictureActivity;
import quamevik.com.workbox.json.GeneralResponse;
import quamevik.com.workbox.prefs.WorkboxPrefs;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SettingsHelper extends ReactContextBaseJavaModule {

    private static String TAG = SettingsHelper.class.getSimpleName();

    /**
     * Keys under which getConstants publishes Toast durations to JavaScript.
     */
    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    public SettingsHelper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod()
    public void getCompanyCount(Promise promise) {
        promise.resolve(WorkboxPrefs.getCompanyCount());
    }

    @ReactMethod()
    public void getCompanyId(Promise promise) {
        promise.resolve(WorkboxPrefs.getCompanyId());
    }

    @ReactMethod()
    public void getCompanyName(Promise promise) {
        promise.resolve(WorkboxPrefs.getCompanyName());
    }

    /**
     * Name JavaScript uses to find this module on the bridge; the getName(Promise) overload below
     * is a separate bridge method.
     */
    @Override
    public String getName() {
        return "SettingsHelper";
    }

    @ReactMethod
    public void getName(Promise promise) {
        promise.resolve(WorkboxPrefs.getName());
    }

    @ReactMethod
    public void getPhone(Promise promise) {
        promise.resolve(WorkboxPrefs.getPhone());
    }

    @ReactMethod
    public void getProfilePicture(Promise promise) {
        promise.resolve(WorkboxPrefs.getProfilePicture());
    }

    /**
     * JavaScript sees SHORT and LONG mapped to Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    @ReactMethod()
    public void getShowAnimatedFeed(Promise promise) {
        promise.resolve(WorkboxPrefs.isShowAnimatedFeed());
    }

    /**
     * Clears the stored session, then opens LoginActivity. CLEAR_TASK with NEW_TASK empties the
     * task first, so Back cannot return to logged-in screens. NEW_TASK is required because the
     * start comes from a non-activity context.
     */
    @ReactMethod
    public void logout() {
        WorkboxPrefs.logout();
        Intent intent = new Intent(getReactApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getReactApplicationContext().startActivity(intent);

    }

    /**
     * Maps a route string to an activity: "profile" opens ProfilePictureActivity and
     * "change-group" opens PickCompanyActivity. Any other value leaves intent null, so nothing
     * starts.
     */
    @ReactMethod
    public void navigateTo(String whereTo) {
        Intent intent = null;
        Log.v("ROUTING", "GOING TO " + whereTo);
        if(whereTo.equals("profile")) {
            intent = new Intent(getReactApplicationContext(), ProfilePictureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if(whereTo.equals("notifications")) {
        } else if(whereTo.equals("change-group")) {
            intent = new Intent(getReactApplicationContext(), PickCompanyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if(intent != null) {
            getReactApplicationContext().getApplicationContext().startActivity(intent);
        }
    }

    @ReactMethod()
    public void setShowAnimatedFeed(Boolean showAnimatedFeed, Promise promise) {
        Log.v(TAG, "SETTING, WHAT IS showAnimatedFeed " + showAnimatedFeed);
        // Unboxes the Boolean sent from JavaScript and writes it with the current activity as
        // context; the promise then resolves with the string "true", not a boolean.
        WorkboxPrefs.setShowAnimatedFeed(getCurrentActivity(), showAnimatedFeed.booleanValue());
        promise.resolve("true");
    }

    @ReactMethod
    public void updateName(final String name, final Promise promise) {
        // Retrofit's enqueue runs the request asynchronously, so this method returns at once and
        // the promise settles in one of the callbacks.
        ApiClient.getService().setAccountName(name).enqueue(new Callback<GeneralResponse>() {

            @Override
            public void onResponse(final Response<GeneralResponse> response, Retrofit retrofit)
            {
                // A reply outside the 2xx range still arrives here, so it is rejected before
                // anything is stored.
                if (!response.isSuccess()) {
                    promise.reject("error");
                    return;
                }
                Log.v(TAG, "Name updated");
                // The stored name changes only after the server accepts it, never in onFailure.
                WorkboxPrefs.setName(getReactApplicationContext(), name);
                final WritableMap map = Arguments.createMap();
                map.putBoolean("success", true);
                promise.resolve(map);
            }

            @Override
            public void onFailure(final Throwable t) {
                // String.valueOf turns a null message into the text "null", so Log.e always gets a
                // string.
                Log.e(TAG, String.valueOf(t.getMessage()));
                promise.reject("error");
            }
        });
    }
}
