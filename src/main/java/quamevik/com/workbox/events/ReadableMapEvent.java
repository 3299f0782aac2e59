/*
 * Event wrapping a React Native bridge ReadableMap in a public, mutable field.
 */
package quamevik.com.workbox.events;

import com.facebook.react.bridge.ReadableMap;

public class ReadableMapEvent {
    public ReadableMap params;

    public ReadableMapEvent(ReadableMap params) {
        this.params = params;
    }
}
