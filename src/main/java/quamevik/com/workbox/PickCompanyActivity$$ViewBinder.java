/*
 * Binds PickCompanyActivity's recycler view and signed-in company label from the source into the
 * target's fields and fails on a missing id. unbind nulls both fields.
 */
package quamevik.com.workbox;

import android.view.View;

import butterknife.ButterKnife;

public class PickCompanyActivity$$ViewBinder<T extends PickCompanyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is only used in the error raised when the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.pick_company_recycleview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.pick_company_recycleview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.pick_company_signed_in_company, "field 'signedInto'");
    target.signedInto = finder.castView(view, R.id.pick_company_signed_in_company, "field 'signedInto'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.signedInto = null;
  }
}
