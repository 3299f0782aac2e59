// Stand-in for React Native's JavaScriptModule: marks a module that lives on the script side.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
