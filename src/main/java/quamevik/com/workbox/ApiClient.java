/*
 * Builds the shared Retrofit client and the WorkboxApi service it creates, and decodes error
 * bodies into ErrorResponse objects through the same Retrofit converters. initialize must run
 * before getService or parseError, since both read static fields that it sets; until then
 * getService returns null and parseError fails on the null retrofit. Every request sent through
 * the client passes an interceptor that adds fixed client headers. It also adds company and key
 * headers, which it reads from WorkboxPrefs at send time.
 */
package quamevik.com.workbox;

import android.content.Context;

import quamevik.com.workbox.json.ErrorResponse;
import quamevik.com.workbox.prefs.WorkboxPrefs;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.concurrent.TimeUnit;

import retrofit.Converter;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class ApiClient {

    /**
     * Set by initialize. parseError reuses its Gson converter, so error bodies decode the same way
     * as success bodies.
     */
    private static Retrofit retrofit;
    private static WorkboxApi service;
    private static WorkboxApi fallbackService;

    public static WorkboxApi getService() {
        return service;
    }

    /**
     * Returns null when the converter throws IOException, so the caller never sees an exception
     * from here.
     */
    public static ErrorResponse parseError(ResponseBody errorBody) {
        Converter<ResponseBody, ErrorResponse> converter =
                retrofit.responseConverter(ErrorResponse.class, new Annotation[0]);

        ErrorResponse error;

        try {
            error = converter.convert(errorBody);
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }

        return error;
    }

    public static String parseErrorMessage(ResponseBody errorBody) {
        ErrorResponse errorResponse = parseError(errorBody);
        // Null both when parsing fails and when the reply carries no error field.
        return errorResponse == null ? null : errorResponse.error;
    }

    public static void initialize(Context context) {
        if (service == null || fallbackService == null) {

            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
            // Runs on every request, so a change to the company id or secret key in WorkboxPrefs
            // applies to the next call without rebuilding the client.
            okHttpClient.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder request = chain.request().newBuilder();
                    request.addHeader("User-Agent", "" +
                            "Android-Client");
                    request.addHeader("watchbox-platform", "android");
                    request.addHeader("Workbox", "true");
                    request.addHeader("watchbox-version", "36");
                    request.addHeader("Android", "true");
                    String workboxCompany = WorkboxPrefs.getCompanyId();
                    // A null or empty company id sends no header at all rather than an empty one;
                    // the key below follows the same rule.
                    if(workboxCompany != null && !workboxCompany.equals("")) {
                        request.addHeader("Workbox-Company", workboxCompany);
                    }

                    String apiKey = WorkboxPrefs.getSecretKey();
                    if(apiKey != null && !apiKey.equals("")) {
                        request.addHeader("apikey", apiKey);
                    }


                    return chain.proceed(request.build());
                }
            });




            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("workbox.api.url", "https://api.app.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();

            service = retrofit.create(WorkboxApi.class);



        }
    }
}
