/*
 * Users reply: an ArrayList of string-to-string maps under data.
 */
package quamevik.com.workbox.json;

import java.util.ArrayList;
import java.util.HashMap;

public class UsersResponse {
    public ArrayList<HashMap<String, String>> data;
}
