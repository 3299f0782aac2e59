/*
 * Holds the shared state of one post being made and uploads it in two steps on a new thread. That
 * state includes the path, type, caption, events and source, plus a separate image and video path
 * for bundles. upload asks the API for an upload slot. On success, for image, video and bundle
 * types, it stores a local MediaItem copy with a thumbnail in PostStore and PostFeed. It then
 * starts a background PUT of the file to the returned URL and posts EventBus events. The setters
 * fill the singleton before upload and reset clears it. The worker copies the values it needs into
 * locals before sending the request.
 */
package quamevik.com.workbox;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.widget.Toast;

import quamevik.com.workbox.events.EventPayload;
import quamevik.com.workbox.events.EventTracker;
import quamevik.com.workbox.events.PostAddedEvent;
import quamevik.com.workbox.events.StatusEvent;
import quamevik.com.workbox.json.UploadResponse;
import quamevik.com.workbox.media.MediaItem;
import quamevik.com.workbox.prefs.PostFeed;
import quamevik.com.workbox.prefs.PostStore;
import quamevik.com.workbox.prefs.WorkboxPrefs;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.gotev.uploadservice.BinaryUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class RawMedia {

    private Boolean rotationNeeded = false;
    private Boolean mirrored = false;
    /**
     * True from the moment the worker starts until reset runs; the response callbacks read it to
     * decide whether to clear the state.
     */
    private Boolean uploading = false;
    private String caption;
    private String imagePath;
    private String videoPath;
    private static String TAG = RawMedia.class.getSimpleName();

    private static RawMedia instance;
    private String currentPath;
    /**
     * upload compares it with "image", "video" and "bundle". getCurrentType turns null into the
     * empty string.
     */
    private String currentType;
    private String source;
    private String events;
    private int rotation;
    /**
     * For image posts, upload writes this bitmap to currentPath as a PNG before the request is
     * sent, then recycles and clears it.
     */
    private Bitmap thumbnail;
    float bytesRemaining;
    float totalBytes;
    private RequestBody requestBody;
    // The upload service holds its delegate only weakly, so this field keeps it reachable.
    private UploadStatusDelegate uploadStatusDelegate;

    /**
     * Grabs the frame at time 0 of the video at rawPath and scales it to 140x250. When an
     * overlayPath is given, it stretches that image to the same size and draws it on top. The
     * result is written as a PNG to path. Returns false when release throws, or when any later
     * step throws, for example when no frame was read and bitmap stays null. Video and bundle
     * posts are stored locally only when it returns true.
     */
    private Boolean writeThumbnail(String rawPath, String overlayPath, String path) {


        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        Boolean result = true;
        try {
            mediaMetadataRetriever.setDataSource(rawPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime(0);
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
            ex.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (RuntimeException | IOException ex) {
                // The frame is recycled before the early return because nothing else will use it.
                if (bitmap != null) bitmap.recycle();
                Log.w("ThumbnailUtils", "MediaMetadataRetriever failed with" +
                        " exception: " + ex);
                return false;
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Scales to exactly 140x250 with filtering, whatever the frame's aspect ratio.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 140, 250, true);
            Log.v(TAG, "OVERLAY PATH IS "+overlayPath);
            if(overlayPath != null) {
                Bitmap overlapingImage = BitmapFactory.decodeFile(overlayPath);
                Log.v(TAG, "DECODED IS "+overlapingImage.getWidth()+" "+overlapingImage.getHeight());
                Matrix matrix = new Matrix();
                // Dividing the thumbnail size by the overlay size stretches the overlay to
                // 140x250. For example, a 720x1280 overlay gets scaleX = 140/720 ≈ 0.194 and
                // scaleY = 250/1280 ≈ 0.195.
                float scaleX = (float) thumb.getWidth() / (float) overlapingImage.getWidth();
                float scaleY = (float) thumb.getHeight() / (float) overlapingImage.getHeight();
                matrix.postScale(scaleX, scaleY);

                Canvas canvas = new Canvas(thumb);
                canvas.drawBitmap(overlapingImage, matrix, null);


            }
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            thumb.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    /**
     * Copies inputPath to outputPath in 1024-byte chunks. Errors are logged under the tag "tag"
     * and not passed to the caller, so a missing source leaves no output file and the caller
     * carries on.
     */
    public static void copyFile(String inputPath, String outputPath) {

        InputStream in = null;
        OutputStream out = null;

        try {

            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            out.flush();
            out.close();


        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", String.valueOf(e.getMessage()));
        }

    }


    /**
     * Lazily creates the single shared instance, so setters on the UI side and the upload worker
     * share one set of fields.
     */
    public static RawMedia getInstance() {

        if (instance == null) {
            instance = new RawMedia();
        }
        return instance;

    }

    private void showFailureToast(String postType) {

        // Any type other than "image" reads as Video, bundles included.
        final String type = ("image".equals(postType))? "Image": "Video";
        final String message = "Something went wrong and your "+type+" was not posted";
        WorkboxApplication.showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * upload() checks its input on a worker thread without a Looper, where Toast.makeText throws.
     */
    private void showUploadErrorToast() {
        WorkboxApplication.showToast("Something went wrong in the uploading process", Toast.LENGTH_LONG);
    }

    /**
     * Same streaming body as the profile uploader. upload builds it to supply the Content-Type
     * header of the PUT, and BinaryUploadRequest reads the file itself.
     */
    public RequestBody createRequestBody(final MediaType mediaType, final File file) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    // For a 5000-byte file where each read returns 2048 bytes, remaining goes
                    // 5000, 2952, 904, 0. An exception ends the loop and is only printed.
                    Long remaining = contentLength();

                    bytesRemaining = (float) remaining;
                    totalBytes = (float) remaining;
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        remaining -= readCount;

                        bytesRemaining = (float) remaining;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setMirrored(Boolean value) {
        mirrored = value;
    }

    public void setImagePath(String value) {
        imagePath = value;
    }

    public void setRotationNeeded(boolean value) {
        rotationNeeded = value;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getEvents() {
        return events;
    }

    public void setEvents(String events) {
        this.events = events;
    }



    public void setCurrentPath(String s) {

        currentPath = s;


    }



    public String getSource() {
        return source;
    }


    public void setSource(String source) {
        this.source = source;
    }



    public void setCurrentType(String s) {

        currentType = s;
    }




    public boolean isMirrored() {
        return mirrored;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getCurrentPath() {

        return currentPath;
    }

    public String getCurrentType() {

        // Returns "" rather than null, so callers can call equals on the result without a null
        // check.
        return (currentType != null)? currentType:"";
    }


    public int getRotation() {
        return rotation;
    }

    public boolean isRotationNeeded() {
        return rotationNeeded;
    }


    /**
     * Clears the state for the next post. caption and the two media paths become "" rather than
     * null.
     */
    public void reset() {
        Log.v(TAG, "Called reset in RawMedia");
        currentPath = null;
        currentType = null;
        rotation = 0;
        rotationNeeded = false;
        thumbnail = null;
        mirrored = false;
        requestBody = null;
        uploading = false;
        source = null;
        caption = "";
        imagePath = "";
        videoPath = "";
    }

    /**
     * Does all its work on a new thread and returns at once. The state must be set before the
     * call, because the worker reads it when it starts.
     */
    public void upload() {

        Runnable postUpload = new Runnable() {
            public void run() {
                uploading = true;

                // Minute precision in UTC, which the literal 'Z' in the pattern names.
                String pattern = "yyyy-MM-dd'T'HH:mm'Z'";
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // A send at 14:05:37 UTC formats as that day's date followed by T14:05Z, with the
                // seconds dropped.
                String dateString = sdf.format(new Date());

                String path = getCurrentPath();
                String type = getCurrentType();
                final String source = getSource();
                final String events = getEvents();
                final String caption = getCaption();
                final String imagePath = getImagePath();
                final String videoPath = getVideoPath();



                // Either missing value shows a toast and clears the state without calling the API.
                if (path == null) {
                    Log.e(TAG, "Currentpath is for some reason null");
                    showUploadErrorToast();
                    reset();
                } else if (type == null) {
                    Log.e(TAG, "currentType is for some reason null");
                    showUploadErrorToast();
                    reset();
                } else {




                     Log.v(TAG, "Uploading with events "+events);
                    // Creates the call only. It is sent at enqueue, after an image post's file has
                    // been written.
                    Call<UploadResponse> call = ApiClient.getService().uploadMedia(type, dateString,
                            caption, events);
                    // Image posts are written from the thumbnail bitmap to path, overwriting it. A
                    // failure here is only printed and the request is still sent, so it fails if
                    // no thumbnail was set.
                    if(getCurrentType().equals("image")) {

                        try {
                            FileOutputStream out = new FileOutputStream(path);
                            getThumbnail().compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                            getThumbnail().recycle();
                            setThumbnail(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    call.enqueue(new Callback<UploadResponse>() {
                        @Override
                        public void onResponse(Response<UploadResponse> response, Retrofit retrofit) {
                            // reset() clears the shared state on an error reply so the next post
                            // starts empty. A post started since then began with reset(), which
                            // cleared uploading, and is left as it is.
                            if (!response.isSuccess()) {

                                try {
                                    Log.e(TAG, response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                showFailureToast(type);

                                if (uploading) reset();

                            } else {
                                UploadResponse uploadResponse = response.body();
                                // data is the transfer URL, while uniqueId and _id become the
                                // postId and id of the local copy.
                                String url = uploadResponse.data;
                                final String uniqueId = uploadResponse.uniqueId;
                                final String id = uploadResponse._id;



                                File file = new File(path);

                                // The local copy is built from the reply ids and saved before the
                                // transfer starts, so the feed can show it straight away.
                                MediaItem post = new MediaItem();
                                post.setCreatorName(WorkboxPrefs.getName());



                                if(type.equals("image")) {
                                    post.setMediaUrl("LOCAL.png");
                                } else if(type.equals("video")) {
                                    post.setMediaUrl("LOCAL.mp4");
                                } else if(type.equals("bundle")) {
                                    post.setMediaUrl("LOCAL.zip");
                                }

                                post.setSeen(true);
                                post.setId(id);
                                post.setPostId(uniqueId);

                                // Seconds since the epoch, rounded to the nearest second:
                                // 1234567890499 ms gives 1234567890 and 1234567890500 ms gives
                                // 1234567891.
                                long ts = Math.round(System.currentTimeMillis() / 1000.0);

                                post.setTimestamp("" + ts);
                                // The thumbnail URL is the local path plus "_thumb.png". The
                                // thumbnail writers below use it as their output file.
                                post.setThumbUrl(post.getLocalPath() + "_thumb.png");
                                post.setStatus("seen");

                                post.setProfilePicture(WorkboxPrefs.getProfilePicture());
                                // For every type, copies the file at path to the post's local path
                                // with its extension, before the type-specific steps below.
                                copyFile(file.getPath(), post.getLocalPath() + post.getFileExtension());


                                if (type.equals("image")) {
                                    try {
                                        FileOutputStream out = new FileOutputStream(post.getThumbUrl());
                                        // Decodes the PNG written to path before the request and
                                        // scales it to the same 140x250 size that writeThumbnail
                                        // uses. A failure is only printed, and the post is still
                                        // saved without a thumbnail file.
                                        Bitmap newThumb = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), 140, 250, true);
                                        newThumb.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        out.flush();
                                        out.close();
                                        newThumb.recycle();
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                    PostStore.savePost(post);
                                    PostFeed.getInstance().addPost(post);
                                    EventBus.getDefault().post(new PostAddedEvent());
                                } else if (type.equals("video")) {

                                    copyFile(path, post.getLocalPath() + post.getFileExtension());

                                    // The post reaches the store and feed only when a first frame
                                    // could be written as its thumbnail. The upload below starts
                                    // either way.
                                    Boolean thumbnailResult = writeThumbnail(path, null, post.getThumbUrl());
                                    if(thumbnailResult) {
                                        PostStore.savePost(post);
                                        PostFeed.getInstance().addPost(post);
                                        EventBus.getDefault().post(new PostAddedEvent());
                                    }

                                } else if(type.equals("bundle")) {

                                    // Bundles use the image and video paths read before the
                                    // request, as the shared state may hold the next post by now.
                                    copyFile(imagePath, post.getLocalPath() + ".png");
                                    copyFile(videoPath, post.getLocalPath() + ".mp4");

                                    // The bundle thumbnail is the video's first frame with the
                                    // bundle image stretched over it, both read from the copies
                                    // just made.
                                    Boolean thumbnailResult = writeThumbnail(post.getLocalPath()+".mp4", post.getLocalPath()+".png", post.getThumbUrl());
                                    if(thumbnailResult) {
                                        PostStore.savePost(post);
                                        PostFeed.getInstance().addPost(post);
                                        EventBus.getDefault().post(new PostAddedEvent());
                                    }
                                }








                                // Anything that is not image or video uploads as a zip but is
                                // called video in the user messages.
                                String mime = "";

                                final String readable;
                                if (type.equals("image")) {
                                    mime = "image/png";
                                    readable = "image";
                                } else if (type.equals("video")) {
                                    mime = "video/mp4";
                                    readable = "video";
                                } else {
                                    mime = "application/zip";
                                    readable = "video";
                                }

                                Log.v(TAG, "mimetype is " + mime);
                                Log.v(TAG, "path is " + file);

                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                                String date = sdf.format(new Date());

                                // Kept in the field only to supply the Content-Type header below.
                                requestBody = createRequestBody(MediaType.parse(mime), file);

                                try {
                                    Log.v(TAG, "File type " + requestBody.contentType() + " file length " + requestBody.contentLength());
                                } catch (IOException e) {
                                    e.printStackTrace();

                                }

                                try {

                                    UploadNotificationConfig uploadNotificationConfig = new UploadNotificationConfig();
                                    Intent i = new Intent(WorkboxApplication.getInstance(), MainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    uploadNotificationConfig.setClickIntentForAllStatuses(PendingIntent.getActivity(WorkboxApplication.getInstance(), 0, i, 0));

                                    uploadNotificationConfig.setClearOnActionForAllStatuses(true);
                                    uploadNotificationConfig.getCompleted().message = "Your "+readable+" has been uploaded!";
                                    uploadNotificationConfig.getError().message = "Your "+readable+" could not be uploaded :/";
                                    uploadNotificationConfig.setTitleForAllStatuses("Watchbox");
                                    uploadNotificationConfig.setRingToneEnabled(Boolean.valueOf(false));
                                    uploadNotificationConfig.getProgress().message = "Uploading your "+readable;
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                        uploadNotificationConfig.setIconForAllStatuses(R.drawable.appicon_white);
                                    } else{

                                        uploadNotificationConfig.setIconForAllStatuses(R.drawable.appicon);
                                    }

                                    // Camera uploads and all other sources are tracked separately;
                                    // a null source is not tracked.
                                    if(source != null) {
                                        if(source.equals("camera")) {
                                            EventTracker.trackUploadCamera();
                                        } else {
                                            EventTracker.trackUploadGallery();
                                        }

                                    }

                                    Log.v(TAG, "Setting up upload request - So it begins!");
                                    // Starts a background PUT to the slot URL with up to five
                                    // retries, a public-read x-amz-acl header and the MIME type
                                    // chosen above. startUpload returns without waiting for the
                                    // transfer.
                                    new BinaryUploadRequest(WorkboxApplication.getInstance(), url)
                                            .setMethod("PUT")
                                            .setFileToUpload(file.getAbsolutePath())
                                            .setNotificationConfig(uploadNotificationConfig)
                                            .setMaxRetries(5)
                                            .addHeader("x-amz-acl", "public-read")
                                            .addHeader("Content-Type", requestBody.contentType().toString())
                                            .setDelegate(uploadStatusDelegate = new UploadStatusDelegate() {
                                               // Progress and cancellation post nothing. Only an
                                               // error or completion becomes a StatusEvent, with
                                               // the same text as the notification.
                                               @Override
                                               public void onProgress(Context context, UploadInfo uploadInfo) {

                                               }

                                               @Override
                                               public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                                   EventBus.getDefault().post(new StatusEvent("error", "Your "+readable+" could not be uploaded :/"));
                                               }

                                               @Override
                                               public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                                   EventBus.getDefault().post(new StatusEvent("success", "Your "+readable+" has been uploaded!"));
                                               }

                                               @Override
                                               public void onCancelled(Context context, UploadInfo uploadInfo) {

                                               }
                                           })


                                            .startUpload();
                                } catch (Exception exc) {

                                    // A failure while setting up the upload is only logged. The
                                    // local post above stays saved and EventPayload is still
                                    // posted.
                                    Log.e("AndroidUploadService", exc.getMessage(), exc);
                                }


                                // Posted with the raw type right after the transfer is started,
                                // not when it ends.
                                EventBus.getDefault().post(new EventPayload(type));

                                if (uploading) reset();
                            }

                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // Told and cleared as an error reply is.
                            Log.v(TAG, String.valueOf(t.getMessage()));
                            showFailureToast(type);
                            if (uploading) reset();

                        }
                    });

                }
            }
        };

        // A plain thread with no Looper. enqueue does not block, so the thread ends soon after the
        // image is written and the call is queued.
        new Thread(postUpload).start();

    }
}
