/*
 * Holder for one string value, set at construction and read back.
 */
package quamevik.com.workbox.events;

public class EventPayload {

    private String value;

    public EventPayload(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
