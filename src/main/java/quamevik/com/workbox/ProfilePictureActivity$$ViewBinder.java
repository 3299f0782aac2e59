/*
 * Wires ProfilePictureActivity's views and click handlers from its layout. bind looks up each id
 * in source through the Finder, casts it to the field's type and assigns it, and on five of the
 * views installs a DebouncingOnClickListener that forwards to the matching activity method. unbind
 * nulls the seven fields again, but the listeners stay on the views. bind must run after the
 * layout is set, since every lookup is required.
 */
package quamevik.com.workbox;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ProfilePictureActivity$$ViewBinder<T extends ProfilePictureActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted description if the id is absent, so a
    // layout missing any of these ids stops binding at that point.
    view = finder.findRequiredView(source, R.id.profile_picture_camera_preview, "field 'preview'");
    target.preview = finder.castView(view, R.id.profile_picture_camera_preview, "field 'preview'");
    view = finder.findRequiredView(source, R.id.profile_picture_permission_blocker, "field 'permissionBlocker' and method 'permissionsOnclick'");
    target.permissionBlocker = finder.castView(view, R.id.profile_picture_permission_blocker, "field 'permissionBlocker'");
    // The debouncing listener drops a click that arrives right after another, so a double tap
    // reaches permissionsOnclick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.permissionsOnclick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_image_default, "field 'defaultImage' and method 'profileImageDefaultClicked'");
    target.defaultImage = finder.castView(view, R.id.profile_image_default, "field 'defaultImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.profileImageDefaultClicked(view);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_picture_take_photo, "field 'actionButton' and method 'actionOnClickButton'");
    target.actionButton = finder.castView(view, R.id.profile_picture_take_photo, "field 'actionButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.actionOnClickButton();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_header, "field 'headerText'");
    target.headerText = finder.castView(view, R.id.profile_header, "field 'headerText'");
    view = finder.findRequiredView(source, R.id.profile_description, "field 'descriptionText'");
    target.descriptionText = finder.castView(view, R.id.profile_description, "field 'descriptionText'");
    view = finder.findRequiredView(source, R.id.profile_gallery_action, "field 'galleryAction' and method 'actionGalleryOnClick'");
    target.galleryAction = finder.castView(view, R.id.profile_gallery_action, "field 'galleryAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.actionGalleryOnClick();
      }
    });
    // The exit view only gets a listener and no field holds it, which is why unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.profile_exit, "method 'exitProfileClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.exitProfileClicked(view);
      }
    });
  }

  @Override public void unbind(T target) {
    target.preview = null;
    target.permissionBlocker = null;
    target.defaultImage = null;
    target.actionButton = null;
    target.headerText = null;
    target.descriptionText = null;
    target.galleryAction = null;
  }
}
