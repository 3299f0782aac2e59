/*
 * Connects a PlayerActivity's view fields and handler methods to the views of its inflated layout.
 * bind looks up each id through the finder against the source, casts the view to the field's
 * declared type and stores it, and attaches listeners that forward clicks and touches to the
 * activity's methods. unbind later clears the same fields. bind must run after the layout is in
 * place, because every lookup is a required one and fails with a message naming the field or
 * method when the id is absent.
 */
package quamevik.com.workbox;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PlayerActivity$$ViewBinder<T extends PlayerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of steps looks a view up by id and then casts it to the target field's type. The
   * quoted description is only used in the failure message when the id is missing or the cast
   * doesn't fit. The single view variable is reused, so a listener always attaches to the view
   * found just before it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.playerView, "field 'playerView'");
    target.playerView = finder.castView(view, R.id.playerView, "field 'playerView'");
    view = finder.findRequiredView(source, R.id.media_player_image, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.media_player_image, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.media_player_video, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.media_player_video, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.playerProgressbar, "field 'durationBar'");
    target.durationBar = finder.castView(view, R.id.playerProgressbar, "field 'durationBar'");
    view = finder.findRequiredView(source, R.id.playerLoading, "field 'playerLoading'");
    target.playerLoading = finder.castView(view, R.id.playerLoading, "field 'playerLoading'");
    view = finder.findRequiredView(source, R.id.player_name, "field 'name'");
    target.name = finder.castView(view, R.id.player_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.player_timestamp, "field 'timestamp'");
    target.timestamp = finder.castView(view, R.id.player_timestamp, "field 'timestamp'");
    view = finder.findRequiredView(source, R.id.action_overlay, "field 'actionOverlay'");
    target.actionOverlay = finder.castView(view, R.id.action_overlay, "field 'actionOverlay'");
    view = finder.findRequiredView(source, R.id.delete_image, "field 'deleteImage'");
    target.deleteImage = finder.castView(view, R.id.delete_image, "field 'deleteImage'");
    view = finder.findRequiredView(source, R.id.delete_container, "field 'deleteContainer'");
    target.deleteContainer = finder.castView(view, R.id.delete_container, "field 'deleteContainer'");
    view = finder.findRequiredView(source, R.id.countLabel, "field 'countLabel'");
    target.countLabel = finder.castView(view, R.id.countLabel, "field 'countLabel'");
    // This view backs both a field and a click handler, so it is stored first and then given its
    // listener.
    view = finder.findRequiredView(source, R.id.final_screen, "field 'finalScreen' and method 'finalScreenClicked'");
    target.finalScreen = finder.castView(view, R.id.final_screen, "field 'finalScreen'");
    // DebouncingOnClickListener forwards to doClick but suppresses clicks that follow too closely
    // on an earlier one, so a burst of taps doesn't run finalScreenClicked repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.finalScreenClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.player_profile_picture, "field 'profileImage'");
    target.profileImage = finder.castView(view, R.id.player_profile_picture, "field 'profileImage'");
    view = finder.findRequiredView(source, R.id.player_final_take_photo, "field 'finalTakePhoto'");
    target.finalTakePhoto = finder.castView(view, R.id.player_final_take_photo, "field 'finalTakePhoto'");
    view = finder.findRequiredView(source, R.id.player_final_update_profile, "field 'finalUpdateProfile'");
    target.finalUpdateProfile = finder.castView(view, R.id.player_final_update_profile, "field 'finalUpdateProfile'");
    view = finder.findRequiredView(source, R.id.take_a_photo, "field 'finalActionButton' and method 'takeAPhotoClicked'");
    target.finalActionButton = finder.castView(view, R.id.take_a_photo, "field 'finalActionButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.takeAPhotoClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.react_comment_container, "field 'reactCommentView'");
    target.reactCommentView = finder.castView(view, R.id.react_comment_container, "field 'reactCommentView'");
    view = finder.findRequiredView(source, R.id.navigation_hint, "field 'navigationHint'");
    target.navigationHint = finder.castView(view, R.id.navigation_hint, "field 'navigationHint'");
    view = finder.findRequiredView(source, R.id.comment_count_label, "field 'commentCountLabel'");
    target.commentCountLabel = finder.castView(view, R.id.comment_count_label, "field 'commentCountLabel'");
    view = finder.findRequiredView(source, R.id.comment_label, "field 'commentLabel'");
    target.commentLabel = finder.castView(view, R.id.comment_label, "field 'commentLabel'");
    view = finder.findRequiredView(source, R.id.comment_arrow_up, "field 'commentArrowUp'");
    target.commentArrowUp = finder.castView(view, R.id.comment_arrow_up, "field 'commentArrowUp'");
    // Views bound only to a method get no field, but the lookup must still succeed before the
    // listener can be set.
    view = finder.findRequiredView(source, R.id.view_from_beginning, "method 'viewFromBeginningClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.viewFromBeginningClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.player_final_update_profile_image, "method 'profileImageClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.profileImageClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.comment_container, "method 'commentContainerClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.commentContainerClicked(v);
      }
    });
    // The tap overlay takes a raw touch listener rather than a debounced click, because onTouch
    // needs every down, up and cancel event. Its boolean is passed straight back, so the activity
    // decides whether the event is consumed.
    view = finder.findRequiredView(source, R.id.tap_overlay, "method 'onTouch'");
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(
        android.view.View v,
        android.view.MotionEvent event
      ) {
        return target.onTouch(v, event);
      }
    });
  }

  /**
   * Only the fields are cleared. Listeners set in bind stay on their views, and views bound only
   * to methods have nothing to clear here.
   */
  @Override public void unbind(T target) {
    target.playerView = null;
    target.mImageView = null;
    target.videoView = null;
    target.durationBar = null;
    target.playerLoading = null;
    target.name = null;
    target.timestamp = null;
    target.actionOverlay = null;
    target.deleteImage = null;
    target.deleteContainer = null;
    target.countLabel = null;
    target.finalScreen = null;
    target.profileImage = null;
    target.finalTakePhoto = null;
    target.finalUpdateProfile = null;
    target.finalActionButton = null;
    target.reactCommentView = null;
    target.navigationHint = null;
    target.commentCountLabel = null;
    target.commentLabel = null;
    target.commentArrowUp = null;
  }
}
