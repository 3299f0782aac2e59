/*
 * Holds one profile picture in progress, crops it to a square PNG at currentPath, and uploads it
 * in two steps. upload first asks the API for an upload slot, and only after the file is written.
 * On a successful reply it starts a background PUT of the file to the returned url through the
 * upload service and stores the returned profile picture id in WorkboxPrefs. About a second later
 * it posts ProfilePictureUpdatedEvent. setCurrentPath and setBitmap must fill the shared singleton
 * before upload. reset clears it after an error reply, a local failure, or a handled successful
 * reply.
 */
package quamevik.com.workbox;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.Toast;

import quamevik.com.workbox.events.ProfilePictureUpdatedEvent;
import quamevik.com.workbox.json.UploadProfileResponse;
import quamevik.com.workbox.prefs.WorkboxPrefs;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.gotev.uploadservice.BinaryUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ProfileUploader {

    private Boolean rotationNeeded = false;
    private Boolean mirrored = false;
    private Boolean uploading = false;
    private int rotation;
    private static String TAG = RawMedia.class.getSimpleName();

    private static ProfileUploader instance;
    private String currentPath;
    private Bitmap bitmap;
    private String label;
    /**
     * Written by the body that createRequestBody returns while it streams: totalBytes holds the
     * file length and bytesRemaining counts down to zero.
     */
    float bytesRemaining;
    float totalBytes;
    private RequestBody requestBody;

    /**
     * Lazily creates the single shared instance, so every caller reads and writes the same upload
     * state.
     */
    public static ProfileUploader getInstance() {

        if (instance == null) {
            instance = new ProfileUploader();
        }
        return instance;

    }

    private void showFailureToast() {
        WorkboxApplication.showToast("Could not update your profile picture", Toast.LENGTH_SHORT);
    }

    /**
     * Wraps file as an OkHttp body that reports the file's current length and streams it in reads
     * of up to 2048 bytes, updating the progress fields after each write. In this class upload
     * uses it only for its content type and a log line; BinaryUploadRequest sends the bytes
     * itself.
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
                // Any exception while reading or writing is printed and not rethrown, so writeTo
                // returns normally.
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    // For a 5000-byte file where each read returns 2048 bytes, remaining goes from
                    // 5000 to 2952, then 904, then 0 after the third read.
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


    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setBitmap(Bitmap value) {
        bitmap = value;
    }

    public void setMirrored(Boolean value) {
        mirrored = value;
    }

    public void setLabel(String value) {
        label = value;
    }

    public void setRotationNeeded(boolean value) {
        rotationNeeded = value;
    }


    public boolean isMirrored() {
        return mirrored;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setCurrentPath(String s) {

        currentPath = s;


    }

    public String getCurrentPath() {

        return currentPath;
    }



    public int getRotation() {
        return rotation;
    }

    public boolean isRotationNeeded() {
        return rotationNeeded;
    }


    /**
     * Returns every field to its starting state, with label set to the empty string, so the next
     * picture starts empty.
     */
    public void reset() {
        Log.v(TAG, "Called reset in RawMedia");
        currentPath = null;
        rotation = 0;
        rotationNeeded = false;
        bitmap = null;
        mirrored = false;
        requestBody = null;
        uploading = false;
        label = "";

    }

    /**
     * Must follow setCurrentPath and setBitmap. The null-path branch calls Toast.makeText
     * directly, which needs a thread with a Looper.
     */
    public void upload() {


        uploading = true;


        String path = getCurrentPath();

        if (path == null) {
            Log.e(TAG, "Currentpath is for some reason null");
            Toast.makeText(WorkboxApplication.getInstance(), "Something went wrong in the uploading process", Toast.LENGTH_LONG).show();
            reset();
        } else {
                 // Creating the Call sends nothing. The request goes out at enqueue, after the
                 // cropped PNG has been written, and is skipped if writing fails.
                 Call<UploadProfileResponse> call = ApiClient.getService().uploadProfile();
                    try {
                        FileOutputStream out = new FileOutputStream(path);

                        // getBitmap() must be set here. Otherwise the catch below takes over, and
                        // nothing is uploaded.
                        int width = getBitmap().getWidth();
                        int height = getBitmap().getHeight();
                        // For a 1080x1920 portrait bitmap, padding is (1920-1080)/2 = 420, so
                        // drawing at y = -420 keeps source rows 420 to 1499 in the 1080x1080
                        // output. A landscape bitmap gives a negative padding, so the source is
                        // drawn lower and leaves rows above and below it uncovered.
                        int padding = (height - width)/2;
                        Log.v(TAG, "What is width "+width+" height "+height+" padding "+padding);
                        // Square crop centred vertically, width x width
                        Bitmap bmpWithBorder = Bitmap.createBitmap(width, width, getBitmap().getConfig());
                        Canvas canvas = new Canvas(bmpWithBorder);
                        canvas.drawBitmap(getBitmap(), 0, -padding, null);
                        // PNG is lossless, so the quality value of 100 has no effect. The file at
                        // path is overwritten.
                        bmpWithBorder.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        // The source bitmap is recycled and cleared so the singleton no longer
                        // holds it once the file is written.
                        getBitmap().recycle();
                        setBitmap(null);
                        bmpWithBorder.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showFailureToast();
                        reset();
                        return;
                    }
                    call.enqueue(new Callback<UploadProfileResponse>() {
                        @Override
                        public void onResponse(Response<UploadProfileResponse> response, Retrofit retrofit) {
                            // An error reply logs the body, shows the failure toast and clears the
                            // state. No upload starts.
                            if (!response.isSuccess()) {

                                try {
                                    Log.e(TAG, response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                showFailureToast();

                                reset();

                            } else {
                                // The reply supplies both the profile picture id, kept as the
                                // label and later stored in prefs, and the url that the file is
                                // PUT to.
                                UploadProfileResponse uploadResponse = response.body();
                                setLabel(uploadResponse.profilePicture);
                                final String newProfileID = uploadResponse.profilePicture;
                                String url = uploadResponse.url;



                                File file = new File(path);

                                // Built for its content type, which becomes the Content-Type
                                // header of the PUT below.
                                requestBody = createRequestBody(MediaType.parse("image/png"), file);

                                try {
                                    Log.v(TAG, "File type " + requestBody.contentType() + " file length " + requestBody.contentLength());
                                } catch (IOException e) {
                                    e.printStackTrace();

                                }






                                try {


                                    UploadNotificationConfig uploadNotificationConfig = new UploadNotificationConfig();
                                    Intent i = new Intent(WorkboxApplication.getInstance(), MainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    // Tapping the notification in any state opens MainActivity and
                                    // clears the activities above it in the task.
                                    uploadNotificationConfig.setClickIntentForAllStatuses(PendingIntent.getActivity(WorkboxApplication.getInstance(), 0, i, 0));
                                    uploadNotificationConfig.setClearOnActionForAllStatuses(true);
                                    uploadNotificationConfig.getCompleted().message = "Your profile picture has been uploaded!";
                                    uploadNotificationConfig.getError().message = "Your profile picture could not be uploaded :/";
                                    uploadNotificationConfig.setTitleForAllStatuses("Watchbox");
                                    uploadNotificationConfig.setRingToneEnabled(Boolean.valueOf(false));
                                    uploadNotificationConfig.getProgress().message = "Uploading your profile picture";
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                        uploadNotificationConfig.setIconForAllStatuses(R.drawable.appicon_white);
                                    } else {

                                        uploadNotificationConfig.setIconForAllStatuses(R.drawable.appicon);
                                    }

                                    Log.v(TAG, "Setting up upload request - So it begins!");
                                    // The upload service runs the PUT in the background with up to
                                    // five retries. startUpload returns without waiting, so the id
                                    // is saved before the transfer finishes.
                                    new BinaryUploadRequest(WorkboxApplication.getInstance(), url)
                                            .setMethod("PUT")
                                            .setFileToUpload(file.getAbsolutePath())
                                            .setNotificationConfig(uploadNotificationConfig)
                                            .setMaxRetries(5)
                                            .addHeader("x-amz-acl", "public-read")
                                            .addHeader("Content-Type", requestBody.contentType().toString())
                                            .startUpload();
                                    Log.v(TAG, "New profile id is "+newProfileID);
                                    WorkboxPrefs.setProfilePicture(WorkboxApplication.getInstance(), newProfileID);

                                    // Subscribers receive ProfilePictureUpdatedEvent on this new
                                    // thread about one second after the upload is started, not
                                    // when it completes.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            EventBus.getDefault().post(new ProfilePictureUpdatedEvent());
                                        }
                                    }).start();
                                } catch (Exception exc) {

                                    // A failure while setting up the upload is only logged. The
                                    // code still falls through to reset below.
                                    Log.e("AndroidUploadService", exc.getMessage(), exc);
                                }


                                reset();
                            }

                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // A network failure is only logged. Unlike an error reply, it shows no
                            // toast and does not call reset, so the fields keep their values.
                            Log.v(TAG, String.valueOf(t.getMessage()));

                        }
                    });
        }

                }

}
