/*
 * Empty event class with no fields; only its type carries meaning.
 */
package quamevik.com.workbox.events;

public class PostsFetchFailedEvent {
}
