/*
 * Declares the server calls the app makes as a Retrofit interface; ApiClient.getService() returns
 * an implementation of it. Each method only builds a Call, and nothing is sent until the caller
 * enqueues or executes it. Methods marked FormUrlEncoded send their Field values as a form-encoded
 * body, while Path parameters are placed into the URL. Each response type names the class the JSON
 * body is converted to.
 */
package quamevik.com.workbox;

import quamevik.com.workbox.json.CommentsSeenResponse;
import quamevik.com.workbox.json.CompanyResponse;
import quamevik.com.workbox.json.ConfigResponse;
import quamevik.com.workbox.json.FeedResponse;
import quamevik.com.workbox.json.GeneralResponse;
import quamevik.com.workbox.json.LoginResponse;
import quamevik.com.workbox.json.LoginVerifyResponse;
import quamevik.com.workbox.json.StringDataResponse;
import quamevik.com.workbox.json.UploadProfileResponse;
import quamevik.com.workbox.json.UploadResponse;
import quamevik.com.workbox.json.UsersResponse;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface WorkboxApi {
    @FormUrlEncoded
    @POST("/workbox/login/sms")
    Call<LoginResponse> loginWithSms(@Field("number") String phoneNumber);

    @FormUrlEncoded
    @POST("/workbox/login/sms/verify")
    Call<LoginVerifyResponse> verifySms(@Field("number") String phoneNumber,
                                        @Field("code") String code);

    @FormUrlEncoded
    @POST("/workbox/login/code/verify")
    Call<LoginVerifyResponse> verifyLoginCode(@Field("user") String userId, @Field("token") String token);

    /**
     * No fields are declared, so this request carries no form body from this interface.
     */
    @POST("/workbox/upload/profile")
    Call<UploadProfileResponse> uploadProfile();

    @FormUrlEncoded
    @POST("/workbox/account/name")
    Call<GeneralResponse> setAccountName(@Field("name") String name);

    @GET("/workbox/company")
    Call<CompanyResponse> getCompany();

    /**
     * All four values are plain strings, so callers must format the date and turn the events into
     * text before calling.
     */
    @FormUrlEncoded
    @POST("/workbox/upload/media")
    Call<UploadResponse> uploadMedia(@Field("type") String type,
                                     @Field("date") String date,
                                     @Field("overlayText") String overlayText,
                                     @Field("events") String events
    );

    @GET("/workbox/config")
    Call<ConfigResponse> getConfig();

    @GET("/workbox/config/stickers")
    Call<StringDataResponse> getStickers();

    /**
     * The companyId string fills the {companyId} URL segment; UsersActivity passes the id from
     * WorkboxPrefs.
     */
    @GET("/workbox/company/{companyId}/user")
    Call<UsersResponse> getCompanyUsers(@Path("companyId") String companyId);

    @GET("/workbox/feed")
    Call<FeedResponse> getFeed();

    @GET("/workbox/media/{mediaId}/comments-seen")
    Call<CommentsSeenResponse> getCommentsSeen(@Path("mediaId") String mediaId);

    /**
     * POSTs with only the media id in the path and no body; deleteMedia below works the same way.
     */
    @POST("/workbox/media/{mediaId}/seen")
    Call<GeneralResponse> markMediaSeen(@Path("mediaId") String mediaId);

    @POST("/workbox/media/{mediaId}/delete")
    Call<GeneralResponse> deleteMedia(@Path("mediaId") String mediaId);

    @FormUrlEncoded
    @POST("/workbox/analytics")
    Call<GeneralResponse> sendAnalytics(@Field("type") String analytics);

    /**
     * Unlike the other paths, this one lies outside /workbox.
     */
    @FormUrlEncoded
    @POST("/user/register-device")
    Call<GeneralResponse> registerDevice(@Field("token") String deviceToken);
}
