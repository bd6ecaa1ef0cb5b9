package de.calbezo.core.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import de.calbezo.core.base.AppContext;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.util.DialogUtils;

/**
 * A dialog screen (DialogScreen.createDialog). The dialog is built from its title (getTitleRes)
 * and layout (getLayoutRes), whose views bindViews sets up; configureDialog adjusts the builder
 * and then the dialog once it shows.
 */
public abstract class BaseDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnShowListener {

    private DialogInterface.OnDismissListener dismissListener;

    /** Sends events from the dialog to its activity. */
    public interface EventDispatcher {
        void dispatch(AppEvent event);
    }

    public BaseDialogFragment() {
        setArguments(new Bundle());
    }

    /** The title of the dialog; 0 for none. */
    protected int getTitleRes() {
        return 0;
    }

    /** The layout of the dialog's content; 0 for none. */
    protected int getLayoutRes() {
        return 0;
    }

    /** Sets up the views of the layout. */
    protected void bindViews(View view) {
    }

    /** Adds buttons or content to the dialog before it is built. */
    protected void configureDialog(AlertDialog.Builder builder) {
    }

    /** Adjusts the dialog once it shows. */
    protected void configureDialog(AlertDialog dialog) {
    }

    /** Runs when the dialog closed, whatever closed it. */
    protected void onRatingDismissed() {
    }

    /** The tag the dialog is shown under. */
    public String getDialogTag() {
        return getClass().getSimpleName();
    }

    /** Runs once after the dialog closed. */
    public BaseDialogFragment setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    /** The address of what the dialog shows. */
    public BaseDialogFragment withUrl(String url) {
        getArguments().putString("url", url);
        return this;
    }

    protected String getUrl() {
        return getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = DialogUtils.createAlertBuilder(getActivity(), getTitleRes(), 0);
        if (getLayoutRes() != 0) {
            View view = getLayoutInflater().inflate(getLayoutRes(), null, false);
            bindViews(view);
            builder.setView(view);
        }
        configureDialog(builder);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (dialog instanceof AlertDialog) {
            configureDialog((AlertDialog) dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        onRatingDismissed();
        if (dismissListener != null) {
            DialogInterface.OnDismissListener listener = dismissListener;
            dismissListener = null;
            listener.onDismiss(dialog);
        }
    }

    /** Whether the app's store page can be opened from here: the dialog is still on screen. */
    protected boolean canOpenAppRating() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    public EventDispatcher getEventDispatcher() {
        return event -> {
            if (getActivity() instanceof ToolbarActivity) {
                ((ToolbarActivity) getActivity()).postEvent(event, null);
            } else {
                event.postToActiveActivities(getActivity(), null);
            }
        };
    }

    /** Shows other screens and dialogs. */
    public ToolbarActivity.Navigator getNavigator() {
        return getActivity() instanceof ToolbarActivity ? ((ToolbarActivity) getActivity()).getNavigator() : null;
    }

    public void showToast(int messageRes) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), messageRes, Toast.LENGTH_LONG).show();
        } else if (AppContext.getContext() != null) {
            Toast.makeText(AppContext.getContext(), messageRes, Toast.LENGTH_LONG).show();
        }
    }
}
