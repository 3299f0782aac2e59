/*
 * Holds a comments reply's total count and its not-seen count.
 */
package quamevik.com.workbox.json;

public class CommentsSeenResponse {
    public int total;
    public int notSeen;
}
