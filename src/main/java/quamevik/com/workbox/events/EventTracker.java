/*
 * Fire-and-forget analytics: each public track method passes a fixed event name to sendEvent,
 * which enqueues an asynchronous sendAnalytics call. Outcomes are only logged; nothing is returned
 * to the caller or retried.
 */
package quamevik.com.workbox.events;

import android.util.Log;

import quamevik.com.workbox.ApiClient;
import quamevik.com.workbox.json.GeneralResponse;

import java.io.IOException;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class EventTracker {

    private static String TAG = EventTracker.class.getSimpleName();

    public static void trackGalleryPress() {
        sendEvent("galleryPress");
    }

    /**
     * enqueue returns at once, and the callback runs when the call completes or fails.
     * String.valueOf turns a null failure message into the text "null".
     */
    private static void sendEvent(String event) {
        ApiClient.getService().sendAnalytics(event)
                .enqueue(new Callback<GeneralResponse>() {
                    @Override
                    public void onFailure(Throwable t) {
                        Log.v(TAG, String.valueOf(t.getMessage()));
                    }

                    @Override
                    public void onResponse(Response<GeneralResponse> response, Retrofit retrofit) {
                        // Only a non-success HTTP reply reaches here. Its error body is logged; if
                        // reading the body fails, a stack trace is printed instead.
                        if (!response.isSuccess()) {
                            try {

                                Log.e(TAG, response.errorBody().string());


                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public static void trackCameraPress() {
        sendEvent("cameraPress");
    }

    public static void trackUploadGallery() {
        sendEvent("uploadGallery");
    }

    public static void trackUploadCamera() {
        sendEvent("uploadCamera");
    }

    public static void trackManualPtr() {
        sendEvent("manualPTR");
    }

    public static void trackCommentsOpened() {
        sendEvent("comments-opened");
    }
}
