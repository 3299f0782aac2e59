/*
 * Feeds a multi-column post grid in which adapter position 0 is a full-width header and every
 * later position p shows post p - 1. One view type and one item layout serve both kinds of row:
 * each holder is created with both post and header sizes, and bindPost shows either the header or
 * the post image and resizes the container to match. Header content comes from WorkboxPrefs, post
 * images come from Glide or Picasso depending on a preference and the URL, and a status string
 * picks the overlay icons. Tapping a post opens PlayerActivity with its id, and the header's
 * buttons open the settings and coworkers screens.
 */
package quamevik.com.workbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import quamevik.com.workbox.fonts.AvenirMediumTextView;
import quamevik.com.workbox.media.MediaItem;
import quamevik.com.workbox.prefs.WorkboxPrefs;
import quamevik.com.workbox.react.CoworkersActivity;
import quamevik.com.workbox.react.SettingsActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PostsAdapter extends RecyclerView.Adapter {
  private static String TAG = PostsAdapter.class.getSimpleName();

  private ArrayList<MediaItem> posts;
  private RecyclerView recyclerView;
  private Context context;
  private int columns;
  private int gridSpacing;

  /**
   * Casts context to MainActivity and drops taps within 1000 ms of its lastResumeTime: a resume at
   * t = 10000 and a tap at t = 10500 give 10500 - 1000 = 9500 < 10000, so the tap is ignored.
   */
  private final View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      long now = System.currentTimeMillis();
      if (now - 1000 < ((MainActivity)context).lastResumeTime) {
        Log.v(TAG, "BLOCKING FAST CLICK");
        return;
      }

      int position = recyclerView.getChildAdapterPosition(view);
      // Position 0 is the header row, which opens nothing.
      if (position == 0) {
        return;
      }
      Log.v(TAG, "POSITION IS " + position);
      Activity activity = (Activity)context;
      Intent intent = new Intent(activity, PlayerActivity.class);

      // Shifts by one because the header occupies adapter position 0.
      intent.putExtra("SELECTED_POST",
          posts.get(position - 1).getId());
      activity.startActivity(intent);
    }
  };

  /**
   * Holds the views for both kinds of row, since every row inflates the same layout; bindPost
   * toggles which part is visible.
   */
  public class PostViewHolder extends RecyclerView.ViewHolder {
    public ImageView postImage;
    public RelativeLayout container;
    public RelativeLayout header;
    public ImageView headerImage;
    public ImageView headerLogo;
    public AvenirMediumTextView headerDescription;
    public ImageView overlayState;
    public ImageView fireIcon;
    public ImageView bubbleIcon;
    public View feedOverlay;
    public RelativeLayout settingsButton;
    public RelativeLayout coworkersButton;

    public PostViewHolder(View view){
      super(view);

      postImage = (ImageView)view.findViewById(R.id.gridViewImage);
      container = (RelativeLayout)view.findViewById(R.id.gridViewItemContainer);
      header = (RelativeLayout)view.findViewById(R.id.item_header);
      headerImage = (ImageView)header.findViewById(R.id.item_header_image);
      headerLogo = (ImageView)header.findViewById(R.id.item_header_logo);
      headerDescription = (AvenirMediumTextView)header.findViewById(R.id.item_header_description);
      overlayState = (ImageView)view.findViewById(R.id.state_overlay);
      fireIcon = (ImageView)view.findViewById(R.id.state_fire);
      bubbleIcon = (ImageView)view.findViewById(R.id.state_bubble);
      feedOverlay = (View)view.findViewById(R.id.feed_overlay);
      settingsButton = (RelativeLayout)view.findViewById(R.id.settings_button);
      coworkersButton = (RelativeLayout)view.findViewById(R.id.coworkers_button);
    }
  }

  public PostsAdapter(Context context, ArrayList<MediaItem> posts, RecyclerView recyclerView,
      int columns, int gridSpacing) {
    this.recyclerView = recyclerView;
    this.context = context;
    this.posts = posts;
    this.columns = columns;
    this.gridSpacing = gridSpacing;
  }

  /**
   * At 1080 px wide, density 3.0 and 4 columns: spacing = floor(18) = 18, gutter = 90, available =
   * 990, width = round(247.5) = 248 px. The gutter is always five 6 dp gaps, whatever the column
   * count.
   */
  private int computeItemWidth(){
    DisplayMetrics dm = new DisplayMetrics();
    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

    // The int cast floors the gap to whole pixels: density 2.625 gives floor(15.75) = 15.
    float spacing = (int)Math.floor(dm.density * 6);
    float horizontalSpacing = spacing * 5;

    float availableWidth = dm.widthPixels - horizontalSpacing;

    return Math.round(availableWidth / this.columns);
  }

  private int computeItemHeight(){
    // Height is 1.4 × width, so a 248 px cell is round(347.2) = 347 px tall.
    return Math.round(((float)computeItemWidth()) * 1.4f);
  }

  private int computeHeaderImageHeight(){
    DisplayMetrics dm = new DisplayMetrics();
    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    // Unlike the post cells, the header image height depends only on screen width and not on
    // columns or density.
    return Math.round(((float)dm.widthPixels) * 0.5694444f);
  }

  /**
   * Header row height is the image height plus gridSpacing plus a fixed 48 dp. At 1080 px, density
   * 3.0 and gridSpacing 60: 615 + 60 + 144 = 819.
   */
  private int computeHeaderHeight(){
    int computedHeaderHeight = computeHeaderImageHeight() + gridSpacing;

    DisplayMetrics metrics = ((Activity)context).getResources().getDisplayMetrics();
    float logicalDensity = metrics.density;

    int headerContentOffset = Math.round(48 * logicalDensity);

    return  computedHeaderHeight + headerContentOffset;
  }

  @Override
  public int getItemCount() {
    // Adds one row for the header, so an empty post list still shows the header.
    return 1 + posts.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    return createPostViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindPost((PostViewHolder)holder, position);
  }

  public void bindPost(PostViewHolder holder, int position) {
    // Header branch: hides the post image and stretches the container to full width at header
    // height, because this holder may have been sized as a post cell.
    if (position == 0) {
      holder.postImage.setVisibility(View.INVISIBLE);
      holder.header.setVisibility(View.VISIBLE);

      RelativeLayout.LayoutParams containerParams
          = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.MATCH_PARENT,
              computeHeaderHeight());
      holder.container.setLayoutParams(containerParams);

      // getLogo and getCardImage must not return null, since equals is called on them. An empty
      // string skips the load and leaves whatever image the view already holds.
      holder.headerDescription.setText(WorkboxPrefs.getCustomText());

      String logoUrl = WorkboxPrefs.getLogo();
      String headerImageUrl = WorkboxPrefs.getCardImage();

      if (!logoUrl.equals("")) {
        // Cancels any pending Picasso request on this recycled view before a new one starts.
        Picasso.with(context).cancelRequest(holder.headerLogo);
        Picasso.with(context).load(logoUrl).into(holder.headerLogo);
      }

      if (!headerImageUrl.equals("")) {
        Picasso.with(context).cancelRequest(holder.headerImage);
        Picasso.with(context).load(headerImageUrl)
            .placeholder(R.drawable.header_placeholder)
            .error(R.drawable.header_placeholder)
            .into(holder.headerImage);
      }
    } else {
      holder.postImage.setVisibility(View.VISIBLE);
      holder.header.setVisibility(View.INVISIBLE);

      // Restores the cell size, which the header branch may have replaced on a recycled holder.
      RelativeLayout.LayoutParams containerParams
          = new RelativeLayout.LayoutParams(computeItemWidth(), computeItemHeight());
      holder.container.setLayoutParams(containerParams);

      MediaItem item = posts.get(position - 1);
      // Either library may still be loading into this recycled view, so both are stopped before
      // one is chosen.
      Picasso.with(context).cancelRequest(holder.postImage);
      Glide.with(context).clear(holder.postImage);

      int loadingImageResourceId = R.drawable.loading;
      // random() lies in [0, 1), so the pick is 0 to 24. Values 1 to 24 choose icon_1 to icon_24
      // as the placeholder, and only an exact 0 keeps the default loading drawable.
      int loadingImagePicker = (int) Math.ceil(Math.random() * 24);
      if (loadingImagePicker == 1) {
        loadingImageResourceId = R.drawable.icon_1;
      } else if (loadingImagePicker == 2) {
        loadingImageResourceId = R.drawable.icon_2;
      } else if (loadingImagePicker == 3) {
        loadingImageResourceId = R.drawable.icon_3;
      } else if (loadingImagePicker == 4) {
        loadingImageResourceId = R.drawable.icon_4;
      } else if (loadingImagePicker == 5) {
        loadingImageResourceId = R.drawable.icon_5;
      } else if (loadingImagePicker == 6) {
        loadingImageResourceId = R.drawable.icon_6;
      } else if (loadingImagePicker == 7) {
        loadingImageResourceId = R.drawable.icon_7;
      } else if (loadingImagePicker == 8) {
        loadingImageResourceId = R.drawable.icon_8;
      } else if (loadingImagePicker == 9) {
        loadingImageResourceId = R.drawable.icon_9;
      } else if (loadingImagePicker == 10) {
        loadingImageResourceId = R.drawable.icon_10;
      } else if (loadingImagePicker == 11) {
        loadingImageResourceId = R.drawable.icon_11;
      } else if (loadingImagePicker == 12) {
        loadingImageResourceId = R.drawable.icon_12;
      } else if (loadingImagePicker == 13) {
        loadingImageResourceId = R.drawable.icon_13;
      } else if (loadingImagePicker == 14) {
        loadingImageResourceId = R.drawable.icon_14;
      } else if (loadingImagePicker == 15) {
        loadingImageResourceId = R.drawable.icon_15;
      } else if (loadingImagePicker == 16) {
        loadingImageResourceId = R.drawable.icon_16;
      } else if (loadingImagePicker == 17) {
        loadingImageResourceId = R.drawable.icon_17;
      } else if (loadingImagePicker == 18) {
        loadingImageResourceId = R.drawable.icon_18;
      } else if (loadingImagePicker == 19) {
        loadingImageResourceId = R.drawable.icon_19;
      } else if (loadingImagePicker == 20) {
        loadingImageResourceId = R.drawable.icon_20;
      } else if (loadingImagePicker == 21) {
        loadingImageResourceId = R.drawable.icon_21;
      } else if (loadingImagePicker == 22) {
        loadingImageResourceId = R.drawable.icon_22;
      } else if (loadingImagePicker == 23) {
        loadingImageResourceId = R.drawable.icon_23;
      } else if (loadingImagePicker == 24) {
        loadingImageResourceId = R.drawable.icon_24;
      }

      // A GIF goes through Glide only when the animated-feed preference is on and its URL contains
      // an http or https scheme. Otherwise a remote thumbnail goes through Picasso, and any other
      // thumbUrl is treated as a local file path.
      if (WorkboxPrefs.isShowAnimatedFeed() && item.getGifUrl() != null &&
          (item.getGifUrl().contains("http://") || item.getGifUrl().contains("https://"))) {
        RequestOptions thumbnailRequest =
            RequestOptions.placeholderOf(loadingImageResourceId);
        thumbnailRequest.error(R.drawable.default_thumbnail);
        // The placeholder and error image are applied as default options on this context's Glide
        // request manager.
        Glide.with(context).applyDefaultRequestOptions(thumbnailRequest).load(item.getGifUrl()).into(holder.postImage);
      } else if (item.getThumbUrl() != null && (item.getThumbUrl().contains("http://") || item.getThumbUrl().contains("https://"))) {
        // Clears Glide again so that nothing it loads can overwrite the Picasso result.
        Glide.with(context).clear(holder.postImage);
        Picasso.with(context).load(item.getThumbUrl())
            .placeholder(loadingImageResourceId)
            .error(R.drawable.default_thumbnail)
            .into(holder.postImage);
      } else {
        // decodeFile returns null when the path cannot be decoded, which leaves the view with no
        // bitmap.
        holder.postImage.setImageBitmap(BitmapFactory.decodeFile(item.getThumbUrl()));
      }

      String status = item.getStatus();
      // A null or empty status counts as seen, which shows no overlay.
      if (status == null || status.equals("")) {
        status = "seen";
      }

      // Resets all four overlay views first, because the holder may still carry a previous post's
      // state; an unrecognised status leaves them all hidden.
      holder.fireIcon.setVisibility(View.INVISIBLE);
      holder.bubbleIcon.setVisibility(View.INVISIBLE);
      holder.overlayState.setVisibility(View.INVISIBLE);
      holder.feedOverlay.setVisibility(View.INVISIBLE);

      if (status.equals("seen")) {
        holder.feedOverlay.setVisibility(View.INVISIBLE);
      } else if (status.equals("unseen")) {
        holder.overlayState.setVisibility(View.VISIBLE);
        holder.feedOverlay.setVisibility(View.VISIBLE);
        // Picks a confetti colour from 1 to 5 by position: 7 % 6 = 1 gives yellow. When position %
        // 6 is 0, position % 5 + 1 is used instead, so position 6 gives 6 % 5 + 1 = 2, which is
        // red.
        int confettiPicker = position % 6;
        if (confettiPicker == 0) {
          confettiPicker = position % 5 + 1;
        }

        if (confettiPicker == 1){
          holder.overlayState.setImageResource(R.drawable.feed_confetti_yellow);
        } else if (confettiPicker == 2){
          holder.overlayState.setImageResource(R.drawable.feed_confetti_red);
        } else if (confettiPicker == 3){
          holder.overlayState.setImageResource(R.drawable.feed_confetti_green);
        } else if (confettiPicker == 4){
          holder.overlayState.setImageResource(R.drawable.feed_confetti_blue);
        } else if (confettiPicker == 5){
          holder.overlayState.setImageResource(R.drawable.feed_confetti_pink);
        }

      } else if (status.equals("on-fire")) {
        holder.overlayState.setVisibility(View.INVISIBLE);
        holder.fireIcon.setVisibility(View.VISIBLE);
        holder.feedOverlay.setVisibility(View.VISIBLE);
      } else if (status.equals("unseen-on-fire")) {
        holder.fireIcon.setVisibility(View.VISIBLE);
        holder.feedOverlay.setVisibility(View.VISIBLE);
        holder.overlayState.setVisibility(View.VISIBLE);
        holder.overlayState.setImageResource(R.drawable.feed_confetti_all);
      } else if (status.equals("new-comments")) {
        holder.bubbleIcon.setVisibility(View.VISIBLE);
        holder.feedOverlay.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Keeps the caller's list by reference and rebinds every row, the header included.
   */
  public void setPosts(ArrayList<MediaItem> posts) {
    this.posts = posts;
    this.notifyDataSetChanged();
  }

  /**
   * viewType is ignored. Each holder gets the post-cell, header and header-image sizes up front,
   * and bindPost later sets the container to whichever size its position needs.
   */
  public PostViewHolder createPostViewHolder(ViewGroup parent, int viewType) {
    // create a new view
    View itemLayoutView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.post_grid_view_item, parent, false);

    itemLayoutView.setOnClickListener(itemClickListener);

    PostViewHolder postViewHolder = new PostViewHolder(itemLayoutView);

    DisplayMetrics dm = new DisplayMetrics();

    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    RelativeLayout.LayoutParams containerParams
        = new RelativeLayout.LayoutParams(computeItemWidth(), computeItemHeight());
    postViewHolder.container.setLayoutParams(containerParams);

    RelativeLayout.LayoutParams headerParams
        = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, computeHeaderHeight());
    postViewHolder.header.setLayoutParams(headerParams);

    RelativeLayout.LayoutParams headerImageParams
        = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, computeHeaderImageHeight());
    postViewHolder.headerImage.setLayoutParams(headerImageParams);

    // The header's settings and coworkers buttons start their screens from the adapter's context,
    // with CLEAR_TOP and CLEAR_TASK flags.
    postViewHolder.settingsButton.setOnClickListener(new View.OnClickListener(){
      @Override public void onClick(View v) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
      }
    });

    postViewHolder.coworkersButton.setOnClickListener(new View.OnClickListener(){
      @Override public void onClick(View v) {
        Intent intent = new Intent(context, CoworkersActivity.class);
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
      }
    });
    return postViewHolder;
  }

}
