package de.calbezo.core.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import de.calbezo.core.base.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the items in the given order and bolds the places where query words match.
 */
public class SuggestionsAdapter<T> extends ArrayAdapter<T> {
	private final String query;
	private final List<T> items;

	public SuggestionsAdapter(Context context, String query, List<T> items) {
		super(context, android.R.layout.simple_list_item_1, items);

		// Trimmed and lowercased once. The query is null only from the constructor without items,
		// which also leaves the list empty.
		this.query = query.trim().toLowerCase();
		this.items = items;
	}

	public SuggestionsAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);

		this.query = null;
		this.items = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Filter getFilter() {
		// Never filters. The full list is returned whatever the constraint, and an empty list
		// invalidates the data set.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();

				filterResults.count = items.size();
				filterResults.values = items;

				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (query == null || items == null) {
			return super.getView(position, convertView, parent);
		}

		String text = items.get(position).toString();
		android.widget.TextView view = (android.widget.TextView) super.getView(position, convertView, parent);

		// Splits on runs of anything except a–z, digits and äöüß, so "new-york" gives "new" and
		// "york". A leading separator yields an empty first part, which is skipped.
		for (String queryPart : query.split("[^a-z0-9äöüß]+")) {
			if (queryPart.isEmpty()) {
				continue;
			}

			// Bolds a part that follows a separator and keeps the separator, so "Big Apple" with
			// "app" becomes "Big <b>App</b>le".
			text = createWordMatcher(text, queryPart, false).replaceAll("$1" + wrapBold("$2"));
			// A match at the very start has no preceding separator, so it is handled here. Only
			// its first occurrence is bolded.
			if (text.toLowerCase().startsWith(queryPart)) {
				text = createWordMatcher(text, queryPart, true).replaceFirst(wrapBold("$0"));
			}
		}

		// The item's own text is escaped, then the bold marks become tags.
		view.setText(NetworkUtils.fromHtml(TextUtils.htmlEncode(text).replace("\u0001", "<b>").replace("\u0002", "</b>")));

		return view;
	}

	/**
	 * True if any query part is a prefix of the text or starts a word inside it, so "york" matches
	 * "New York". A query of only separators returns false.
	 */
	public static boolean matches(String text, String query) {
		query = query.trim().toLowerCase();
		for (String queryPart : query.split("[^a-z0-9äöüß]+")) {
			if (queryPart.isEmpty()) {
				continue;
			}

			if (text.toLowerCase().startsWith(queryPart)) {
				return true;
			}
			if (createWordMatcher(text, queryPart, false).find()) {
				return true;
			}
		}

		return false;
	}

	/** Marks the text bold with control characters that no query part matches and no item holds. */
	private static String wrapBold(String html) {
		return "\u0001" + html + "\u0002";
	}

	private static Matcher createWordMatcher(String text, String word, boolean startOfString) {
		if (startOfString) {
			return Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE).matcher(text);
		}

		// A word start is any match preceded by a character outside the word class, captured as
		// group 1.
		return Pattern.compile("([^a-z0-9äöüß])(" + Pattern.quote(word) + ")", Pattern.CASE_INSENSITIVE).matcher(text);
	}

}
