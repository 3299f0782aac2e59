// Stand-in for React Native's ReadableMap: a map passed between the script and Java.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    String getString(String name);

    HashMap<String, Object> toHashMap();
}
