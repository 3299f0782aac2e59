/*
 * Login verification reply: user id, key pair, name, picture, first-login flag and default
 * company.
 */
package quamevik.com.workbox.json;

import java.util.HashMap;

public class LoginVerifyResponse {
    public String userId;
    public String apiKey;
    public String secretKey;
    public String name;
    public String profilePicture;
    /**
     * Boxed, so it is null when not set.
     */
    public Boolean firstLogin;
    public HashMap<String, String> defaultCompany;
}
