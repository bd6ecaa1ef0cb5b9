package de.calbezo.core.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import app.res.R;

import de.calbezo.core.base.ImageLoader;

/**
 * Shows the image of withUrl in full size, with a progress until it loaded. A tap closes it.
 */
public class ImageDialog extends BaseDialogFragment {

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_image;
    }

    @Override
    protected void bindViews(View view) {
        ImageView image = view.findViewById(R.id.ivImage);
        new ImageLoader(view.getContext(), getUrl(), image)
                .setProgressView(view.findViewById(R.id.progress))
                .show();
        view.setOnClickListener(v -> dismiss());
    }
}
