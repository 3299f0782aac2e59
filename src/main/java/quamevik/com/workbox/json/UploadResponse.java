/*
 * Upload reply carrying _id, data and uniqueId as strings.
 */
package quamevik.com.workbox.json;

public class UploadResponse {
    public String _id;
    public String data;
    public String uniqueId;

}
