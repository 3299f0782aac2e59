// Stand-in for React Native's Promise: how a module method answers the script.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String message);
}
