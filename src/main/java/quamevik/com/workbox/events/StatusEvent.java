package quamevik.com.workbox.events;

/**
 * The outcome of an upload ("success" or "error") with the text to show for it.
 */
public class StatusEvent {

    private String status;
    private String message;

    public StatusEvent(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
