/*
 * Empty event class; it has no fields, so its type is the signal.
 */
package quamevik.com.workbox.events;

public class PostAddedEvent {
}
