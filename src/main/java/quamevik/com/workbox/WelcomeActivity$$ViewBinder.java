/*
 * Attaches WelcomeActivity to its layout. It finds welcome_person for the welcomePerson field and
 * wires welcome_go to onGoClick, passing the clicked view. Missing required views throw, and
 * unbind clears the field.
 */
package quamevik.com.workbox;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.welcome_person, "field 'welcomePerson'");
    target.welcomePerson = finder.castView(view, R.id.welcome_person, "field 'welcomePerson'");
    view = finder.findRequiredView(source, R.id.welcome_go, "method 'onGoClick'");
    // Debounced, so a second tap arriving right after the first is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onGoClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.welcomePerson = null;
  }
}
