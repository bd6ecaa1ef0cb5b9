/*
 * Shows a shop page with its name, its description as HTML, and an image that moves at half the
 * scroll speed. loadItem resolves the category, and any post, from the item id and channel.
 * onViewCreated uses that category to fill the views, so loadItem must run first. Scroll changes
 * and app bar offsets both go through onScrollChange. Once the image has a height, an IMAGE_LOADED
 * event carries the item id and the container height.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

import app.res.R;
import app.res.common.page.ContentPage;

import de.calbezo.app.base.LinkRouter;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.LayoutCallback;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;
import app.res.values.IdRes;
import app.res.values.LayoutRes;

public class ShopDetailPage extends ContentPage implements NestedScrollView.OnScrollChangeListener {
    /**
     * When true, the app bar offset is subtracted from the scroll position before computing the
     * image shift.
     */
    private boolean inDetailActivity;
    private Category category;
    private Post post;
    private ImageView image;
    private View imageContainer;
    /**
     * The last scroll position, kept so an app bar offset change can recompute the shift without a
     * new scroll event.
     */
    private int scrollY;
    private int appBarOffset;

    @Override
    protected int getHeaderOffset() {
        return -1;
    }

    @Override
    protected int getExtraPadding() {
        return 0;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.fragment_shop_detail_page;
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_SHOP;
    }

    @Override
    public void loadItem(Bundle args) {
        // Same lookup as ShopDetailActivity: a category id on "shops", otherwise a post from its
        // channel or globally, with that post's shop.
        super.loadItem(args);

        long itemId = getItemId();
        String channel = getChannel();

        if (TextUtils.equals(channel, "shops")) {
            category = ContentCache.categoriesFor(channel).get(itemId);
        } else {
            post = ContentCache.getPostById(channel, itemId);

            if (post == null) {
                post = ContentCache.getPost(itemId);
            }

            if (post != null) {
                category = post.getShop();
            }
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int dy) {
        appBarOffset = dy;
        // Replays the last scroll position with the new offset. The view argument is null, and
        // onScrollChange never reads it.
        onScrollChange(null, 0, scrollY, 0, 0);
    }

    @Override
    public void onScrollChange(NestedScrollView v, int sx, int sy, int ox, int oy) {
        scrollY = sy;

        // The image only moves while the scroll position is within the container height; past that
        // it keeps its last translation. Example in a DetailActivity: sy 200 and appBarOffset -100
        // give delta 300 and a translation of 150.
        if (imageContainer != null && sy < imageContainer.getHeight()) {
            float delta = inDetailActivity ? sy - appBarOffset : sy;
            image.setTranslationY(delta / 2);
        }
    }

    private void onImageReady() {
        // The image load is only started when category is non-null, so the id lookup never sees
        // both post and category null. The id prefers the post over its shop.
        if (image.getHeight() > 0) {
            postEvent(AppEvent.IMAGE_LOADED, new Intent()
                    .putExtra("item", (post != null ? post : category).getId())
                    .putExtra("index", imageContainer.getHeight()));
        } else {
            // A height of 0 means layout has not happened yet. The callback retries onImageReady
            // once the image has a positive height.
            new LayoutCallback(image) {
                @Override
                protected boolean shouldRun() {
                    return image.getHeight() > 0;
                }

                @Override
                protected void onLayoutReady() {
                    onImageReady();
                }
            };
        }
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);

        inDetailActivity = getActivity() instanceof DetailActivity;

        imageContainer = view.findViewById(IdRes.flImageContainer);
        image = view.findViewById(IdRes.ivImage);

        TextView titleView = view.findViewById(IdRes.tvShop);
        // The shop name is hidden inside a DetailActivity.
        titleView.setVisibility(getActivity() instanceof DetailActivity ?
                View.GONE : View.VISIBLE);

        NestedScrollView sv = view.findViewById(IdRes.sv);
        sv.setOnScrollChangeListener(this);

        // A null category leaves the title, description and image empty.
        if (category != null) {
            titleView.setText(category.getName());
            loadHtml(LinkRouter.toHtml(category.getDescription()));

            // A null image URL falls back to the category's fallback URL. The loader's hideView
            // callback then starts onImageReady.
            new ImageLoader(getActivity(),
                    category.getImageUrl() != null ?
                            category.getImageUrl() : category.getFallbackImageUrl(), image)
                    .into(new ImageLoader.SimpleCallback() {
                        @Override
                        protected void hideView() {
                            onImageReady();
                        }
                    });
        }
    }
}
