/*
 * Holds the in-memory feed of media posts as a lazily created singleton and refreshes it from the
 * server. fetchPosts throttles calls and sends an asynchronous feed request. Its callback turns
 * each server map into a MediaItem, merges in posts kept by PostStore, sorts newest first and
 * hands the result to setPosts. Outcomes reach the rest of the app only through EventBus:
 * PostsUpdatedEvent whenever the list is replaced, PostsFetchedEvent on success,
 * PostsFetchFailedEvent on throttling or failure, and LogoutEvent on a 401.
 */
package quamevik.com.workbox.prefs;

import android.util.Log;

import quamevik.com.workbox.ApiClient;
import quamevik.com.workbox.events.PostsFetchFailedEvent;
import quamevik.com.workbox.events.PostsFetchedEvent;
import quamevik.com.workbox.events.PostsUpdatedEvent;
import quamevik.com.workbox.events.LogoutEvent;
import quamevik.com.workbox.json.FeedResponse;
import quamevik.com.workbox.media.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PostFeed {
    private static String TAG = PostFeed.class.getSimpleName();
    private static PostFeed instance = null;
    /**
     * The live list; getPosts hands out this same object, so holders see later addPost changes but
     * keep the old list after setPosts.
     */
    private ArrayList<MediaItem> posts = new ArrayList<MediaItem>();
    private long lastFetchTime = 0;

    public static PostFeed getInstance() {
        if (instance == null) {
            instance = new PostFeed();
        }
        return instance;
    }

    public void addPost(MediaItem m) {
        // Prepends because the list is kept newest first, then trims from the tail so indices stay
        // valid: at 100 items, adding one gives 101 and the loop removes index 100, the oldest. No
        // event is posted, unlike setPosts.
        posts.add(0, m);

        // Keep at most 100 posts
        for (int i = posts.size() - 1; i >= 100; i--) {
            posts.remove(i);
        }

    }

    /**
     * Adopts the given list itself, not a copy, then posts PostsUpdatedEvent so subscribers can
     * reread getPosts.
     */
    public void setPosts(ArrayList<MediaItem> pPosts) {
        posts = pPosts;
        Log.v(TAG, "POSTS WERE SET");
        EventBus.getDefault().post(new PostsUpdatedEvent());
    }

    public ArrayList<MediaItem> getPosts() {
        return posts;
    }

    /**
     * Returns at once; every outcome arrives as an event. Example: a call 1500 ms after the last
     * accepted fetch sends nothing, and since lastFetchTime is left unchanged, the window still
     * runs from that accepted fetch.
     */
    public void fetchPosts() {
        // Ignore requests made within 3 seconds of the last fetch
        if (lastFetchTime + 3000 > System.currentTimeMillis()) {
            EventBus.getDefault().post(new PostsFetchFailedEvent());
            Log.v(TAG, "BLOCKING MULTIPLE POSTS FETCH");

        } else {
            // Stamped before sending, so calls made while this request is in flight are throttled
            // too; the stamp stays even if the request fails.
            lastFetchTime = System.currentTimeMillis();
            Log.v(TAG, "Fetching posts at " + lastFetchTime);
            Call<FeedResponse> feedCall = ApiClient.getService().getFeed();
            feedCall.enqueue(new Callback<FeedResponse>() {
                @Override
                public void onResponse(Response<FeedResponse> response,
                                       Retrofit retrofit) {

                    if (!response.isSuccess()) {
                        if (response.code() == 401) {
                            // A 401 ends the session: logout empties the feed, posting
                            // PostsUpdatedEvent, and clears stored account keys before LogoutEvent
                            // goes out; this branch posts no PostsFetchFailedEvent.
                            WorkboxPrefs.logout();
                            EventBus.getDefault().post(new LogoutEvent());
                        } else {
                            // Parsing the error body may throw; that is only printed, and the
                            // failure event below fires either way.
                            try {
                                String msg = ApiClient
                                        .parseErrorMessage(response.errorBody());
                                Log.e(TAG, "Failure to get feed " + msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(new PostsFetchFailedEvent());
                        }

                    } else {
                        FeedResponse feedResponse = response.body();
                        List<HashMap<String, String>> data = feedResponse.data;
                        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
                        // Server ids keyed by _id, which is kept as the id. Used to find local
                        // posts that the server now returns.
                        HashMap<String, Boolean> ids = new HashMap<String, Boolean>();


                        for (HashMap<String, String> itemJSON : data) {
                            MediaItem m = new MediaItem();
                            m.setId(itemJSON.get("_id"));
                            m.setTimestamp(itemJSON.get("timestamp"));
                            m.setThumbUrl(itemJSON.get("thumbUrl"));
                            m.setGifUrl(itemJSON.get("gifUrl"));
                            String postState = itemJSON.get("postState");
                            // A missing postState becomes seen, the same status
                            // PostStore.loadPosts gives every local post.
                            if (postState == null) postState = "seen";

                            m.setStatus(postState);
                            m.setThumbUrl(itemJSON.get("thumbUrl"));
                            m.setMediaUrl(itemJSON.get("signedUrl"));
                            // parseBoolean is true only for the text true in any letter case, so a
                            // missing hasSeen counts as unseen.
                            m.setSeen(Boolean.parseBoolean(itemJSON
                                    .get("hasSeen")));
                            m.setPostId(itemJSON.get("uniqueId"));
                            m.setCreatorName(itemJSON.get("name"));
                            m.setProfilePicture(itemJSON.get("pic"));
                            items.add(m);
                            ids.put(m.getId(), true);

                        }

                        // Merge step: a stored post whose _id the server now returns is deleted
                        // from PostStore and left out, so only the server copy stays. Example:
                        // server ids a and b, local b and c gives items a, b, c before sorting,
                        // with b removed from storage; each removal rewrites the stored array.
                        ArrayList<MediaItem> localPosts = PostStore.loadPosts();
                        for (MediaItem m : localPosts) {
                            if (ids.containsKey(m.getId())) {
                                PostStore.removePost(m);
                            } else {
                                items.add(m);
                            }
                        }

                        // Sorts newest first by timestamp. A null or non-numeric
                        // timestamp throws out of onResponse.
                        Collections.sort(items, new Comparator() {
                            public int compare(final Object o1,
                                               final Object o2) {
                                return compareByTimestamp((MediaItem) o1,
                                        (MediaItem) o2);
                            }

                            public int compareByTimestamp(MediaItem post1,
                                                          MediaItem post2) {
                                // Collections.sort is stable, so equal timestamps keep server
                                // items ahead of local ones.
                                double timestamp1 = Double.parseDouble(post1.getTimestamp());
                                double timestamp2 = Double.parseDouble(post2.getTimestamp());
                                int ret = 0;
                                // Larger timestamp first: 20 against 10 gives -1, so the 20 item
                                // sorts ahead.
                                if (timestamp1 > timestamp2) {
                                    ret = -1;
                                } else if (timestamp1 < timestamp2) {
                                    ret = 1;
                                } else {
                                    ret = 0;
                                }
                                return ret;
                            }
                        });

                        // Replaces the whole list, so items added with addPost since the last
                        // fetch remain only if they are also in PostStore or in the server reply.
                        setPosts(items);
                        // setPosts already handed a PostsUpdatedEvent to EventBus; this one tells
                        // that the fetch itself is done.
                        EventBus.getDefault().post(new PostsFetchedEvent());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    EventBus.getDefault().post(new PostsFetchFailedEvent());
                    Log.e(TAG, String.valueOf(t.getMessage()));
                }
            });
        }
    }
}
