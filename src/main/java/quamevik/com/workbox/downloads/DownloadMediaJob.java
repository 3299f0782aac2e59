/*
 * Background job that downloads one post's media over HTTP into the app cache, then posts a
 * DownloadFinishedEvent with postId on the default EventBus. For "image" or "video" the response
 * body is copied into destPath plus a temp suffix and renamed to .png or .mp4. For "bundle" the
 * body is read as a zip, and its overlay.png and video.mp4 entries are written the same way. The
 * final names are the paths MediaItem.isDownloaded checks.
 */
package quamevik.com.workbox.downloads;

import android.util.Log;

import quamevik.com.workbox.events.DownloadFinishedEvent;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;

public class DownloadMediaJob extends Job {

    private static String TAG = DownloadMediaJob.class.getSimpleName();
    private String destPath;
    private String url;
    private String mediaType;
    private String postId;

    public DownloadMediaJob(String postId, String url, String destPath, String mediaType) {
        // Priority 1, and the queue holds the job until a network connection is available.
        super(new Params(1).requireNetwork());
        this.postId = postId;
        this.url = url;
        this.destPath = destPath;
        this.mediaType = mediaType;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        Log.e(TAG, "Error in DownloadMediaJob", throwable);
        // A failed run is logged and not retried.
        return false;
    }

    @Override
    public void onRun() throws Throwable {


        if (mediaType.equals("image") || mediaType.equals("video")) {

            // Writes to a temp name first: destPath ".../cache/42" with type video downloads into
            // ".../cache/42.temp.mp4".
            File file = new File(this.destPath + (mediaType.equals("image") ? ".temp.png" : ".temp.mp4"));
            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            InputStream is = httpConnection.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);

            byte buf[] = new byte[1024];
            int read;

            // The finally closes both streams whether the copy reaches end of stream or throws.
            try {
                while ((read = is.read(buf)) != -1) {
                    fos.write(buf, 0, read);
                }
            } finally {
                is.close();
                fos.close();
            }

            File tempFile = new File(file.getPath());

            // The .png or .mp4 name only appears after the whole body is copied, so a non-zero
            // length there means a finished file.
            tempFile.renameTo(new File(this.destPath + (mediaType.equals("image") ? ".png" : ".mp4")));

            Log.v(TAG, "Downloaded size is " + file.length() + " for path " + file.getPath());


        } else if (mediaType.equals("bundle")) {
            Log.v(TAG, "Starting unzip madness");
            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            InputStream is = httpConnection.getInputStream();
            ZipInputStream zin = new ZipInputStream(is);

            ZipEntry ze;
            try {
                // Entries are handled in archive order. A bundle holding both entries ends as
                // destPath.png and destPath.mp4, the pair the bundle check needs.
                while ((ze = zin.getNextEntry()) != null) {
                    String filename = ze.getName();

                    // A bundle may only hold the overlay image and the video
                    if (!(filename.equals("overlay.png") || filename.equals("video.mp4"))) {
                        Log.e(TAG, "Wrong filename, filename was " + filename);
                        continue;
                    }

                    boolean isImage = filename.equals("overlay.png");

                    byte[] buffer = new byte[1024];
                    int count;

                    File file = new File(this.destPath + (isImage ? ".temp.png" : ".temp.mp4"));

                    FileOutputStream fout = new FileOutputStream(file);

                    try {
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so each file gets only its own bytes.
                        while ((count = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }
                    } finally {
                        fout.close();
                    }

                    if (isImage) {
                        Log.v(TAG, "Pre Image size is " + file.length() + " for path" + file.getPath());
                    } else {
                        Log.v(TAG, "Pre Video size is " + file.length() + " for path" + file.getPath());
                    }
                    File tempFile = new File(file.getPath());
                    File newFile = new File(this.destPath + (isImage ? ".png" : ".mp4"));
                    tempFile.renameTo(newFile);

                    Log.v(TAG, "Post size is " + newFile.length() + " for path" + newFile.getPath());

                }

            }catch(Exception e){
                // The error is logged and not rethrown, so onRun still returns normally and the
                // finished event is posted even after a partial unpack.
                Log.e(TAG, "Failed", e);
            } finally {
                zin.close();
                is.close();
            }

        }

        // Reached after either branch, and also when mediaType is neither. An exception thrown in
        // the image or video branch propagates out of onRun, so no event is posted.
        EventBus.getDefault().post(new DownloadFinishedEvent(this.postId));
    }

    @Override
    protected void onCancel() {
        Log.e(TAG, "DownloadMediaJob:onCancel to many retry attemts or shouldReRunOnThrowable");
    }
}
