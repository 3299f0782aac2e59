/*
 * Reply type that declares no fields of its own at all.
 */
package quamevik.com.workbox.json;

public class GeneralResponse {
}
