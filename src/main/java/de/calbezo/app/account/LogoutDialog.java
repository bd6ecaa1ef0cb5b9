/*
 * Confirmation dialog that names the signed-in user in its title and logs out through a button in
 * its layout. The title string takes the username as a format argument, which is read when
 * configureDialog builds the dialog. The dialog is registered under the tag "Account".
 */
package de.calbezo.app.account;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.res.R;
import app.res.StringRes;

import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.ui.fragment.BaseDialogFragment;

public class LogoutDialog extends BaseDialogFragment {

	@Override
	protected int getTitleRes() {
		return StringRes.logged_in_as;
	}

	@Override
	protected void configureDialog(AlertDialog.Builder builder) {
		builder.setTitle(AppContext.getResources().getString(getTitleRes(), AccountManager.getUsername()));
	}

	@Override
	protected void bindViews(View view) {
		// Logout runs before dismiss(), and both happen only on this button's click.
		view.findViewById(R.id.bLogout).setOnClickListener(v -> {
			AccountManager.logout(getActivity());
			dismiss();
		});
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.dialog_fragment_account;
	}

	@Override
	public String getDialogTag() {
		return "Account";
	}
}
