package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

/**
 * A search field that suggests from an ArrayAdapter, such as the loaded shops.
 */
public class ArrayAdapterSearchView extends SearchView {

    public ArrayAdapterSearchView(Context context) {
        super(context);
    }

    public ArrayAdapterSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The suggestions under the field. */
    public <T> void setAdapter(ArrayAdapter<T> adapter) {
        getAutoComplete().setAdapter(adapter);
    }

    /** Runs when a suggestion is tapped. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getAutoComplete().setOnItemClickListener(listener);
    }
}
