/*
 * Shows the React Native "SelectSticker" component in a plain Activity. It is built like the other
 * React screens but with only the shell, network and settings packages. Lifecycle, back-press and
 * activity-result callbacks are passed on to the ReactInstanceManager so the JavaScript side sees
 * them.
 */
package quamevik.com.workbox.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class SelectStickerActivity extends Activity implements DefaultHardwareBackBtnHandler {
    private static String TAG = SelectStickerActivity.class.getSimpleName();

    private ReactInstanceManager reactInstanceManager;
    private ReactRootView reactRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout rootLayout = new RelativeLayout(this);
        reactRootView = new ReactRootView(this);
        // The bundle comes from assets with developer support off; the instance starts as RESUMED
        // because the activity is about to be shown.
        reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModuleName("index.android")
                .addPackage(new com.facebook.react.shell.MainReactPackage())
                .addPackage(new NetworkPackage())
                .addPackage(new SettingsPackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
        // "SelectSticker" must match the component name registered in the JavaScript bundle.
        reactRootView.startReactApplication(reactInstanceManager, "SelectSticker", null);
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
        if (reactInstanceManager != null) {
            // Lets React release what it attached to this activity.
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
            // Registers this activity as React's default back handler.
            reactInstanceManager.onHostResume(this, this);
        }
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        Log.v(TAG, "HAS ACTIIVTY RESULTS" + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Passes on results of activities that React modules started, so modules listening for
        // activity results receive requestCode, resultCode and data.
        reactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (reactInstanceManager != null) {
            // React handles the press first and falls back to invokeDefaultOnBackPressed if
            // JavaScript ignores it.
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls super so the press does not loop back into React.
        super.onBackPressed();
    }


}
