/*
 * Connects UsersActivity to its layout. bind looks up four views by id, stores them in the
 * activity's fields, and attaches click listeners that call headerClicked, searchButtonClicked and
 * backClicked. findRequiredView fails with an exception if an id is missing from the layout, and
 * the string argument names the field or method in that message. unbind clears the four fields
 * once the views are no longer needed.
 */
package quamevik.com.workbox;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import quamevik.com.workbox.fonts.AvenirMediumEditText;
import quamevik.com.workbox.fonts.AvenirMediumTextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class UsersActivity$$ViewBinder<T extends UsersActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.users_recycleview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.users_recycleview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.activity_users_search, "field 'search'");
    target.search = finder.castView(view, R.id.activity_users_search, "field 'search'");
    view = finder.findRequiredView(source, R.id.activity_users_header_text, "field 'headerText' and method 'headerClicked'");
    target.headerText = finder.castView(view, R.id.activity_users_header_text, "field 'headerText'");
    // DebouncingOnClickListener ignores a click that arrives right after a previous one, so a
    // double tap calls headerClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.headerClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_users_search_button, "field 'searchButton' and method 'searchButtonClicked'");
    target.searchButton = finder.castView(view, R.id.activity_users_search_button, "field 'searchButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.searchButtonClicked();
      }
    });
    // The back view is needed only for its listener, so it has no field and nothing for unbind to
    // clear.
    view = finder.findRequiredView(source, R.id.activity_users_back, "method 'backClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.backClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.search = null;
    target.headerText = null;
    target.searchButton = null;
  }
}
