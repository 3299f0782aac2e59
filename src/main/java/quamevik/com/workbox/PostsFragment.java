/*
 * Shows the shared post feed in a pull-to-refresh grid of four columns under a full-width header
 * row. The fragment listens on the default EventBus only between onResume and onPause. In that
 * window fetch results, feed updates, upload notices and brand changes rebind the adapter from
 * PostFeed, and both success and failure stop the refresh spinner. Fetching is left to PostFeed:
 * onResume starts it when the feed is empty, and a pull starts it on demand.
 */
package quamevik.com.workbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quamevik.com.workbox.events.BrandUpdatedEvent;
import quamevik.com.workbox.events.EventPayload;
import quamevik.com.workbox.events.EventTracker;
import quamevik.com.workbox.events.PostsFetchFailedEvent;
import quamevik.com.workbox.events.PostsFetchedEvent;
import quamevik.com.workbox.events.PostsUpdatedEvent;
import quamevik.com.workbox.prefs.PostFeed;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class PostsFragment extends Fragment {
  private static String TAG = PostsFragment.class.getSimpleName();

  private RecyclerView recyclerView;
  private SwipeRefreshLayout swipeRefresh;
  private PostsAdapter adapter;

  private void fetchPosts() {
    Log.v(TAG, "CALLING PostsFragment.getPosts");
    PostFeed.getInstance().fetchPosts();
  }

  /**
   * Rebinding every row makes the header re-read its logo, image and text from WorkboxPrefs.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void brandUpdated(BrandUpdatedEvent event) {
    Log.v(TAG, "BRAND UPDATED EVENT");
    adapter.notifyDataSetChanged();
  }

  /**
   * Only stops the spinner; the grid keeps the posts it already shows.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void failedToFetchPosts(PostsFetchFailedEvent event) {
    swipeRefresh.setRefreshing(false);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.post_grid_view, container, false);
    recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

    swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_layout);
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        // Records the manual pull with EventTracker before the fetch starts.
        EventTracker.trackManualPtr();
        fetchPosts();
      }
    });

    // The span count 4 must match the columns given to the decoration and the adapter, since all
    // three assume four cells per row.
    GridLayoutManager glm = new GridLayoutManager(getActivity(), 4);
    glm.setOrientation(GridLayoutManager.VERTICAL);
    glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override public int getSpanSize(int position) {
        int spanCount = 1;
        // The header at position 0 spans all four columns, so each following row holds four posts.
        if (position == 0) {
          spanCount = 4;
        }
        return spanCount;
      }
    });
    recyclerView.setLayoutManager(glm);

    DisplayMetrics dm = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    // 20 dp in pixels: 20 px at density 1.0, 60 at density 3.0.
    int gridSpacing = Math.round(20f * dm.density);

    recyclerView
        .addItemDecoration(new GridSpacingDecoration(getActivity(), 4));

    adapter = new PostsAdapter(getActivity(),
        PostFeed.getInstance().getPosts(),
        recyclerView,
        4,
        gridSpacing);

    recyclerView.setAdapter(adapter);

    return v;
  }

  @Override public void onPause() {
    super.onPause();

    // Any exception from unregistering is printed and swallowed, so onPause still completes.
    try {
      EventBus.getDefault().unregister(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Because registration lasts only until onPause, events posted while the fragment is paused
    // are not delivered to it.
    EventBus.getDefault().register(this);

    Log.v(TAG, "ACTIVITY ON RESUME");
    swipeRefresh.setRefreshing(false);

    // An empty feed starts a fetch whose result arrives later as an event; otherwise the adapter
    // is pointed at the current feed list at once.
    if (PostFeed.getInstance().getPosts().size() == 0) {
      fetchPosts();
    } else {
      adapter.setPosts(PostFeed.getInstance().getPosts());
    }
  }

  // THIS is the UI thread already
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void postIsUploding(EventPayload payload) {
    Log.v(TAG, "postIsUploding " + payload.toString());
    String message = "";
    // Any media type other than "image" is reported as a video, and getValue must be non-null.
    if (payload.getValue().equals("image")) {
      message = "Your image is being uploaded";
    } else {
      message = "Your video is being uploaded";
    }
    adapter.setPosts(PostFeed.getInstance().getPosts());
    Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void postsFetchedFromApi(PostsFetchedEvent ev) {
    // Stops the pull-to-refresh spinner and rebinds the grid from PostFeed.
    swipeRefresh.setRefreshing(false);
    adapter.setPosts(PostFeed.getInstance().getPosts());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void postsUpdated(PostsUpdatedEvent event) {
    Log.v(TAG, "postsUpdated " + event.toString());
    adapter.setPosts(PostFeed.getInstance().getPosts());
  }

  /**
   * Adds gutters around each post cell and skips the header row; every value scales with display
   * density.
   */
  public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int columns;
    private Activity activity;

    public GridSpacingDecoration(Activity activity, int columns) {
      this.columns = columns;
      this.activity = activity;
    }

    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      int position = parent.getChildAdapterPosition(view);

      if (position == 0) {
        return;
      }

      DisplayMetrics dm = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
      float density = dm.density;

      // The 6 dp side gaps hold for the first column, and the other columns override them by
      // (position - 1) % columns. At density 3.0 the four columns get left/right gaps of 18/18,
      // 12/9, 9/12 and 6/18 px.
      outRect.left = (int) Math.floor(6 * density);
      outRect.right = (int) Math.floor(6 * density);

      if ((position - 1) % columns == 0) {
        // LEFT
      } else if ((position - 1) % columns == 1){
        // CENTER-LEFT
        outRect.left = (int) Math.floor(4 * density);
        outRect.right = (int) Math.floor(3 * density);
      } else if ((position - 1) % columns == 2){
        // CENTER-RIGHT
        outRect.left = (int) Math.floor(3 * density);
        outRect.right = (int) Math.floor(4 * density);
      } else if ((position - 1) % columns == 3){
        // RIGHT
        outRect.left = (int) Math.floor(2 * density);
      }

      // Positions 1 to 4 form the first post row under the header and get a top gap of floor(3.5 ×
      // 3.0) = 10 px at density 3.0.
      if (position < 5) {
        outRect.top = (int) Math.floor(3.5 * density);
      }

      // Every post cell gets a 7 dp bottom gap, which is 21 px at density 3.0.
      outRect.bottom = (int) Math.floor(7 * density);
    }
  }
}
