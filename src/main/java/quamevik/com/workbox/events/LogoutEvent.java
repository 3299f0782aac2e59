package quamevik.com.workbox.events;

/**
 * Posted when the server refuses the stored credentials; the user has to sign in again.
 */
public class LogoutEvent {
}
