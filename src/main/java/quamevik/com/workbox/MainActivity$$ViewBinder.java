/*
 * Wires MainActivity's views for ButterKnife. bind looks up the container and both action buttons
 * in the source and stores them into the target's fields. It also forwards button clicks to
 * onCameraClick and onUploadClick. unbind nulls those fields.
 */
package quamevik.com.workbox;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_activity_container, "field 'container'");
    target.container = finder.castView(view, R.id.main_activity_container, "field 'container'");
    view = finder.findRequiredView(source, R.id.cameraButton, "method 'onCameraClick'");
    target.cameraButton = finder.castView(view, R.id.cameraButton, "field 'cameraButton'");
    // DebouncingOnClickListener drops rapid repeat clicks, so one quick double tap starts a single
    // camera activity rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCameraClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.uploadButton, "method 'onUploadClick'");
    target.uploadButton = finder.castView(view, R.id.uploadButton, "field 'uploadButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onUploadClick(v);
      }
    });
  }

  /**
   * After this the target's view fields are null, so no code may touch them once the view is
   * unbound.
   */
  @Override public void unbind(T target) {
    target.container = null;
    target.cameraButton = null;
    target.uploadButton = null;
  }
}
