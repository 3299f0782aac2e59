// Stand-in for React Native's DeviceEventManagerModule: its RCTDeviceEventEmitter sends events to
// the script. No script runs here, so the emitter keeps what is emitted, in order.
package com.facebook.react.modules.core;

import android.util.Pair;

import com.facebook.react.bridge.JavaScriptModule;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {
    public static class RCTDeviceEventEmitter implements JavaScriptModule {
        private final List<Pair<String, Object>> emitted = new ArrayList<>();

        public void emit(String eventName, Object data) {
            emitted.add(Pair.create(eventName, data));
        }

        public List<Pair<String, Object>> getEmitted() {
            return emitted;
        }
    }
}
