/*
 * AppCompat SearchView that, in every constructor, finds its internal text field, strips the field
 * container's background, gives the field a search-style background and shows suggestions from the
 * first typed character. setText fills the field and puts the cursor at the end.
 */
package de.calbezo.core.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.R;


public class SearchView extends androidx.appcompat.widget.SearchView {
	/**
	 * Null until initViews runs from the constructor.
	 */
	private androidx.appcompat.widget.SearchView.SearchAutoComplete autoComplete;

	protected final androidx.appcompat.widget.SearchView.SearchAutoComplete getAutoComplete() {
		return autoComplete;
	}

	@SuppressLint("PrivateResource")
	protected void initViews() {
		// Uses the appcompat id of SearchView's own text field, so it depends on the library's
		// layout.
		autoComplete = findViewById(R.id.search_src_text);
		((View) getAutoComplete().getParent()).setBackgroundResource(0);
		getAutoComplete().setBackgroundResource(R.drawable.abc_textfield_search_material);
		// Suggestions appear after one typed character instead of the default two.
		getAutoComplete().setThreshold(1);
	}

	public void setText(String text) {
		autoComplete.setText(text);
		// Puts the cursor after the new text; null text throws here.
		autoComplete.setSelection(text.length());
	}

	public SearchView(Context context) {
		super(context);
		initViews();
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}
}
