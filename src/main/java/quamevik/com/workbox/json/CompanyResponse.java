/*
 * Company reply whose data is a list of string-to-string maps.
 */
package quamevik.com.workbox.json;

import java.util.HashMap;
import java.util.List;

public class CompanyResponse {
    public List<HashMap<String, String>> data;
}
