/*
 * Stores account, company and display settings as strings in the private SharedPreferences file
 * named workbox, behind static getters and setters. Most string getters read the file once and
 * keep the value in a static field, and each setter writes through savePref and updates that field
 * together. Getters without a Context use the WorkboxApplication instance. Booleans are stored as
 * the text true or false, the company count as decimal text and events as a JSON array string.
 * logout empties the PostFeed list and then clear removes the main account keys and resets their
 * caches.
 */
package quamevik.com.workbox.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import quamevik.com.workbox.WorkboxApplication;
import quamevik.com.workbox.media.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkboxPrefs {

    /**
     * String caches share one rule: null means not read yet, so the next getter calls readPref.
     * Because readPref gives empty text for an absent key, a getter on an empty file caches that
     * empty text and does not read again; after that only the matching setter or clear changes the
     * value.
     */
    private static String apiKey;
    private static String companyId;
    private static String secretKey;
    private static String userId;
    private static String name;
    private static String companyName;
    private static String color;
    private static String logo;
    private static String cardImage;
    private static String customText;
    /**
     * Set by setCompanyCount, but getCompanyCount ignores it, rereads the file on every call and
     * stores the parsed result here.
     */
    private static int companyCount;
    /**
     * Boolean caches differ: false is not taken as loaded, so the is-getters read the file on
     * every call until they see true, then stop reading.
     */
    private static boolean hasSeenNavigationTip;
    private static boolean hasForcedPreferedCompany;
    private static String profilePicture;
    /**
     * Cached JSON text of the device's posts; PostStore writes only through setLocalPosts, so file
     * and cache move together.
     */
    private static String localPosts;
    private static String phone;
    private static boolean showAnimatedFeed;
    private static String TAG = WorkboxPrefs.class.getSimpleName();

    public static String getName() {
        return getName(WorkboxApplication.getInstance());
    }

    public static String getName(Context pContext) {
        if (name == null) {
            name = readPref(pContext, "name");
        }
        return name;
    }

    public static void setCompanyCount(Context pContext, int pPrefvalue) {
        // Stored as decimal text, e.g. 3 is saved as "3" and parsed back by getCompanyCount; clear
        // writes "0" this way.
        savePref(pContext, "companyCount", pPrefvalue + "");
        companyCount = pPrefvalue;
    }

    public static void setName(Context pContext, String pPrefvalue) {
        savePref(pContext, "name", pPrefvalue);
        name = pPrefvalue;
    }

    // Writes the value to disk on a background thread
    private static void savePref(Context pContext, final String pKey, final String pPrefvalue) {
        // apply() updates the shared copy at once and writes the calls to disk in order. Android
        // treats a null value as removal, which readPref then reports as "".
        final SharedPreferences sharedPreferences = pContext.getSharedPreferences("workbox",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Every value, booleans and counts included, ends up as a string under the given key in
        // the one workbox file.
        editor.putString(pKey, pPrefvalue);
        editor.apply();
    }


    /**
     * Rebuilds the whole events value from the list, keeping only the id, name, type, imageType
     * and imageUrl keys of each map. The org.json put with a null value drops that key, so a map
     * missing any of these yields an object without that field. A JSONException skips only that
     * entry, and an empty list stores the text [].
     */
    public static void saveEvents(Context pContext, List<HashMap<String, String>> events) {
        JSONArray eventsJsonArray = new JSONArray();
        for (HashMap<String, String> data : events) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", data.get("id"));
                jsonObject.put("name", data.get("name"));
                jsonObject.put("type", data.get("type"));
                jsonObject.put("imageType", data.get("imageType"));
                String url = null;
                if (data.containsKey("imageUrl")) url = data.get("imageUrl");
                Log.v(TAG, "SETTING IMAGE URL " + url);
                jsonObject.put("imageUrl", url);

                eventsJsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        savePref(pContext, "events", eventsJsonArray.toString());
    }


    public static void setHasSeenNavigationTip(Context pContext, boolean pPrefvalue) {
        savePref(pContext, "hasSeenNavigationTip", pPrefvalue ? "true" : "false");
        hasSeenNavigationTip = pPrefvalue;
    }

    public static String getUserId() {
        return getUserId(WorkboxApplication.getInstance());
    }

    public static String getUserId(Context pContext) {
        if (userId == null) {
            userId = readPref(pContext, "userId");
        }
        return userId;
    }

    public static void setUserId(Context pContext, String pPrefvalue) {
        savePref(pContext, "userId", pPrefvalue);
        userId = pPrefvalue;
    }

    public static void setHasForcedPreferedCompany(Context pContext, boolean pPrefvalue) {
        savePref(pContext, "hasForcedPreferedCompany", pPrefvalue ? "true" : "false");
        hasForcedPreferedCompany = pPrefvalue;
    }

    public static String getSecretKey() {
        return getSecretKey(WorkboxApplication.getInstance());
    }

    public static String getSecretKey(Context pContext) {
        if (secretKey == null) {
            secretKey = readPref(pContext, "secretKey");
        }
        return secretKey;
    }

    public static void setSecretKey(Context pContext, String pPrefValue) {
        savePref(pContext, "secretKey", pPrefValue);
        secretKey = pPrefValue;
    }


    public static void setShowAnimatedFeed(Context pContext, boolean pPrefValue) {
        savePref(pContext, "showAnimatedFeed", pPrefValue ? "true" : "false");
        showAnimatedFeed = pPrefValue;
    }

    public static String getApiKey() {
        return getApiKey(WorkboxApplication.getInstance());
    }

    public static String getApiKey(Context pContext) {
        if (apiKey == null) {
            apiKey = readPref(pContext, "apiKey");
        }
        return apiKey;
    }

    public static void setApiKey(Context pContext, String pPrefValue) {
        savePref(pContext, "apiKey", pPrefValue);
        apiKey = pPrefValue;
    }

    /**
     * Writes the file only; isFeatureComment has no cache and reads the stored text on every call,
     * so no field needs updating.
     */
    public static void setFeatureComment(Context pContext, boolean pPrefValue) {
        savePref(pContext, "featureComment", pPrefValue ? "true" : "false");

    }

    public static String getCompanyName() {
        return getCompanyName(WorkboxApplication.getInstance());
    }

    public static String getCompanyName(Context pContext) {
        if (companyName == null) {
            companyName = readPref(pContext, "companyName");
        }
        return companyName;
    }

    public static void setCompanyName(Context pContext, String pPrefValue) {
        savePref(pContext, "companyName", pPrefValue);
        companyName = pPrefValue;
    }

    public static String getColor() {
        return getColor(WorkboxApplication.getInstance());
    }

    public static String getColor(Context pContext) {
        if (color == null) {
            color = readPref(pContext, "color");
        }
        return color;
    }

    public static void setColor(Context pContext, String pPrefValue) {
        savePref(pContext, "color", pPrefValue);
        color = pPrefValue;
    }

    public static String getLogo() {
        return getLogo(WorkboxApplication.getInstance());
    }

    public static String getLogo(Context pContext) {
        if (logo == null) {
            logo = readPref(pContext, "logo");
        }
        return logo;
    }

    public static JSONArray getEvents() {
        return getEvents(WorkboxApplication.getInstance());
    }

    public static void setLogo(Context pContext, String pPrefValue) {
        savePref(pContext, "logo", pPrefValue);
        logo = pPrefValue;
    }

    public static String getCardImage() {
        return getCardImage(WorkboxApplication.getInstance());
    }

    /**
     * Parsed from the file on every call with no cache, so each caller gets its own array. An
     * absent key, empty text or unparsable JSON all give an empty array, so the result is never
     * null.
     */
    public static JSONArray getEvents(Context pContext) {
        String eventsText = readPref(pContext, "events");
        JSONArray arr = new JSONArray();

        if (eventsText != null && eventsText.length() > 0) {
            try {
                arr = new JSONArray(eventsText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    public static void setCardImage(Context pContext, String pPrefValue) {
        savePref(pContext, "cardImage", pPrefValue);
        cardImage = pPrefValue;
    }


    public static String getCardImage(Context pContext) {
        if (cardImage == null) {
            cardImage = readPref(pContext, "cardImage");
        }
        return cardImage;
    }

    public static void setCompanyId(Context pContext, String pPrefValue) {
        savePref(pContext, "companyId", pPrefValue);
        companyId = pPrefValue;
    }

    public static String getCompanyId() {
        return getCompanyId(WorkboxApplication.getInstance());
    }

    public static String getCompanyId(Context pContext) {
        if (companyId == null) {
            companyId = readPref(pContext, "companyId");
        }
        return companyId;
    }

    public static void setCustomText(Context pContext, String pPrefValue) {
        savePref(pContext, "customText", pPrefValue);
        customText = pPrefValue;
    }

    public static String getCustomText() {
        return getCustomText(WorkboxApplication.getInstance());
    }

    public static String getCustomText(Context pContext) {
        if (customText == null) {
            customText = readPref(pContext, "customText");
        }
        return customText;
    }

    public static void setProfilePicture(Context pContext, String pPrefValue) {
        savePref(pContext, "profilePicture", pPrefValue);
        profilePicture = pPrefValue;
    }

    public static String getLocalPosts() {
        return getLocalPosts(WorkboxApplication.getInstance());
    }

    public static String getLocalPosts(Context pContext) {
        if (localPosts == null) {
            localPosts = readPref(pContext, "localPosts");
        }
        return localPosts;
    }

    public static void setPhone(Context pContext, String pPrefValue) {
        savePref(pContext, "phone", pPrefValue);
        phone = pPrefValue;
    }

    public static String getProfilePicture() {
        return getProfilePicture(WorkboxApplication.getInstance());
    }

    public static String getProfilePicture(Context pContext) {
        if (profilePicture == null) {
            profilePicture = readPref(pContext, "profilePicture");
        }
        return profilePicture;
    }

    public static void setLocalPosts(Context pContext, String pPrefValue) {
        savePref(pContext, "localPosts", pPrefValue);
        localPosts = pPrefValue;
    }

    public static boolean isHasSeenNavigationTip() {
        return isHasSeenNavigationTip(WorkboxApplication.getInstance());
    }

    /**
     * Both branches give empty text for an absent key, so callers can call equals on the result
     * without a null check.
     */
    private static String readPref(Context pContext, String pName) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("workbox",
                Context.MODE_PRIVATE);
        if (sharedPreferences.contains(pName)) {
            return sharedPreferences.getString(pName, "");
        } else
            return "";
    }

    public static boolean isHasForcedPreferedCompany() {
        return isHasForcedPreferedCompany(WorkboxApplication.getInstance());
    }

    /**
     * Example: with no stored key the first call reads empty text, which is not true, so the cache
     * stays false and the next call reads again. Once a stored true is seen, the cache answers and
     * the file is no longer read. The catch prints and keeps the previous value.
     */
    public static boolean isHasSeenNavigationTip(Context pContext) {
        if (!hasSeenNavigationTip) {
            try {
                hasSeenNavigationTip = readPref(pContext, "hasSeenNavigationTip").equals(
                        "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasSeenNavigationTip;
    }

    public static boolean isShowAnimatedFeed() {
        return isShowAnimatedFeed(WorkboxApplication.getInstance());
    }

    /**
     * Same read-while-false pattern as isHasSeenNavigationTip.
     */
    public static boolean isHasForcedPreferedCompany(Context pContext) {
        if (!hasForcedPreferedCompany) {
            try {
                hasForcedPreferedCompany = readPref(pContext, "hasForcedPreferedCompany").equals(
                        "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasForcedPreferedCompany;
    }

    public static boolean isFeatureComment() {
        return isFeatureComment(WorkboxApplication.getInstance());
    }

    /**
     * Same read-while-false pattern as isHasSeenNavigationTip.
     */
    public static boolean isShowAnimatedFeed(Context pContext) {
        if (!showAnimatedFeed) {
            try {
                showAnimatedFeed = readPref(pContext, "showAnimatedFeed").equals("true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return showAnimatedFeed;
    }

    public static String getPhone() {
        return getPhone(WorkboxApplication.getInstance());
    }

    public static boolean isFeatureComment(Context pContext) {
        return readPref(pContext, "featureComment").equals("true");
    }

    public static int getCompanyCount() {
        return getCompanyCount(WorkboxApplication.getInstance());
    }

    public static String getPhone(Context pContext) {
        if (phone == null) {
            phone = readPref(pContext, "phone");
        }
        return phone;
    }

    /**
     * Reads the file on every call. Empty text gives 0, and text that Integer.parseInt rejects,
     * such as 3x or a number beyond int range, throws into the catch, which also gives 0.
     */
    public static int getCompanyCount(Context pContext) {
        try {
            String s = readPref(pContext, "companyCount");
            if (!s.equals("")) {
                companyCount = Integer.parseInt(s);
            } else {
                companyCount = 0;
            }
        } catch (Exception e) {
            companyCount = 0;
        }
        return companyCount;
    }

    public static Boolean isLoggedIn() {
        return isLoggedIn(WorkboxApplication.getInstance());
    }

    public static Boolean isLoggedIn(Context pContext) {
        String apiKey = getApiKey(pContext);
        // Logged in means a non-empty API key. After clear, the null cache forces a reread, which
        // yields "".
        return apiKey != null && apiKey.length() > 0;
    }

    /**
     * Order matters for subscribers: setPosts runs first and posts PostsUpdatedEvent while the
     * credentials are still stored, then clear removes them. Posts saved by PostStore under
     * localPosts are not touched by either step.
     */
    public static void logout() {
        PostFeed.getInstance().setPosts(new ArrayList<MediaItem>());
        clear(WorkboxApplication.getInstance());
    }

    /**
     * Each setter passes null, which savePref turns into a key removal, and sets the cache to
     * null, so the next getter rereads and caches empty text. The company count is stored as "0"
     * rather than removed. phone, localPosts, events and the boolean flags are not set here and
     * keep their values.
     */
    public static void clear(Context pContext) {
        setUserId(pContext, null);
        setName(pContext, null);
        setApiKey(pContext, null);
        setSecretKey(pContext, null);
        setCompanyName(pContext, null);
        setColor(pContext, null);
        setLogo(pContext, null);
        setCardImage(pContext, null);
        setCustomText(pContext, null);
        setCompanyId(pContext, null);
        setCompanyCount(pContext, 0);
        setProfilePicture(pContext, null);
    }
}
