/*
 * Main screen that decides, once a Branch session starts in onStart, where the user goes: login,
 * the posts feed, a deep-link token login, or a specific post. Deep links and push-notification
 * extras both put a post id into pendingPostId and openComments. openPendingPost resolves that id
 * against the shared PostFeed, triggers a refetch on a miss, and retries once when
 * PostsFetchedEvent arrives. Each onResume of a logged-in, non-first-login session refreshes
 * company config from the API into WorkboxPrefs, which may restart the activity, force an update
 * screen, log out or recolor the window. EventBus handlers are live only between onStart and
 * onStop.
 */
package quamevik.com.workbox;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import quamevik.com.workbox.prefs.PostFeed;
import quamevik.com.workbox.prefs.WorkboxPrefs;
import quamevik.com.workbox.events.BrandUpdatedEvent;
import quamevik.com.workbox.events.EventTracker;
import quamevik.com.workbox.events.LogoutEvent;
import quamevik.com.workbox.events.PostsFetchedEvent;
import quamevik.com.workbox.events.ProfilePictureUpdatedEvent;
import quamevik.com.workbox.events.StatusEvent;
import quamevik.com.workbox.json.ConfigResponse;
import quamevik.com.workbox.json.LoginVerifyResponse;
import quamevik.com.workbox.media.MediaItem;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MainActivity extends AppCompatActivity {
    @Bind(R.id.main_activity_container)
    RelativeLayout container;

    @Bind(R.id.cameraButton)
    FloatingActionButton cameraButton;

    @Bind(R.id.uploadButton)
    FloatingActionButton uploadButton;

    /**
     * Set on each onResume; the first resume of an instance back-dates it by 800 ms, as onResume
     * shows.
     */
    public long lastResumeTime = 0;


    /**
     * True only when loginWithToken restarted this activity with a first-login response. It
     * suppresses the config fetch in onResume and makes showFeed open the welcome screen instead
     * of handling notifications.
     */
    private Boolean isFirstLogin = false;

    private static String TAG = MainActivity.class.getSimpleName();
    /**
     * Post id waiting to be opened, set from a deep link or a notification; null means nothing is
     * pending. openPendingPost clears it together with openComments once the post opens or a
     * refetch also misses.
     */
    private String pendingPostId;
    private boolean openComments;

    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Looks up pendingPostId in the cached PostFeed and opens it in PlayerActivity. The flag says
     * whether this call follows a refetch. With false, a miss starts PostFeed.fetchPosts, whose
     * PostsFetchedEvent calls back here with true, and a second miss drops the request. Example: a
     * new-comment notification for id p1 with an empty feed triggers a fetch. On the event the
     * method finds p1 and opens the player with OPEN_COMMENTS true.
     */
    private void openPendingPost(boolean ifFailsThenClear){
        if(pendingPostId != null){
            MediaItem post = null;
            List<MediaItem> feed = PostFeed.getInstance().getPosts();
            // The scan does not stop at a match, so if several feed items share the id the last
            // one is used.
            for (MediaItem f : feed){
                if(f.getId().equals(pendingPostId)){
                    post = f;
                }
            }
            if (post==null){
                //we didn't find post
                Log.v(TAG, "Not able to find post for some reason");
                if(ifFailsThenClear){
                    pendingPostId = null;
                    openComments = false;
                }else{
                    //If this isn't a refetch and something failed then let's retry getting all of the data
                    PostFeed.getInstance().fetchPosts();
                }
            }
            else {
                Intent intent = new Intent(this, PlayerActivity.class);
                intent.putExtra("SELECTED_POST", post.getId());
                intent.putExtra("OPEN_COMMENTS", openComments);
                // Cleared before starting the player so that a later openPendingPost, such as from
                // the next PostsFetchedEvent, does not open the same post again.
                pendingPostId= null;
                openComments = false;
                startActivity(intent);
            }
        }

    }

    private void goToLogin(){
        //Go to login
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // These flags clear the whole task, so Back from login cannot return to this screen.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(loginIntent);
    }

    private void goToWelcome(){
        Intent welcome = new Intent(this, WelcomeActivity.class);
        welcome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(welcome);
    }

    /**
     * Loads company config asynchronously and applies it. A 401 logs out. A preferred company not
     * yet forced switches the company and restarts the activity. Otherwise branding is stored,
     * then the code chooses, in this order, a forced update, a logout for zero companies, or the
     * normal case.
     */
    private void fetchConfig(){

        ApiClient.getService().getConfig().enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Response<ConfigResponse> response, Retrofit retrofit) {
                if (!response.isSuccess()) {
                    try {
                        Log.e(TAG, "Failure to fetch config " + response.errorBody().string());
                        // The 401 check comes after reading the error body, so it runs only if
                        // that read does not throw IOException.
                        if(response.code() == 401){
                            WorkboxPrefs.logout();

                            goToLogin();

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.v(TAG, "Config updated");
                    String companyId = response.body().preferedNonPersonalCompany;
                    // The switch happens at most once while the stored forced flag stays true; a
                    // null or empty company id skips it and goes to the branding branch.
                    if ((companyId != null) && (!companyId.equals("")) && !WorkboxPrefs.isHasForcedPreferedCompany()) {
                        Log.v(TAG, "SWAPPING FROM PREFARED COMPANY");
                        WorkboxPrefs.setHasForcedPreferedCompany(MainActivity.this, true);
                        WorkboxPrefs.setCompanyId(MainActivity.this, companyId);
                        // Posts cached for the old company are dropped, so the restarted screen
                        // does not reuse a feed fetched for the previous company.
                        PostFeed.getInstance().setPosts(new ArrayList<MediaItem>());

                        // Restarting in a cleared task rebuilds the screen with the new company
                        // id. That instance's own onResume fetches config again, and because the
                        // forced flag is now set, that fetch takes the branding branch below.
                        Intent reloadIntent = new Intent(MainActivity.this, MainActivity.class);
                        reloadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MainActivity.this.startActivity(reloadIntent);
                    }else{
                        Log.v(TAG, "setShowAnimatedFeed " + response.body().showAnimatedFeed);
                        // showAnimatedFeed and featureComment are written on every fetch. The
                        // other branding fields overwrite stored values only when present, so a
                        // missing field keeps its previous value.
                        WorkboxPrefs.setShowAnimatedFeed(MainActivity.this, response.body().showAnimatedFeed);
                        if(response.body().companyName != null){
                            WorkboxPrefs.setCompanyName(MainActivity.this, response.body().companyName);
                        }
                        if(response.body().color != null){
                            WorkboxPrefs.setColor(MainActivity.this, response.body().color);
                        }
                        if(response.body().androidCardImage != null){
                            WorkboxPrefs.setCardImage(MainActivity.this, response.body().androidCardImage);
                        }
                        if (response.body().logo != null){
                            WorkboxPrefs.setLogo(MainActivity.this, response.body().logo);
                        }
                        if (response.body().customText != null){
                            WorkboxPrefs.setCustomText(MainActivity.this, response.body().customText);
                        }
                        if (response.body().profilePicture != null){
                            WorkboxPrefs.setProfilePicture(MainActivity.this, response.body().profilePicture);
                        }
                        if (response.body().phone != null){
                            WorkboxPrefs.setPhone(MainActivity.this, response.body().phone);
                        }
                        if (response.body().events != null){
                            WorkboxPrefs.saveEvents(MainActivity.this, response.body().events);
                        }

                        WorkboxPrefs.setFeatureComment(MainActivity.this, response.body().featureComment);

                        // forceUpdate wins over everything. A companyCount of 0 logs out only when
                        // no update is forced. Otherwise the count is saved and the window colors
                        // are reapplied from the freshly stored color.
                        if (response.body().forceUpdate){
                            Intent updateIntent = new Intent(MainActivity.this, ForceUpdateActivity.class);
                            updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MainActivity.this.startActivity(updateIntent);
                        } else if(response.body().companyCount == 0) {
                            WorkboxPrefs.logout();
                            goToLogin();
                        } else {
                            WorkboxPrefs.setCompanyCount(MainActivity.this, response.body().companyCount);
                            applyWindowColors();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.v(TAG, String.valueOf(t.getMessage()));
            }
        });


    }

    /**
     * Colors the status bar from the stored brand color, then announces a brand change. A null or
     * empty color falls back to the fixed default. Color.parseColor throws
     * IllegalArgumentException on a malformed string, and the catch turns that into the same
     * default.
     */
    private void applyWindowColors(){
        int colorToUse = 0;
        try {
            String mColor = WorkboxPrefs.getColor();

            if (mColor != null && !mColor.equals("")) {
                colorToUse = Color.parseColor(mColor);
            } else {
                colorToUse = Color.parseColor("#D1D1C7");
            }

        } catch ( Exception e){
            e.printStackTrace();
            colorToUse = Color.parseColor("#D1D1C7");
        }

        // Window bar colors need API 21. Older devices keep their theme colors but still get the
        // event below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setNavigationBarColor(Color.parseColor("#001C33"));
            getWindow().setStatusBarColor(colorToUse);
        }

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread. BrandUpdatedEvent goes out one second after the colors
        // are set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new BrandUpdatedEvent());

            }
        }, 1000);

    }

    /**
     * Exchanges a deep-link user id and token for credentials and stores them in WorkboxPrefs. It
     * then restarts this activity in a fresh task, passing firstLogin through the
     * MainActivityFirstLogin extra that onCreate reads. Failures are only logged and leave the
     * current screen as it is.
     */
    public void loginWithToken(String userId, String token){
        Log.v(TAG, "logging in with token " + userId);
        ApiClient.getService().verifyLoginCode(userId, token).enqueue(new Callback<LoginVerifyResponse>() {
            @Override
            public void onResponse(Response<LoginVerifyResponse> response, Retrofit retrofit) {
                if (!response.isSuccess()) {
                    try {
                        String message = ApiClient.parseErrorMessage(response.errorBody());
                        Log.e(TAG, "Failure to login " + message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.v(TAG, "LoginSuccess");
                    WorkboxPrefs.setUserId(MainActivity.this, response.body().userId);
                    WorkboxPrefs.setApiKey(MainActivity.this, response.body().apiKey);
                    WorkboxPrefs.setSecretKey(MainActivity.this, response.body().secretKey);
                    WorkboxPrefs.setName(MainActivity.this, response.body().name);
                    WorkboxPrefs.setProfilePicture(MainActivity.this, response.body().profilePicture);

                    // Without a default company the id is stored as an empty string, which
                    // fetchConfig's preferred-company switch may later replace.
                    if(response.body().defaultCompany != null) {
                        Log.v(TAG, "DEFAULT COMPANY");
                        WorkboxPrefs.setCompanyId(MainActivity.this, response.body().defaultCompany.get("_id"));
                    } else {
                        Log.v(TAG, "NO COMPANY" + response.body().defaultCompany);
                        WorkboxPrefs.setCompanyId(MainActivity.this, "");
                    }

                    Intent reloadIntent = new Intent(MainActivity.this, MainActivity.class);
                    reloadIntent.putExtra("MainActivityFirstLogin", response.body().firstLogin);
                    reloadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    MainActivity.this.startActivity(reloadIntent);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.v(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Reveals the action buttons, recolors the window, installs a fresh PostsFragment and requests
     * a push token. It then routes the launch intent: a first login goes to the welcome screen,
     * otherwise a notification of type posted or new-comment becomes a pending post. Any exception
     * is logged and showFeed is called again after 500 ms, and each failing call schedules
     * another.
     */
    public void showFeed() {
        try {
            if (cameraButton != null) {
                cameraButton.setVisibility(View.VISIBLE);
            }
            if (uploadButton != null) {
                uploadButton.setVisibility(View.VISIBLE);
            }

            applyWindowColors();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.postsFragmentContainer, new PostsFragment());
            // commitAllowingStateLoss lets the swap go through even when it runs from an async
            // callback after onSaveInstanceState, where commit would throw IllegalStateException.
            fragmentTransaction.commitAllowingStateLoss();

            PushRegistrar pushRegistrar = new PushRegistrar(this);
            pushRegistrar.fetchToken();

            Intent mIntent = getIntent();
            if (isFirstLogin) {
                goToWelcome();
            } else if (mIntent.getBooleanExtra(GCMListenerService.EXTRA_NOTIFICATION, false)) {
                String type = mIntent.getStringExtra(GCMListenerService.EXTRA_NOTIFICATION_TYPE);
                String actionId = mIntent.getStringExtra(GCMListenerService.EXTRA_ACTION_ID);
                // Extras are wiped on the activity's own intent, so a later showFeed, such as on
                // the next onStart, does not handle the same notification twice.
                getIntent().replaceExtras(new Bundle());
                // Unknown or missing types are ignored. For both known types, actionId is taken as
                // the post id.
                if(type != null){
                    if(type.equals("posted")){
                        pendingPostId = actionId;
                        openComments = false;

                        openPendingPost(false);
                    }
                    else if(type.equals("new-comment")){
                        pendingPostId = actionId;
                        openComments = true;

                        openPendingPost(false);
                    }
                }
            }

        } catch (Exception e){
            e.printStackTrace();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        showFeed();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }

    /**
     * Shows a snackbar only for a StatusEvent whose status is exactly success; other statuses are
     * ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gotUploadStatus(StatusEvent statusEvent) {
        Log.v(TAG, "gotUploadStatus EVENT");
        if(statusEvent.getStatus().equals("success")){
            Snackbar.make(container, statusEvent.getMessage(), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "in onActivityResult " + requestCode + " resultcode" + resultCode);
        // 4123: gallery picker request, 4154: edit/upload request
        if( (requestCode == 4123) && (resultCode == RESULT_OK)){
            Log.v(TAG, "GALLERY_PICKER_CODE");
            // A picked gallery item goes through EditPostActivity under the edit/upload code, so
            // its OK result lands in the next branch and starts the upload.
            Intent editActivityIntent = new Intent(this, EditPostActivity.class);
            startActivityForResult(editActivityIntent, 4154);
        } else if ((requestCode == 4154) && (resultCode == RESULT_OK)){
            Log.v(TAG, "SHOULD_UPLOAD_CODE");
            // The camera and edit screens both report under the edit/upload code, so either one
            // finishing with RESULT_OK uploads whatever RawMedia holds.
            RawMedia.getInstance().upload();
        }


    }

    /**
     * The camera is started under the edit/upload code directly, so this class does not route its
     * result through EditPostActivity. An OK result goes straight to the upload in
     * onActivityResult.
     */
    @OnClick(R.id.cameraButton)
    public void onCameraClick(View button){
        EventTracker.trackCameraPress();
        Intent cameraIntent = new Intent(this, CameraActivity.class);
        startActivityForResult(cameraIntent, 4154);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);
        ButterKnife.bind(this);
        Intent mIntent = getIntent();
        // Read once per instance. Only loginWithToken's restart sets this extra, so every other
        // launch gets the default false.
        isFirstLogin = mIntent.getBooleanExtra("MainActivityFirstLogin", false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }



    /**
     * Replacing the stored intent makes later getIntent() calls see the newest deep-link data and
     * notification extras. These include onStart's Branch session and showFeed.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Set the new Intent
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Config is skipped on a first login, since showFeed sends that instance to the welcome
        // screen.
        if(WorkboxPrefs.isLoggedIn() && !isFirstLogin){
            fetchConfig();
        }
        // The first resume of an instance stores a time 800 ms in the past and later resumes store
        // the exact time. For example, a first resume at 10000 ms stores 9200.
        if (lastResumeTime == 0){
            lastResumeTime = System.currentTimeMillis() - 800;
        } else{
            lastResumeTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // EventBus.register throws if this subscriber is already registered, so the catch
            // keeps a repeated registration from breaking onStart.
            EventBus.getDefault().register(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Branch resolves the intent's link data asynchronously. The callback chooses between a
        // token login, opening a post or its comments, and the default login-or-feed path. Only
        // the default path calls showFeed.
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener(){
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error != null) {
                    Log.e(TAG, error.getMessage());
                } else {
                    String action= null;
                    // A missing wbaction leaves action null, which falls through to the default
                    // path.
                    if(referringParams.has("wbaction")){
                        try {
                            action = referringParams.getString("wbaction");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if((action != null)&& action.equals("login-with-token")){
                        String token = null;
                        String userId = null;
                        // Both keys are read in one try, so a missing wbtoken also leaves userId
                        // null. loginWithToken is called either way with whatever was read.
                        try {
                            token = referringParams.getString("wbtoken");
                            userId = referringParams.getString("wbuser");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loginWithToken(userId, token);
                    }else if ((action != null)&& action.equals("open-post")){
                        Log.v(TAG, "IN OPEN POST");
                        String postId = null;
                        try {
                            postId = referringParams.getString("postId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Set before openPendingPost so that a miss can be finished by the
                        // PostsFetchedEvent handler. A missing postId leaves the id null, and then
                        // nothing opens.
                        pendingPostId = postId;
                        openComments = false;
                        openPendingPost(false);
                    } else if ((action != null)&& action.equals("open-comment")){
                        String postId = null;
                        try {
                            postId = referringParams.getString("postId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        pendingPostId = postId;
                        openComments = true;
                        openPendingPost(false);
                    }
                    else {
                        //feed will load or not load depending on if they're logged in
                        if(!WorkboxPrefs.isLoggedIn()){
                            //Go to login
                            goToLogin();
                        } else {
                            // Logged-out users are sent to login, otherwise the feed is shown.
                            // Errors are logged here in addition to showFeed's own retry.
                            try {
                                showFeed();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }

                }
            }
        }, this.getIntent().getData(), this);


    }

    /**
     * Events posted while the activity is stopped, such as PostsFetchedEvent, are not delivered to
     * this instance after this point.
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Opens the gallery picker under the gallery code; onActivityResult then adds the edit step
     * that follows it.
     */
    @OnClick(R.id.uploadButton)
    public void onUploadClick(View button) {
        EventTracker.trackGalleryPress();
        Intent galleryIntent = new Intent(this ,GalleryPickerActivity.class);
        startActivityForResult(galleryIntent, 4123);


    }

    /**
     * Second half of openPendingPost. It runs with clearing enabled, so a post still missing after
     * the refetch is dropped instead of fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void postsFetchedFromAPI(PostsFetchedEvent event) {
        Log.v(TAG, "postsFetchedFromAPI EVENT");
        openPendingPost(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void profilePictureUpdated(ProfilePictureUpdatedEvent event) {
        Log.v(TAG, "ProfilePictureUpdated EVENT");
        // The confirmation snackbar appears 400 ms after the event reaches the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(container, "Profile picture updated!", Snackbar.LENGTH_LONG).show();
            }
        }, 400);

    }

    /**
     * The same cleared-task jump to login as goToLogin, made without touching stored credentials
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shouldLogoutEvent(LogoutEvent event) {
        //Go to login
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(loginIntent);
    }


}
