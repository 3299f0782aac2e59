/*
 * Keeps posts made on the device as one JSON array string in WorkboxPrefs under localPosts, so
 * PostFeed can merge them with the server feed. loadPosts parses that array into MediaItems,
 * savePost appends an entry, and removePost rewrites the array without a given _id. Each change
 * reads the current text through loadJson, edits it and stores the whole array again. Errors are
 * printed and swallowed, so callers get an empty or partial list, or an unchanged store, instead
 * of an exception.
 */
package quamevik.com.workbox.prefs;

import quamevik.com.workbox.WorkboxApplication;
import quamevik.com.workbox.media.MediaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostStore {
    private static String TAG = PostStore.class.getSimpleName();

    public static ArrayList<MediaItem> loadPosts() {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        JSONArray arr = new JSONArray();
        try {
            // Corrupt stored text leaves arr as the empty array, so the result is an empty list.
            arr = new JSONArray(loadJson());

        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < arr.length(); i++) {
            JSONObject data = new JSONObject();

            try {
                // A missing key makes getString or getBoolean throw, which skips just this entry.
                // gifUrl and the profile picture are never stored, so they stay unset.
                JSONObject obj = arr.getJSONObject(i);
                String id = obj.getString("_id");
                MediaItem m = new MediaItem();
                m.setId(obj.getString("_id"));
                m.setTimestamp(obj.getString("timestamp"));
                m.setThumbUrl(obj.getString("thumbUrl"));
                m.setMediaUrl(obj.getString("signedUrl"));
                m.setSeen(obj.getBoolean("hasSeen"));
                m.setStatus("seen");
                m.setPostId(obj.getString("uniqueId"));
                m.setCreatorName(obj.getString("name"));

                mediaItems.add(m);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaItems;
    }

    /**
     * Appends without looking for an existing _id, so saving the same id twice stores two
     * entries.
     */
    public static void savePost(MediaItem m) {
        try {
            JSONArray arr = new JSONArray(loadJson());
            JSONObject obj = new JSONObject();

            obj.put("_id", m.getId());
            obj.put("timestamp", m.getTimestamp());
            obj.put("thumbUrl", m.getThumbUrl());
            obj.put("signedUrl", m.getMediaUrl());
            // Stored as a JSON boolean, which getBoolean in loadPosts reads back.
            obj.put("hasSeen", m.getSeen());
            obj.put("uniqueId", m.getPostId());
            obj.put("name", m.getCreatorName());
            arr.put(obj);

            // Goes through setLocalPosts so the cached copy read by loadJson changes with the
            // file.
            WorkboxPrefs.setLocalPosts(WorkboxApplication.getInstance(), arr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private static String loadJson() {
        // An absent key reads as empty text, which becomes [] so the JSONArray constructor can
        // parse it.
        String local = WorkboxPrefs.getLocalPosts();
        if (local.equals(""))
            return "[]";
        else
            return local;
    }

    public static void removePost(MediaItem m) {
        try {
            // Drops every entry whose _id equals the id. If one entry has no _id, getString
            // throws and nothing is written.
            JSONArray jsonFeed = new JSONArray(loadJson());
            JSONArray filteredFeed = new JSONArray();

            for (int i = 0; i < jsonFeed.length(); i++) {
                JSONObject obj = jsonFeed.getJSONObject(i);
                String id = obj.getString("_id");
                if (!m.getId().equals(id)) {
                    filteredFeed.put(obj);
                }

            }

            WorkboxPrefs.setLocalPosts(WorkboxApplication.getInstance(), filteredFeed.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
