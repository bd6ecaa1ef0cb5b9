package de.calbezo.app.details;

import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import app.res.R;

import de.calbezo.core.api.model.Images;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.ui.base.DetailActivity;

/**
 * A post page with the post's picture and a text of its own above the content. In a detail
 * activity the picture fills the activity's header; beside a list it sits at the top of the page
 * (flImageContainer) and moves at half the scroll speed.
 * <p>
 * The page's state is the visibility of its progress: View.VISIBLE while the content loads,
 * View.GONE once it shows (onStateChanged). Sections that wait for the content follow it in
 * updateSectionVisibility.
 */
public abstract class IllustratedPostDetailPage extends PostDetailPage implements NestedScrollView.OnScrollChangeListener {

    /** The row of the price, hidden with the price; null when the layout has none. */
    protected View priceContainer;

    private View imageContainer;
    private ImageView imageView;

    /** The text the page shows above the post's content, e.g. its description; null for none. */
    protected abstract String extractDescription(Post post);

    /** Shows the post in the page's own views. */
    protected abstract void bindPost(Post post);

    @Override
    protected void onViewCreated(View root) {
        priceContainer = root.findViewById(R.id.llPrice);
        imageContainer = root.findViewById(R.id.flImageContainer);
        imageView = root.findViewById(R.id.ivImage);
        NestedScrollView scrollView = root.findViewById(R.id.sv);
        if (scrollView != null) {
            scrollView.setOnScrollChangeListener(this);
        }
        // in a detail activity the header shows the picture
        if (imageContainer != null) {
            imageContainer.setVisibility(isInDetailActivity() ? View.GONE : View.VISIBLE);
        }
        // loading until renderPost shows the content
        onStateChanged(View.VISIBLE);
        super.onViewCreated(root);
    }

    @Override
    public void onResume() {
        super.onResume();
        // only the page on screen is resumed, so the header shows this page's post
        if (isInDetailActivity() && getPost() != null && !getPost().isMessageDeal()) {
            View header = ((DetailActivity) getActivity()).getHeaderImageView();
            if (header instanceof ImageView) {
                getPost().loadImage((ImageView) header, Images.Size.ORIGINAL, null, null);
            }
        }
    }

    @Override
    protected String getPostContent(Post post) {
        return extractDescription(post);
    }

    @Override
    protected void updatePost(Post post) {
        bindPost(post);
        if (imageView != null && imageContainer != null && imageContainer.getVisibility() == View.VISIBLE) {
            if (post.isMessageDeal()) {
                imageContainer.setVisibility(View.GONE);
            } else {
                post.loadImage(imageView, Images.Size.LARGE, null, null);
            }
        }
    }

    @Override
    protected void renderPost(Post post, String text) {
        onStateChanged(View.GONE);
    }

    /** The content started (View.VISIBLE) or finished (View.GONE) loading. */
    protected void onStateChanged(int newState) {
        View progress = getProgressView();
        if (progress != null) {
            progress.setVisibility(newState);
        }
        updateSectionVisibility(newState);
    }

    /**
     * Lets a page show the sections that wait for the content; progressVisibility is View.GONE
     * once the content shows. The page's own sections need no such wait.
     */
    protected void updateSectionVisibility(int progressVisibility) {
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // the picture at the top of the page moves at half the scroll speed while it shows
        if (imageView != null && imageContainer != null && imageContainer.getVisibility() == View.VISIBLE
                && scrollY < imageContainer.getHeight()) {
            imageView.setTranslationY(scrollY / 2f);
        }
    }

    private boolean isInDetailActivity() {
        return getActivity() instanceof DetailActivity;
    }
}
