package de.calbezo.app.base;

import android.content.Intent;

import de.calbezo.core.base.Identifiable;
import de.calbezo.core.ui.fragment.Master;

public abstract class PaginatedListMaster<T extends Identifiable> extends de.calbezo.core.ui.fragment.PaginatedListMaster<T> implements Master {
    protected long getItemId(T t) {
        return t.getId();
    }

    @Override
    protected void selectItem(Intent data) {
        // A missing extra reads as 0, so nothing is selected unless an item has id 0.
        long itemId = data.getLongExtra("item", 0);
        // Matches on getId(), and the first match wins.
        for (T t : getItems()) {
            if (t.getId() == itemId) {
                getListView().c(toListPosition(getItems().indexOf(t)));
                return;
            }
        }
    }

    @Override
    protected Intent createItemIntent(int position) {
        Intent intent = new Intent().putExtra("text", getQuery());
        long itemId = 0;
        // An out-of-range position, such as -1, sends no "item" extra but still passes id 0 to
        // isItemAllowed.
        if (position > -1 && position < getItems().size()) {
            itemId = getItemId((T) getItems().get(position));
            intent.putExtra("item", itemId);
        }
        // A null result means no intent is opened for this position.
        return !isItemAllowed(itemId) ? null : intent;
    }

    @Override
    protected boolean isSelectionEnabled() {
        return true;
    }

    protected boolean isItemAllowed(long itemId) {
        return true;
    }
}
