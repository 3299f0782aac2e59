/*
 * Profile upload reply holding a url and a profilePicture string.
 */
package quamevik.com.workbox.json;

public class UploadProfileResponse {
    public String url;
    public String profilePicture;
}
