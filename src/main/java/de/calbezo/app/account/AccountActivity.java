/*
 * Hosts the account screen in one container and lets that fragment handle the back button first.
 */
package de.calbezo.app.account;

import android.os.Bundle;

import app.res.R;

import de.calbezo.app.base.Screen;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.fragment.ScreenFragment;

public class AccountActivity extends ToolbarActivity {

	private ScreenFragment contentFragment;

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_container;
	}

	@Override
	public void onBackPressed() {
		// Default back handling runs when no fragment exists yet or the fragment does not consume
		// the press.
		if (contentFragment == null || !contentFragment.handleBackPress()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contentFragment = Screen.ACCOUNT.create();

		replaceFragment(contentFragment.getFragment(1), R.id.container);
	}
}
