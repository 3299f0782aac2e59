/*
 * Error reply carrying one message string in its error field.
 */
package quamevik.com.workbox.json;

public class ErrorResponse {
    public String error;
}
