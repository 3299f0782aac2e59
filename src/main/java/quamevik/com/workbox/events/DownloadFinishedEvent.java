/*
 * Event carrying the id of a post whose download job finished.
 */
package quamevik.com.workbox.events;

public class DownloadFinishedEvent {

    private String postId;

    public DownloadFinishedEvent(String postId) {
        this.postId = postId;
    }
}
