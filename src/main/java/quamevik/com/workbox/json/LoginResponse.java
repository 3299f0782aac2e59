/*
 * Login reply holding a single number string in its number field.
 */
package quamevik.com.workbox.json;

public class LoginResponse {
    public String number;
}
