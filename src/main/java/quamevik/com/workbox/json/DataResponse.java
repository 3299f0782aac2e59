/*
 * Generic reply wrapping a list of string-to-string maps under data.
 */
package quamevik.com.workbox.json;

import java.util.HashMap;
import java.util.List;

public class DataResponse {
    public List<HashMap<String, String>> data;
}
