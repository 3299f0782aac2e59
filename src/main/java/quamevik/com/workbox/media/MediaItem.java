/*
 * Holds one feed post's fields, filled through setters, and ties them to local files and the
 * remote API. download() queues a DownloadMediaJob whose output paths are the ones isDownloaded()
 * checks under getLocalPath(). markSeenRemotely() and removeMedia() send requests keyed by id,
 * while file paths are keyed by postId. Seen and status change locally before any network reply.
 */
package quamevik.com.workbox.media;

import android.util.Log;
import android.widget.Toast;

import quamevik.com.workbox.ApiClient;
import quamevik.com.workbox.WorkboxApplication;
import quamevik.com.workbox.downloads.DownloadMediaJob;
import quamevik.com.workbox.json.GeneralResponse;

import java.io.File;
import java.io.IOException;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Post media cached under the app cache dir by post id. The media type is taken from the media URL's
 * extension.
 */
public class MediaItem {

    private static String TAG = MediaItem.class.getSimpleName();



    public String getProfilePicture() {
        return profilePicture;
    }

    public void setSeen(Boolean seen) {
        this.seen = seen;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    String status;
    String mediaUrl;
    String profilePicture;
    String postId;
    String id;
    String creatorName;
    String gifUrl;
    String timestamp;
    /**
     * Boxed, so getSeen returns null until setSeen has been called.
     */
    Boolean seen;
    String thumbUrl;
    /**
     * Assigned only here and in download(), where it becomes true; each instance therefore passes
     * that check at most once.
     */
    private Boolean downloading = false;


    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }


    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public Boolean getSeen() {
        return seen;
    }

    public void download() {

        // Files already on disk end the call before the flag is checked or set.
        if (isDownloaded()) {
            Log.v(TAG, "Download: " + getPostId() + " -> already done");
            return;
        }

        if (downloading) {
            Log.v(TAG, "Download: " + getPostId() + " -> already downloading");
            return;
        }

        this.downloading = true;

        String mediaType;

        // Order matters: a URL containing ".png" is an image even if it also contains ".mp4". A
        // URL containing neither, including a ".zip" URL, is sent as "bundle".
        if (isImage()) {
            mediaType = "image";
        } else if (isVideo()) {
            mediaType = "video";
        } else {
            mediaType = "bundle";
        }

        // "LOCAL" anywhere in the URL queues no job. Otherwise the job gets postId, the URL, the
        // extensionless cache path and the type.
        if (getMediaUrl().contains("LOCAL")) {
            Log.v(TAG, "NO NEED TO CACHE SINCE WE HAVE IT LOCALLY");
        } else {
            Log.v(TAG, "Download:" + getPostId() + " -> starting");
            WorkboxApplication.getInstance().getJobManager().addJob(new DownloadMediaJob(getPostId(), getMediaUrl(), getLocalPath(), mediaType));
        }
    }


    public Boolean isImage() {
        return getMediaUrl().contains(".png");
    }

    public Boolean isVideo() {
        return getMediaUrl().contains(".mp4");
    }

    public Boolean isBundle() {
        return getMediaUrl().contains(".zip");
    }


    public void markSeenRemotely() {
        setSeen(true);

        // Only the two unseen statuses change; any other status, such as "on-fire", is kept.
        if (getStatus().equals("unseen-on-fire")) {
            setStatus("on-fire");
        } else if (getStatus().equals("unseen")) {
            setStatus("seen");
        }

        // The request is keyed by id, not postId. A null or empty id skips only the call,
        // not the local update above.
        if (getId() == null || getId().equals("")) {
            Log.e(TAG, "No id to mark as seen");
        } else {
            // The call is enqueued without waiting, so the method returns before the server
            // replies. A failure is only logged, and the local changes above stay.
            ApiClient.getService().markMediaSeen(getId())
                    .enqueue(new Callback<GeneralResponse>() {
                        @Override
                        public void onFailure(Throwable t) {
                            Log.v(TAG, String.valueOf(t.getMessage()));
                        }

                        @Override
                        public void onResponse(Response<GeneralResponse> response, Retrofit retrofit) {
                            if (!response.isSuccess()) {
                                try {

                                    Log.e(TAG, response.errorBody().string());


                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

        }

    }


    /**
     * Unlike markSeenRemotely, this sets "seen" in every case, turning "unseen-on-fire" into
     * "seen" rather than "on-fire". It leaves the seen flag untouched and sends nothing.
     */
    public void markSeenLocally() {
        setStatus("seen");
    }


    /**
     * The path has no extension; callers append ".png", ".mp4" or a temp suffix. For example,
     * postId "42" gives <cacheDir>/42.
     */
    public String getLocalPath() {
        return new File(WorkboxApplication.getInstance().getCacheDir(), getPostId()).getAbsolutePath();
    }

    public String getFileExtension() {

        if (isImage()) {
            return ".png";
        } else if (isVideo()) {
            return ".mp4";
        } else if (isBundle()) {
            return ".zip";
        } else {
            return ".unknown";
        }

    }

    /**
     * File.length() is 0 for a missing file, so a missing file and an empty one both count as not
     * downloaded.
     */
    public Boolean isDownloaded() {


        boolean result;
        boolean videoReady = false;
        boolean imageReady = false;

        // A bundle is unpacked into a separate image and video file
        if (isBundle()) {
            // Both halves must be non-empty; with only the overlay written, the bundle still
            // counts as not downloaded.
            imageReady = new File(getLocalPath() + ".png").length() > 0;
            videoReady = new File(getLocalPath() + ".mp4").length() > 0;
            if (!imageReady) {
                Log.d(TAG, "Bundle is not ready at path " + getLocalPath() + ".png");
            }
            if (!videoReady) {
                Log.d(TAG, "Bundle is not ready at path " + getLocalPath() + ".mp4");
            }
            result = imageReady && videoReady;
        } else {
            // For example, postId "42" with a ".mp4" URL checks <cacheDir>/42.mp4.
            result = new File(getLocalPath() + getFileExtension()).length() > 0;
            Log.v(TAG, "STOREURL" + getLocalPath() + getFileExtension() + " " + result);
            if (!result) {
                Log.d(TAG, "Asset is not ready at path " + getLocalPath() + getFileExtension());
            }
        }

        return result;
    }

    public void removeMedia() {

        Log.v(TAG, "REMOVING MEDIA " + getId());

        // An empty id skips the request with no toast. onFailure also shows none; only a
        // non-success reply does.
        if (getId() == null || getId().equals("")) {
            Log.e(TAG, "No id to delete");
        } else {
            ApiClient.getService().deleteMedia(getId())
                    .enqueue(new Callback<GeneralResponse>() {
                        @Override
                        public void onFailure(Throwable t) {
                            Log.v(TAG, String.valueOf(t.getMessage()));
                        }

                        @Override
                        public void onResponse(Response<GeneralResponse> response, Retrofit retrofit) {
                            if (!response.isSuccess()) {
                                try {

                                    Log.e(TAG, response.errorBody().string());


                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Shown for any non-success reply, whether the error body was
                                // logged or failed to read.
                                WorkboxApplication.showToast("Could not remove post", Toast.LENGTH_SHORT);

                            } else {
                                Log.v(TAG, "POST REMOVED!");
                            }
                        }
                    });

        }

    }








}
