/*
 * Reply whose data field is a plain list of strings.
 */
package quamevik.com.workbox.json;

import java.util.List;

public class StringDataResponse {
    public List<String> data;
}
