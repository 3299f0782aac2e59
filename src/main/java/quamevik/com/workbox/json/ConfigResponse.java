/*
 * Flat configuration reply: company branding, phone, feature switches, events, profile picture and
 * a force-update flag.
 */
package quamevik.com.workbox.json;

import java.util.HashMap;
import java.util.List;

public class ConfigResponse {
    public String companyName;
    public String logo;
    public String color;
    public String androidCardImage;
    public String preferedNonPersonalCompany;
    public String phone;
    public boolean featureComment;
    public String customText;
    public int companyCount;
    /**
     * Each event is a loose string-to-string map with no fixed keys.
     */
    public List<HashMap<String, String>> events;
    public boolean showAnimatedFeed;
    public String profilePicture;
    public boolean forceUpdate;
}
