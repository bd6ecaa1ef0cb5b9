package de.calbezo.core.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.R;

import de.calbezo.core.base.AppContext;

/**
 * A page that shows one picture with a title and a text, such as a page of the introduction. Its
 * number is the id it was created with ("item"), and its content are the resources named
 * onboarding_image_N, onboarding_title_N and onboarding_text_N; a missing one is left out. A
 * dismissible page closes on a tap.
 */
public abstract class BaseScreenFragment extends ScreenFragment {

    /** Whether a tap on the page closes it. */
    protected boolean isDismissible() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_base_screen;
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        long page = getItemId() + 1;
        ImageView image = view.findViewById(R.id.ivImage);
        int imageRes = resource("onboarding_image_" + page, "drawable");
        if (imageRes != 0) {
            image.setImageResource(imageRes);
        } else {
            image.setVisibility(View.GONE);
        }
        setText(view.findViewById(R.id.tvTitle), resource("onboarding_title_" + page, "string"));
        setText(view.findViewById(R.id.tvMessage), resource("onboarding_text_" + page, "string"));
        if (isDismissible()) {
            view.setOnClickListener(v -> close());
        }
    }

    private static int resource(String name, String type) {
        return AppContext.getResources().getIdentifier(name, type, AppContext.getPackageName());
    }

    private static void setText(TextView view, int textRes) {
        if (textRes != 0) {
            view.setText(textRes);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
