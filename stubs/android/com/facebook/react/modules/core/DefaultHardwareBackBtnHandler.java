// Stand-in for React Native's DefaultHardwareBackBtnHandler: the host's own back handling, used
// when the script leaves a back press unhandled.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
