package de.calbezo.core.ui.base;

import android.app.Activity;
import android.view.View;

/**
 * Looks up a view by getId() in the activity and hands it to onFound, at once if the view exists.
 * Optional views of a layout are handled this way: a layout without the view calls nothing.
 */
public abstract class ViewFinder<T extends View> {

    public ViewFinder(Activity activity) {
        T view = activity.findViewById(getId());
        if (view != null) {
            onFound(view);
        }
    }

    public abstract int getId();

    public abstract void onFound(T view);
}
