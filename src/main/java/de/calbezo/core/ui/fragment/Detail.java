package de.calbezo.core.ui.fragment;

/**
 * A screen that shows the details of one item out of a list: the list is set with setSource and
 * the item with selectById.
 */
public interface Detail {

    /** Shows the item with this id. */
    void selectById(long id);

    /** The key of the list the items come from. */
    void setSource(String source);

    void setCurrentPosition(int position);

    /** The id of the item shown, 0 for none. */
    long getSelectedId();

    boolean isSelected();

    void setSubtitle(String subtitle);
}
