/*
 * Obtains a push token off the main thread and then sends it to the server. fetchToken runs the
 * InstanceID lookup in an AsyncTask and stores the result in the token field. onPostExecute, back
 * on the main thread, then calls registerDeviceToken, which sends the token through ApiClient and
 * only logs the outcome.
 */
package quamevik.com.workbox;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import quamevik.com.workbox.json.GeneralResponse;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PushRegistrar {
  private static String TAG = PushRegistrar.class.getSimpleName();

  private final Context context;
  private String token;

  public PushRegistrar(Context context) {
    this.context = context;
  }

  private void registerDeviceToken() {
    Log.v(TAG, "GETTING TOKEN IN sendToServer");
    // If the lookup failed on a first attempt, token is still null, so nothing is sent.
    if (token == null || token.equals("")) {
      return;
    }
    Call<GeneralResponse> request = ApiClient.getService().registerDevice(token);

    // enqueue runs the request asynchronously and reports back through the callback; neither
    // branch retries.
    request.enqueue(new Callback<GeneralResponse>() {
      @Override public void onResponse(Response<GeneralResponse> response, Retrofit retrofit) {
        Log.v(TAG, "Registered device token");
      }

      @Override public void onFailure(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()));
      }
    });
  }

  public void fetchToken() {
    Log.v(TAG, "GETTING TOKEN IN BACKGROUND");

    new AsyncTask<Void, Void, Void>() {
      @Override protected Void doInBackground(Void... params) {
        try {
          InstanceID instanceID = InstanceID.getInstance(context);
          token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
          Log.v(TAG, "PUSH REGISTERED registration succeeded.");
        } catch (IOException e) {
          Log.e(TAG, "registration failed. error: " + e.getMessage());
        }
        return null;
      }

      @Override protected void onPostExecute(Void result) {
        registerDeviceToken();
      }
    }.execute();
  }
}
