/*
 * Feed reply: a data list of string-keyed, string-valued maps.
 */
package quamevik.com.workbox.json;

import java.util.HashMap;
import java.util.List;

public class FeedResponse {
    public List<HashMap<String, String>> data;
}
