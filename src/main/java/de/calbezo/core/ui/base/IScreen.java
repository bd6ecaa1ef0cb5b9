package de.calbezo.core.ui.base;

import android.content.Intent;

import de.calbezo.core.ui.fragment.BaseDialogFragment;
import de.calbezo.core.ui.fragment.ScreenFragment;

/**
 * A screen the app can show: a full fragment (create) or a dialog (createDialog). The app's enums
 * implement it, so ordinal() is the number toIntent stores under "screen".
 */
public interface IScreen {

    ScreenFragment create();

    BaseDialogFragment createDialog();

    Intent toIntent();

    int ordinal();

    String name();
}
