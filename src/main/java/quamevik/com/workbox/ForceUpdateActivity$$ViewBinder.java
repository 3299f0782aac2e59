/*
 * Wires ForceUpdateActivity's views. bind looks up the required update_person view into the
 * target's field and puts a click listener on update_go that forwards to onGoClick. unbind clears
 * that field again.
 */
package quamevik.com.workbox;

import android.view.View;

import quamevik.com.workbox.fonts.AvenirHeavyTextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ForceUpdateActivity$$ViewBinder<T extends ForceUpdateActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.update_person, "field 'updatePerson'");
        target.updatePerson = finder.<AvenirHeavyTextView>castView(view, R.id.update_person, "field 'updatePerson'");
        view = finder.findRequiredView(source, R.id.update_go, "method 'onGoClick'");
        // DebouncingOnClickListener drops clicks that arrive right after another, so onGoClick
        // runs once per burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onGoClick(clicked);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field is cleared; the listener set on update_go stays on that view.
        target.updatePerson = null;
    }
}
