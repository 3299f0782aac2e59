/*
 * Full-screen player that steps through the shared post feed one item at a time, showing image,
 * video or bundle posts together with the creator, a relative time, a remaining-count label and a
 * comment badge. onCreate copies the feed into posts in reverse order, so index 0 is the oldest,
 * and picks the start from the SELECTED_POST extra. startPlayback and playNext then move
 * currentIndex and show the post it lands on. Taps on the overlay navigate, a long press offers
 * deletion, and stepping past either end shows a final screen leading to the camera or
 * profile-picture flow. When comments are enabled, a React Native view hosts the comment thread
 * and exchanges device events and CommentHelper calls with this activity. Asynchronous callbacks
 * capture currentIndex and drop their result if the player has moved on meanwhile.
 */
package quamevik.com.workbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import quamevik.com.workbox.events.EventTracker;
import quamevik.com.workbox.fonts.AvenirHeavyTextView;
import quamevik.com.workbox.fonts.AvenirMediumButton;
import quamevik.com.workbox.fonts.AvenirMediumTextView;
import quamevik.com.workbox.json.CommentsSeenResponse;
import quamevik.com.workbox.media.MediaItem;
import quamevik.com.workbox.prefs.PostFeed;
import quamevik.com.workbox.prefs.WorkboxPrefs;
import quamevik.com.workbox.react.NetworkPackage;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.airbnb.android.react.lottie.LottiePackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PlayerActivity extends FragmentActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, DefaultHardwareBackBtnHandler {
    public static final String TAG = PlayerActivity.class.getSimpleName();
    /**
     * Request codes that onActivityResult uses to tell a camera result from a profile-picture
     * result. Both kinds of result end the activity.
     */
    private static int CAMERA_REQUEST_CODE = 12431;
    private static int PROFILE_REQUEST_CODE = 12462;

    @Bind(R.id.playerView)
    RelativeLayout playerView;
    @Bind(R.id.media_player_image)
    ImageView mImageView;
    @Bind(R.id.media_player_video)
    VideoView videoView;
    @Bind(R.id.playerProgressbar)
    ProgressBar durationBar;
    @Bind(R.id.playerLoading)
    ProgressBar playerLoading;
    @Bind(R.id.player_name)
    AvenirHeavyTextView name;

    @Bind(R.id.player_timestamp)
    AvenirHeavyTextView timestamp;
    @Bind(R.id.action_overlay)
    RelativeLayout actionOverlay;
    @Bind(R.id.delete_image)
    ImageView deleteImage;
    @Bind(R.id.delete_container)
    RelativeLayout deleteContainer;
    @Bind(R.id.countLabel)
    AvenirMediumTextView countLabel;

    @Bind(R.id.final_screen)
    RelativeLayout finalScreen;
    @Bind(R.id.player_profile_picture)
    CircleImageView profileImage;
    @Bind(R.id.player_final_take_photo)
    RelativeLayout finalTakePhoto;
    @Bind(R.id.player_final_update_profile)
    RelativeLayout finalUpdateProfile;
    @Bind(R.id.take_a_photo)
    AvenirMediumButton finalActionButton;
    @Bind(R.id.react_comment_container)
    RelativeLayout reactCommentView;
    @Bind(R.id.navigation_hint)
    PercentRelativeLayout navigationHint;
    private boolean prepared = false;
    /**
     * Set at the start of playNext and cleared only once a downloaded post begins showing. It also
     * stays set after reaching either end. While it is true, onTouch ignores short taps, so no
     * navigation can start while a post is still downloading.
     */
    private boolean transitioning = false;
    /**
     * Video position in ms restored from saved state. onPrepared seeks there, leaves the video
     * paused if the position is non-zero, and then resets it to 0 so later videos start from the
     * beginning.
     */
    private int seekPosition;
    /**
     * Index into posts of the item on screen. playNext moves it before reading it, so callers
     * leave it one step behind the target: -1 followed by TO_NEWEST shows index 0. While the final
     * screen is up it sits at -1 or posts.size().
     */
    private int currentIndex = -1;
    /**
     * True outside the resumed state. The delayed retries in playNext and onError check it so they
     * stop once the activity pauses or is destroyed, and resetProgress does nothing while it is
     * set.
     */
    private boolean paused = true;
    private boolean loadingShown = false;
    private ReactInstanceManager reactInstanceManager;
    /**
     * Player handed over in onPrepared. It stays null until a video has been prepared and is used
     * only to mute the video still playing behind the final screen.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Total from the latest getCommentsSeen answer accepted for the post on screen, passed to the
     * React view as commentCount when comments open.
     */
    private int commentsTotal = 0;
    @Bind(R.id.comment_count_label)
    AvenirHeavyTextView commentCountLabel;
    @Bind(R.id.comment_label)
    AvenirHeavyTextView commentLabel;
    @Bind(R.id.comment_arrow_up)
    ImageView commentArrowUp;
    private ReactRootView reactRootView;

    /**
     * Local copy of the feed in reverse order, oldest first. A delete replaces it as a whole.
     */
    private  ArrayList<MediaItem> posts = new ArrayList<>();
    /**
     * True while the navigation tip is on screen. The next short tap then dismisses the tip
     * instead of navigating.
     */
    private boolean showHint = false;

    /**
     * Throws if currentIndex is out of range, for example -1 or posts.size() while the final
     * screen is up. Callers therefore need a post on screen.
     */
    private MediaItem currentPost(){
        return posts.get(currentIndex);
    }
    private Boolean touching = false;
    /**
     * Incremented at the end of every touch. A pending long-press check compares it with the value
     * captured at its ACTION_DOWN to learn whether the finger has lifted since.
     */
    private int touchCount = 0;
    private long touchDownTime = 0;
    /**
     * True while the finger is over the delete target and the enlarged icon is showing. A long
     * touch that ends while it is true asks to delete.
     */
    private Boolean deleteArmed = false;
    /**
     * Bounds of the delete container, read on the first touch after layout has placed it. A
     * deleteX of 0 means they haven't been read yet.
     */
    private float deleteX;
    private float deleteY;
    private float deleteHeight;
    private float deleteWidth;

    /**
     * Prefetches the neighbours of the index before playNext advances, then steps forward to the
     * newer post. With currentIndex 2, items 3 (the one about to show) and 1 are downloaded, and
     * playNext then shows 3.
     */
    private void startPlayback() {
        if( posts.size() == 0 ) {
            Log.v(TAG, "No media to play, finishing");
            finish();
        }
        playerView.setBackgroundColor(Color.parseColor("#000000"));

        if( currentIndex+1 >= 0 && currentIndex+1 < posts.size() ){
            Log.v(TAG, "CACHING RIGHT");
            posts.get(currentIndex+1).download();
        }
        if( currentIndex-1 >= 0 && currentIndex-1 < posts.size() ){
            Log.v(TAG, "CACHING LEFT");
            posts.get(currentIndex-1).download();
        }

        playNext("TO_NEWEST");
    }

    /**
     * Shows the long-press overlay with the delete target and hides the navigation tip. Switching
     * the overlay to GONE and back, then invalidating and forcing a layout, makes it redraw with
     * the delete container now visible.
     */
    private void showActions() {
        Log.v(TAG, "SHOW ACTIONS");
        actionOverlay.setVisibility(View.GONE);
        actionOverlay.setVisibility(View.VISIBLE);
        navigationHint.setVisibility(View.INVISIBLE);

        deleteContainer.setVisibility(View.VISIBLE);
        actionOverlay.invalidate();
        actionOverlay.forceLayout();
    }

    private void hideActions(){
        Log.v(TAG, "HIDE ACTIONS");
        actionOverlay.setVisibility(View.INVISIBLE);
    }

    /**
     * A picture counts as present only when the stored value is neither null nor empty. This
     * choice drives the end-screen panel, the button text and which activity openCamera starts.
     */
    private boolean hasProfilePicture() {
        String profilePicture = WorkboxPrefs.getProfilePicture();
        if( profilePicture == null || profilePicture.equals("") ){
            return false;
        }else{
            return true;
        }
    }
    /**
     * Downloads the current post and up to two older ones, then up to two newer ones, skipping
     * indexes outside the list. With currentIndex 5 and 10 posts it fetches 5, 4, 3, then 6 and 7.
     * An index of -1 is treated as 0, so at the start it fetches 0, 1 and 2.
     */
    private void cacheNearbyPosts(){
        int currentPosition = 0;
        if( currentIndex == -1 ){
            currentPosition = 0;
        }else{
            currentPosition = currentIndex;
        }

        int MIN_PRELOADED = 3; //how many media items to preload

        // download older posts
        for( int i = currentPosition; i > currentPosition - MIN_PRELOADED; i--){
            if( i >= 0 ){
                Log.d(TAG, "caching at pos " + i);
                posts.get(i).download();
            }
        }

        // download newer posts
        for( int i = currentPosition + 1; i < currentPosition + MIN_PRELOADED; i++){
            if( i < posts.size() ){
                Log.d(TAG, "caching in other direction at pos " + i);
                posts.get(i).download();
            }
        }
    }

    /**
     * Elapsed time shown in the duration bar, in ms. It advances by PROGRESS_INTERVAL_MS on each
     * handler tick rather than being read back from the player.
     */
    private int progress = 0;
    private int duration = 0;
    private int PROGRESS_INTERVAL_MS = 30;
    /**
     * Main-thread handler that reposts progressRunnable every PROGRESS_INTERVAL_MS while a video
     * plays.
     */
    private Handler handler = new Handler();
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            advanceProgress();
        }
    };

    /**
     * Restarts the bar for a newly prepared or looping video. It cancels any pending tick, sets
     * the maximum to the video's length, and ticks from zero.
     */
    private void resetProgress(){
        if( paused ) return;
        handler.removeCallbacks(progressRunnable);
        progress = 0;
        durationBar.setProgress(progress);
        duration = videoView.getDuration();
        durationBar.setMax(duration);
        advanceProgress();
    }

    /**
     * Adds one interval and reschedules itself until the next step would pass the maximum. For a
     * 1000 ms video the bar stops at 990, since 990 + 30 exceeds 1000.
     */
    private void advanceProgress(){
        progress = progress + PROGRESS_INTERVAL_MS;
        durationBar.setProgress(progress);

        // advance the progress indicator
        if( progress + PROGRESS_INTERVAL_MS <= durationBar.getMax() ){
            handler.postDelayed(progressRunnable, PROGRESS_INTERVAL_MS);
        }else{
            handler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Fetches the current post's comment counts and sets the badge. Unseen comments show on a
     * filled circle; otherwise a non-zero total shows on an outlined circle; counts above 9 show
     * as "+". For example, notSeen 0 with total 4 shows "4" outlined, and notSeen 12 shows "+"
     * filled. Does nothing when comments are disabled.
     */
    private void loadCommentCount(){
        if( !WorkboxPrefs.isFeatureComment() ) return;
        final int index = currentIndex;
        ApiClient.getService().getCommentsSeen(currentPost().getId()).enqueue(new Callback<CommentsSeenResponse>() {
            @Override
            public void onResponse(Response<CommentsSeenResponse> response, Retrofit retrofit) {
                // A late answer for a post the player has left is dropped.
                if( index != currentIndex ) return;
                if( !response.isSuccess() ){
                    try{
                        // Errors are only logged, so the badge stays hidden as playNext left it.
                        String errorString = ApiClient.parseErrorMessage(response.errorBody());
                        Log.e(TAG, "Failure to get commentsSeen " + errorString);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else{
                    CommentsSeenResponse cr = response.body();
                    int total = cr.total;
                    int notSeen = cr.notSeen;
                    commentsTotal = total;
                    Log.v(TAG, "Setting mCommentsTotal " + commentsTotal);

                    if( notSeen > 0 ) {
                        String countString = ""+notSeen;
                        if( notSeen > 9 ){
                            countString = "+";
                        }
                        commentCountLabel.setText(countString);
                        commentCountLabel.setBackground(ContextCompat.getDrawable(PlayerActivity.this, R.drawable.circular_textview));
                        commentCountLabel.setVisibility(View.VISIBLE);
                    }else{
                        if( total > 0 ) {
                            String countString = ""+total;
                            if( total > 9 ){
                                countString = "+";
                            }
                            commentCountLabel.setText(countString);
                            commentCountLabel.setBackground(ContextCompat.getDrawable(PlayerActivity.this, R.drawable.circular_textview_border));
                            commentCountLabel.setVisibility(View.VISIBLE);
                        }else{
                            commentCountLabel.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * React calls this when JavaScript leaves the back press unhandled. It goes straight to the
     * platform behaviour and skips the comment-closing logic in onBackPressed.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * Moves currentIndex one step in the given direction and shows that post. Past either end it
     * shows the final screen instead. If the post isn't downloaded yet, it retries every 300 ms
     * while the activity is active, undoing its step before each retry so the retry lands on the
     * same index. Any other direction string leaves the index unchanged and shows the post already
     * there.
     */
    public void playNext(final String direction) {
        transitioning = true;
        // increment the current index
        if( "TO_NEWEST".equals(direction) ) {
            currentIndex++;
        }
        else if( "TO_OLDEST".equals(direction) ) {
            currentIndex--;
        }

        // check if we've reached the end
        boolean reachedEnd = "TO_NEWEST".equals(direction) && currentIndex >= posts.size();
        boolean reachedStart = "TO_OLDEST".equals(direction) && currentIndex < 0;
        Log.v(TAG, "playNext direction " + direction + " index " + currentIndex);
        if( reachedEnd || reachedStart ) {
            Log.v(TAG, "Reached the end, profile pic is " + !hasProfilePicture());
            // Without a profile picture the end screen shows the profile-update panel, and its
            // button leads to the profile-picture flow. With one, it shows the take-a-photo panel
            // and the camera.
            if( !hasProfilePicture() ){
                finalTakePhoto.setVisibility(View.INVISIBLE);
                finalUpdateProfile.setVisibility(View.GONE);
                finalUpdateProfile.setVisibility(View.VISIBLE);

                finalActionButton.setText("Use Camera");
            }else{
                Log.v(TAG, "MAKING FINALTAKEPHOTO VISIBLE");
                finalTakePhoto.setVisibility(View.GONE);
                finalTakePhoto.setVisibility(View.VISIBLE);
                finalUpdateProfile.setVisibility(View.INVISIBLE);

                finalActionButton.setText("Take a photo");
            }

            // The post still playing is the one just stepped past.
            int lastIndex = reachedEnd ? currentIndex - 1 : currentIndex + 1;
            // Only a video post has sound to mute, and mediaPlayer is null until some video has
            // been prepared.
            if (posts.size() > 0 && lastIndex >= 0 && lastIndex < posts.size() && !posts.get(lastIndex).isImage() && mediaPlayer != null) {
                try {
                    mediaPlayer.setVolume(0f, 0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            finalScreen.setVisibility(View.GONE);
            finalScreen.setVisibility(View.VISIBLE);
            finalScreen.invalidate();

            playerView.invalidate();
            playerView.forceLayout();

            return;
        }

        final MediaItem post = currentPost();

        Log.i(TAG, "Play next post with index " + currentIndex + " and size " + posts.size() + " and url "+ post.getMediaUrl());
        // The spinner is shown once per wait; later retries leave it alone. While paused, nothing
        // is scheduled, and onResume restarts playback from the saved index.
        if( !post.isDownloaded() ) {
            if( !paused ){
                if( !loadingShown ) {
                    playerLoading.setVisibility(View.VISIBLE);
                    loadingShown = true;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // check the status again
                        if( !paused ) {
                            if ( "TO_NEWEST".equals(direction) ) {
                                currentIndex--;
                            } else if( "TO_OLDEST".equals(direction) ) {
                                currentIndex++;
                            }
                            playNext(direction);
                        }
                    }
                }, 300);
            }
            return;
        }else{
            // The badge is hidden until the new count arrives, so the previous post's count never
            // appears on this one.
            commentCountLabel.setVisibility(View.INVISIBLE);
            loadCommentCount();

            if( post.getCreatorName() == null ){
                name.setText("");
            }else{
                name.setText(post.getCreatorName());
            }

            if( post.getTimestamp() == null ){
                timestamp.setText("");
            }else{
                // The timestamp holds the post time in seconds since the epoch and must parse as a
                // number. The ranges are: under 30 s "now", under an hour minutes, under a day
                // hours, under 14 days days, then weeks. For example, 7200 s gives "2 hours ago"
                // and 15 days gives "2 weeks ago".
                double postTimestamp = Double.parseDouble(post.getTimestamp());
                float secondsAgo = (float) ((System.currentTimeMillis() / 1000.0) - postTimestamp);
                float minutesAgo = secondsAgo / (float)60;
                float hoursAgo = secondsAgo / (float)3600;
                float daysAgo = secondsAgo / (float)86400;
                float weeksAgo = secondsAgo / (float)604800;
                String timestampString = "now";
                if( secondsAgo < 30 ){
                    timestampString = "now";
                }else if( secondsAgo < 60){
                    timestampString = secondsAgo + " seconds ago";
                }else if( secondsAgo < 3600){
                    int minutes = (int)Math.floor(minutesAgo);
                    if( minutes == 1 ) {
                        timestampString = "a minute ago";
                    }else{
                        timestampString = minutes + " minutes ago";
                    }
                }else if( secondsAgo < 86400){
                    int hours = (int)Math.floor(hoursAgo);
                    if( hours == 1 ) {
                        timestampString = "an hour ago";
                    }else{
                        timestampString = hours + " hours ago";
                    }
                }else if( secondsAgo < (60*60*24*14)){
                    int days = (int)Math.floor(daysAgo);
                    if( days == 1 ) {
                        timestampString = "a day ago";
                    }else{
                        timestampString = days + " days ago";
                    }
                }else{
                    int weeks = (int)Math.floor(weeksAgo);
                    if( weeks == 1 ) {
                        timestampString = "a week ago";
                    }else{
                        timestampString = weeks + " weeks ago";
                    }
                }
                timestamp.setText(timestampString);
            }

            // Number of posts from this one to the newest, inclusive: index 0 of 12 posts shows
            // 12, and the last post shows 1.
            int countDisplay = posts.size() - currentIndex;
            countLabel.setText(""+(posts.size() - currentIndex));

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int padding = 0;

            // Wider numbers get narrower side padding so the label keeps a similar width: 9, 6 or
            // 4 dp for one, two or three or more digits, converted to pixels with the screen
            // density. At density 2, one digit gets 18 px on each side.
            if( countDisplay < 10 ){
                padding = Math.round(9f * metrics.density);
            }else if(countDisplay < 100 ){
                padding = Math.round(6f * metrics.density);
            }else{
                padding = Math.round(4f * metrics.density);
            }

            countLabel.setPadding(padding, 0, padding, 0);

            String profilePicture = post.getProfilePicture();

            final float scale = getResources().getDisplayMetrics().density;
            // Without a stored picture the default drawable is set directly. Otherwise Picasso
            // loads the remote picture, shows a loading placeholder meanwhile, and falls back to
            // the default drawable on error.
            if( profilePicture == null || profilePicture.equals("") ) {
                profileImage.setImageResource(R.drawable.default_profile);
            }else {
                String profileUrl = "https://profile.app-host.example/" + profilePicture + "_100.png";
                Picasso.with(this).load(profileUrl).placeholder(R.drawable.loading_profile_small).error(R.drawable.default_profile).into(profileImage);
            }

            // Both flags are cleared only now that the post is ready. The next wait shows the
            // spinner again, and taps are accepted again.
            loadingShown = false;
            transitioning = false;

            Log.d(TAG, "starting to play item");
            // A post of none of the three kinds starts no playback, so whatever was shown before
            // stays on screen.
            if( post.isVideo() ) {
                playVideo();
            } else if( post.isImage() ) {
                playImage();
            }else if( post.isBundle() ){
                playBundle();
            }

            // mark this as seen
            post.markSeenRemotely();

            // cache the other media items
            cacheNearbyPosts();
        }
    }

    /**
     * Emits resetComments to the React view so it clears its state. It needs the React context
     * started in onCreate and does nothing when comments are disabled.
     */
    public void sendResetComments() {
        if( !WorkboxPrefs.isFeatureComment() ) return;
        WritableMap e = Arguments.createMap();
        reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("resetComments", e);
    }

    /**
     * Hides the end screen and starts the camera when a profile picture exists, or the
     * profile-picture flow when not. onActivityResult then closes the player.
     */
    public void openCamera(){
        finalScreen.setVisibility(View.INVISIBLE);
        if( hasProfilePicture() ) {
            startActivityForResult(new Intent(this, CameraActivity.class), CAMERA_REQUEST_CODE);
        }else{
            startActivityForResult(new Intent(this, ProfilePictureActivity.class), PROFILE_REQUEST_CODE);
        }
    }

    @OnClick(R.id.comment_container)
    public void commentContainerClicked(View view) {
        showComments();
    }

    /**
     * Marks the post seen locally and records the open event. It then emits getComments with the
     * user id, post id, creator name and the last known total so the React view can load that
     * thread, and finally shows its container.
     */
    public void showComments() {
        if( !WorkboxPrefs.isFeatureComment() ) return;
        WritableMap e = Arguments.createMap();

        currentPost().markSeenLocally();
        EventTracker.trackCommentsOpened();

        e.putString("loggedInUserId", WorkboxPrefs.getUserId());
        e.putString("postId", currentPost().getId());
        e.putString("postCreatorName", currentPost().getCreatorName());
        e.putInt("commentCount", commentsTotal);

        reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("getComments", e);

        reactCommentView.setVisibility(View.VISIBLE);

        // Only pause video for mp4
        if( videoView != null && videoView.getVisibility() == View.VISIBLE && !currentPost().isImage()) {
            videoView.pause();
        }
    }

    /**
     * Decodes the .png on a worker thread, turning it upright by its EXIF orientation, and shows
     * it on the main thread. Orientations other than normal and the three rotations are shown as
     * decoded. Any EXIF or decode failure leaves bm null, which skips the update entirely.
     */
    public void playImage() {
        final String path = currentPost().getLocalPath() + ".png";
        final int index = currentIndex;
        Log.v(TAG, "playImage "+ path);

        File imageFile = new File( path );
        Log.v(TAG, "File size is "+imageFile.length());

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bm = null;
                try {
                    ExifInterface ei = new ExifInterface(path);
                    final int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    Matrix matrix = new Matrix();
                    if( orientation == ExifInterface.ORIENTATION_NORMAL ) {
                        Log.v(TAG, "No rotation needed");
                        bm = BitmapFactory.decodeFile( path );
                    }else{
                        Log.v(TAG, "Rotation needed");
                        bm = BitmapFactory.decodeFile( path );
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            matrix.postRotate(90);
                            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                            matrix.postRotate(180);
                            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            matrix.postRotate(270);
                            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Bitmap result = bm;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped once the player has moved on or been destroyed.
                        if( result != null && index == currentIndex && videoView != null ) {
                            durationBar.setVisibility(View.INVISIBLE);
                            mImageView.setImageBitmap(result);
                            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            playerLoading.setVisibility(View.INVISIBLE);
                            mImageView.setVisibility(View.VISIBLE);
                            videoView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Hands the .mp4 file to the VideoView and hides the image view. onPrepared later starts it
     * and the progress bar. A missing file is only logged, leaving the screen as it was.
     */
    public void playVideo() {
        String path = currentPost().getLocalPath() + ".mp4";
        Uri video = Uri.parse(path);
        File videoFile = new File(video.getPath() );
        if( !videoFile.exists() ) {
            Log.v(TAG, "Video does not exist at path " + video);
        } else {
            Log.v(TAG, "Starting video size is" + videoFile.length());
            durationBar.setProgress(0);
            durationBar.setVisibility(View.VISIBLE);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            mImageView.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tap on the end screen closes the player.
     */
    @OnClick(R.id.final_screen)
    public void finalScreenClicked(View view) {
        finish();
    }

    /**
     * Plays the video like playVideo, but also requires the file to be non-empty and keeps the
     * image view for the bundle's own .png. That image is decoded on a worker thread, shown
     * center-cropped, and dropped if the index has changed meanwhile.
     */
    public void playBundle() {
        Log.v(TAG, "Plying bundle");
        String path = currentPost().getLocalPath() + ".mp4";

        Uri video = Uri.parse(path);
        File videoFile = new File( video.getPath() );
        if( !(videoFile.exists() && videoFile.length() > 0) ) {
            Log.v(TAG, "Video does not exist at path " + video);
        } else {
            Log.v(TAG, "Starting bundle size is" + videoFile.length());
            durationBar.setProgress(0);
            durationBar.setVisibility(View.VISIBLE);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            videoView.setVisibility(View.VISIBLE);

            final String imagePath = currentPost().getLocalPath() + ".png";
            final int index = currentIndex;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bm = BitmapFactory.decodeFile( imagePath );
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if( bm != null && index == currentIndex ) {
                                mImageView.setImageBitmap(bm);
                                mImageView.setVisibility(View.VISIBLE);
                                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Hides the React view, tells it to reset, and refetches the badge, since the viewer may have
     * read or added comments.
     */
    public void hideComments() {
        reactCommentView.setVisibility(View.INVISIBLE);
        sendResetComments();

        // update the count
        loadCommentCount();
    }

    /**
     * Both flows end the player. A camera result of RESULT_OK first starts uploading through
     * RawMedia; the profile flow finishes whatever its result.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        Log.v(TAG, "in onActivityResult " + request + " resultcode" + result);
        if( request == CAMERA_REQUEST_CODE ){
            if( result == RESULT_OK ) {
                RawMedia.getInstance().upload();
            }
            finish();
        }else if (request == PROFILE_REQUEST_CODE){
            Log.v(TAG, "UPDATE_PROFILE_RESULT");
            finish();
        }else{
            Log.v(TAG, "NO CASE MATCHED");
        }
    }

    /**
     * With comments enabled, back first closes an open comment view and resumes a playing video.
     * Only when the view is already hidden does it leave the player.
     */
    @Override
    public void onBackPressed() {
        Log.v(TAG, "native overwrite");
        if( reactInstanceManager != null ) {
            if( reactCommentView.getVisibility() == View.INVISIBLE ){
                super.onBackPressed();
            }else{
                if( videoView != null && videoView.getVisibility() == View.VISIBLE && !currentPost().isImage() ) {
                    videoView.resume();
                }
                hideComments();
            }
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Videos loop: at the end playback restarts and the progress bar starts over. Moving to
     * another post is left to the viewer's taps.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.i(TAG, "Video played to the end");
        videoView.start();
        resetProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Log.v(TAG, "In player create");
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ){
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN);

            getWindow().getDecorView().setSystemUiVisibility(8);
        }else{
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // Binding has to follow setContentView, because every bound view is looked up in the
        // inflated layout.
        ButterKnife.bind(this);

        Intent i = getIntent();
        final String selectedId = i.getStringExtra("SELECTED_POST");
        final boolean openComments = i.getBooleanExtra("OPEN_COMMENTS", false);

        // The activity itself receives the VideoView's prepare, error and completion callbacks.
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);

        // set the external array list and flip order
        ArrayList<MediaItem> postFeed = PostFeed.getInstance().getPosts();
        int idx = 0;
        for( int j = postFeed.size() - 1; j >= 0; j-- ){
            MediaItem p = postFeed.get(j);
            // A match stores the index one before the selected post, so startPlayback's step lands
            // on it. For a 5-post feed whose second item is selected, posts holds it at index 3
            // and currentIndex becomes 2. Without a match currentIndex stays -1 and playback
            // starts at the oldest post.
            if( p.getId().equals(selectedId) ){
                currentIndex = idx - 1;
            }
            posts.add(p);
            idx++;
        }

        // Playback also starts again in onResume, which rewinds the index one step so the same
        // post is shown rather than the next.
        startPlayback();

        // The React instance is built with CommentHelperPackage so JavaScript can call back into
        // this activity. It starts the Comments app with the user's name, picture and id as
        // initial properties, inside reactCommentView.
        if(WorkboxPrefs.isFeatureComment()) {
            reactRootView = new ReactRootView(this);
            reactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(getApplication())
                    .setBundleAssetName("index.android.bundle")
                    .setJSMainModuleName("index.android") // Register Javascript Module
                    .addPackage(new MainReactPackage()) // Hook up RN
                    .addPackage(new NetworkPackage())
                    .addPackage(new LottiePackage())
                    .addPackage(new CommentHelperPackage())
                    .setUseDeveloperSupport(false)
                    .setInitialLifecycleState(LifecycleState.RESUMED)
                    .build();

            Bundle b = new Bundle();

            b.putString("name", WorkboxPrefs.getName());
            b.putString("profile", WorkboxPrefs.getProfilePicture());
            b.putString("userId", WorkboxPrefs.getUserId());
            reactRootView.startReactApplication(reactInstanceManager, "Comments", b);

            reactCommentView.addView(reactRootView);

            // Waits one second on a worker thread, then opens comments on the main thread, giving
            // the React app just started above time to come up before showComments emits to it.
            if( openComments ){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComments();
                            }
                        });
                    }
                }).start();
            }

        }else{
            // Without comments, the prompt and its arrow are hidden and reactInstanceManager stays
            // null, which onBackPressed and the lifecycle callbacks check.
            commentLabel.setVisibility(View.INVISIBLE);
            commentArrowUp.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Setting paused stops pending retries, and nulling videoView makes the pending playImage
     * callback and CommentHelper.exit skip their video work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
        }

        Log.v(TAG, "onDestroy");
        paused = true;

        if( videoView != null ) {
            videoView = null;
        }
    }

    /**
     * Logs the error with a readable name and returns true so the VideoView treats it as handled.
     * Only MEDIA_ERROR_UNKNOWN starts a recovery: after 500 ms, if still active, the post is
     * downloaded again, and the increment followed by playNext TO_OLDEST reloads the same index.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(TAG, String.format("onError: (what, extra) = (%d, %d)", what, extra));

        String whatName = "NO_ERROR_CODE";
        switch (what){
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                whatName = "MEDIA_ERROR_UNSUPPORTED";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                whatName = "MEDIA_ERROR_MALFORMED";
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                whatName = "MEDIA_ERROR_IO";
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                whatName = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                whatName = "MEDIA_ERROR_SERVER_DIED";
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                whatName = "MEDIA_ERROR_TIMED_OUT";
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                whatName = "MEDIA_ERROR_UNKNOWN";
                break;
        }

        Log.e(TAG, "errorName:"+whatName+"for url: " + currentPost().getMediaUrl() );
        Log.v(TAG, "MediaId " + currentPost().getPostId());

        if( whatName.equals("MEDIA_ERROR_UNKNOWN") ){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // check the status again
                    if( !paused ) {
                        Log.v(TAG, "Trying to fix");
                        if( currentIndex > 0 && currentIndex < posts.size() ) {
                            posts.get(currentIndex).download();
                        }
                        currentIndex++;
                        playNext("TO_OLDEST");
                    }
                }
            }, 500);
        }

        return true;
    }

    /**
     * Marks the player paused so pending retries stop, and hides the spinner.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(this);
        }
        Log.v(TAG, "onPause");
        paused = true;
        playerLoading.setVisibility(View.INVISIBLE);

    }

    /**
     * Seeks to any restored position. A non-zero position leaves the video paused there; zero
     * starts it at once.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer = mp;
        playerLoading.setVisibility(View.INVISIBLE);
        prepared = true;
        Log.v(TAG, "Duration is " + videoView.getDuration());
        resetProgress();
        videoView.seekTo(seekPosition);
        if (seekPosition == 0) {
            videoView.start();
        } else {
            videoView.pause();
        }
        seekPosition = 0;
    }

    /**
     * Stays paused until onResume clears the flag.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        paused = true;
    }

    /**
     * Restores the position saved in onSaveInstanceState. onPrepared seeks there again once the
     * video is ready.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        seekPosition = savedInstanceState.getInt("Position");
        videoView.seekTo(seekPosition);
    }

    /**
     * Resumes the post that was showing by rewinding currentIndex one step before startPlayback.
     * From either end it resumes at the nearest post. It also shows the navigation tip until the
     * user has seen it once. With no posts nothing plays.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostResume(this, this);
        }
        paused = false;
        if( posts.size() == 0 ) {
            Log.v(TAG, "Not set yet");
        } else {
            if (currentIndex >= posts.size() ) {
                // -2 so that playNext() increments it back to the last element
                currentIndex = posts.size() - 2;
            } else {
                // rewind by one so playNext will increment it
                currentIndex--;
            }
            // An index of -1, from the end before the oldest, rewinds to -2 and is clamped here,
            // so playback resumes at index 0.
            if( currentIndex < -1 ){
                currentIndex = -1;
            }
            startPlayback();

            showHint = !WorkboxPrefs.isHasSeenNavigationTip();
            if( showHint ){
                actionOverlay.setVisibility(View.VISIBLE);
                deleteContainer.setVisibility(View.INVISIBLE);
                navigationHint.setVisibility(View.GONE);
                navigationHint.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the video's current position for onRestoreInstanceState and pauses the video.
        savedInstanceState.putInt("Position", videoView.getCurrentPosition());
        videoView.pause();
    }

    /**
     * Handles every gesture on the tap overlay. ACTION_DOWN schedules a check 500 ms later that
     * shows the actions unless the finger has lifted. On up or cancel, a touch shorter than 500 ms
     * navigates or dismisses the tip. A longer one deletes if it ended over the delete target,
     * then hides the actions. Always returns true.
     */
    @OnTouch(R.id.tap_overlay)
    public boolean onTouch(View view, MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        if( deleteX == 0 ){
            Log.v(TAG, "NOT SET");
            deleteX = deleteContainer.getX();
            deleteY = deleteContainer.getY();
            deleteHeight = deleteContainer.getHeight();
            deleteWidth = deleteContainer.getWidth();
        }

        // Evaluated on every event: the icon grows while the finger is over the target and shrinks
        // again once it leaves.
        if( touchX > deleteX && touchX < (deleteX+deleteWidth)  &&
                touchY > deleteY && touchY < (deleteY+deleteHeight) ){
            Log.v(TAG, "WITHIN foo");
            deleteImage.setImageResource(R.drawable.delete_bigger);
            deleteArmed = true;
        }else{
            if( deleteArmed ) {
                deleteImage.setImageResource(R.drawable.delete);
                deleteArmed = false;
            }
        }

        if( event.getAction() == MotionEvent.ACTION_DOWN ) {
            touching = true;
            touchDownTime = System.currentTimeMillis();
            final int startCount = touchCount;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Thread.sleep(500);
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if( startCount == touchCount ) {
                                showActions();
                            }
                        }
                    });
                }
            }).start();
        }else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
            // touch is ending
            long ACTIONS_LAUNCH_DELAY = 500;

            // The same 500 ms as the long-press check, so a touch either navigates or has already
            // shown the actions.
            if( (touchDownTime + ACTIONS_LAUNCH_DELAY) > System.currentTimeMillis() ) {
                if( !transitioning ) {
                    if( showHint ){
                        showHint = false;
                        WorkboxPrefs.setHasSeenNavigationTip(this, true);
                        actionOverlay.setVisibility(View.INVISIBLE);
                        navigationHint.setVisibility(View.INVISIBLE);
                    }else{
                        // On a 1080-pixel-wide screen, taps with x below 360 go to the newer post
                        // and all others to the older post.
                        playNext((touchX < (size.x  / 3)) ? "TO_NEWEST" : "TO_OLDEST");
                    }
                }else{
                    Log.v(TAG, "IS TRYING TO PLAY NEXT");
                }
            }else{
                if( deleteArmed ) {
                    Log.v(TAG, "DELETE POSTS");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Delete Permanently")
                            .setMessage("Are you sure you want to delete this post permanently from everyone within your company?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // delete the current post
                                    currentPost().removeMedia();

                                    // Rebuild the posts list locally, without this item
                                    ArrayList<MediaItem> postFeed = new ArrayList<>();
                                    ArrayList<MediaItem> newPosts = new ArrayList<>();

                                    MediaItem post = currentPost();

                                    // Every post with the same id as the deleted one is
                                    // dropped.
                                    for( MediaItem p : posts) {
                                        if( !post.getId().equals(p.getId()) ) {
                                            postFeed.add(p);
                                            newPosts.add(p);
                                        }else{
                                            Log.v(TAG, "SKIPPED ONE POST");
                                        }
                                    }

                                    // Only the shared feed is sorted, newest timestamp first;
                                    // posts keeps its current order. Timestamps must parse as
                                    // numbers.
                                    Collections.sort(postFeed, new Comparator() {
                                        @Override
                                        public int compare(Object o1, Object o2) {
                                            return compareTimestamps((MediaItem)o1, (MediaItem)o2);
                                        }

                                        public int compareTimestamps(MediaItem o1, MediaItem o2){
                                            double firstPostTimestamp = Double.parseDouble(o1.getTimestamp());
                                            double secondPostTimestamp = Double.parseDouble(o2.getTimestamp());

                                            if( firstPostTimestamp > secondPostTimestamp ){
                                                return -1;
                                            }else if( firstPostTimestamp < secondPostTimestamp ){
                                                return 1;
                                            }

                                            return 0;
                                        }
                                    });

                                    // Stepping back one lets playNext TO_NEWEST land on the index
                                    // the deleted post held, which now holds the next newer post.
                                    // Deleting the newest post makes that index equal
                                    // posts.size(), so the final screen shows.
                                    currentIndex--;

                                    // The shared feed gets the sorted list, while this activity
                                    // keeps its own oldest-first order in newPosts.
                                    PostFeed.getInstance().setPosts(postFeed);
                                    posts = newPosts;

                                    // download nearby
                                    cacheNearbyPosts();
                                    playNext("TO_NEWEST");
                                }
                            })
                            .setNegativeButton("CANCEL", null)
                            .show();
                }

                hideActions();
            }

            touchDownTime = 0;
            touching = false;
            deleteArmed = false;
            // Counting this touch cancels the pending long-press check from its ACTION_DOWN.
            touchCount++;
        }
        return true;
    }

    @OnClick(R.id.player_final_update_profile_image)
    public void profileImageClicked(View view) {
        Log.v(TAG, "profileImageClicked");
        openCamera();
    }

    @OnClick(R.id.take_a_photo)
    public void takeAPhotoClicked(View view) {
        Log.v(TAG, "takeAPhotoClicked");
        openCamera();
    }

    @OnClick(R.id.view_from_beginning)
    public void viewFromBeginningClicked(View view) {
        Log.v(TAG, "viewFromBeginningClicked");

        // go to beginning: the oldest post, at index 0 once playNext steps up
        currentIndex = -1;

        // Caches around index 0, since cacheNearbyPosts treats -1 as 0.
        cacheNearbyPosts();

        playNext("TO_NEWEST");
        finalScreen.setVisibility(View.INVISIBLE);
    }

    /**
     * Registers CommentHelper with React as a native module and adds no JS modules or view
     * managers. Being an inner class, its module reaches this activity's fields and methods
     * directly.
     */
    public class CommentHelperPackage implements ReactPackage {
        @Override
        public List<Class<? extends JavaScriptModule>> createJSModules() {
            return Collections.emptyList();
        }

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
            return Collections.emptyList();
        }

        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
            List<NativeModule> list = new ArrayList<>();
            list.add(new CommentHelper(reactApplicationContext));
            return list;
        }

        public class CommentHelper extends ReactContextBaseJavaModule {
            public CommentHelper(ReactApplicationContext reactContext) {
                super(reactContext);
            }

            @Override
            public String getName() {
                return "CommentHelper";
            }

            /**
             * Called from JavaScript to close comments. It returns early when no activity is
             * attached. The rest moves to the main thread, where it hides and resets the view,
             * refreshes the count, and resumes a playing video.
             */
            @ReactMethod
            public void exit(){
                PlayerActivity activity = (PlayerActivity)getCurrentActivity();
                if( activity == null ) return;
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideComments();
                        if( videoView != null && videoView.getVisibility() == View.VISIBLE && !currentPost().isImage()) {
                            videoView.resume();
                        }
                    }
                });
            }
        }
    }
}
