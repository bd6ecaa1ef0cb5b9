/*
 * Shows a top deal with its title, subtitle, price and original-size image. The post is looked up
 * in the "top_deals" channel first and then globally. An item id of 0 or a missing post leaves the
 * layout unfilled.
 */
package de.calbezo.app.details;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.R;

import de.calbezo.app.base.LinkRouter;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Images;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.LayoutCallback;
import de.calbezo.core.ui.fragment.ScreenFragment;
import app.res.values.IdRes;
import app.res.values.LayoutRes;
import app.res.values.DrawableRes;

public class TopDealPage extends ScreenFragment {
    @Override
    protected int getLayoutResId() {
        return LayoutRes.fragment_top_deal_page;
    }

    @Override
    protected void onViewCreated(View view) {
        // An item id of 0 stops before any cache lookup.
        if (getItemId() == 0) {
            return;
        }

        Post post = ContentCache.getPostById("top_deals", getItemId());

        if (post == null) {
            post = ContentCache.getPost(getItemId());
        }

        if (post == null) {
            return;
        }

        ((TextView) view.findViewById(IdRes.tvTitle)).setText(
                post.getTitle());

        TextView tvSubtitle = view.findViewById(IdRes.tvSubtitle);

        // An empty or null subtitle hides the view instead of showing blank text.
        if (!TextUtils.isEmpty(post.getSubtitle())) {
            tvSubtitle.setText(post.getSubtitle());
        } else {
            tvSubtitle.setVisibility(View.GONE);
        }

        String priceText = post.getPriceText(false);

        // Without a price text, LinkRouter.getPriceLabel provides the label.
        if (priceText != null) {
            ((TextView) view.findViewById(IdRes.tvPrice))
                    .setText(priceText);
        } else {
            ((TextView) view.findViewById(IdRes.tvPrice))
                    .setText(LinkRouter.getPriceLabel(post));
        }

        ImageView ivImage = view.findViewById(IdRes.ivImage);

        // Loads the original-size image, passing the progress view and default_thumb to the
        // loader.
        ImageLoader.load(getActivity(),
                post.getImageUrl(null, Images.Size.ORIGINAL), ivImage,
                view.findViewById(IdRes.progress),
                DrawableRes.default_thumb, null);

        // Once the image has a positive width, requestLayout asks it to measure again.
        new LayoutCallback(ivImage) {
            @Override
            protected boolean shouldRun() {
                return ivImage.getWidth() > 0;
            }

            @Override
            protected void onLayoutReady() {
                ivImage.requestLayout();
            }
        };
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_DEAL;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public boolean isImmersive() {
        return false;
    }
}
