/*
 * Plain data holder for one media record's id, title, URL, MIME type and name. Fields are public
 * and also have accessors; title and mimeType have setters only.
 */
package quamevik.com.workbox.media;

public class MediaRecord {

    private static String TAG = MediaRecord.class.getSimpleName();

    public String id;
    public String title;
    public String url;
    public String mimeType;
    public String name;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
