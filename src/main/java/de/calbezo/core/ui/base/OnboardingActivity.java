/*
 * Pages come from a state-saving fragment pager. A page-change listener keeps the next button's
 * label matched to the current page. Next, skip, back and a page closing itself all lead either to
 * the neighbouring page or to finishOnboarding, which stores the done flag and finishes.
 */
package de.calbezo.core.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.res.R;
import app.res.StringRes;

import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.fragment.ScreenFragment;

/**
 * The introduction shown on the first start: getPageCount pages of getPageScreen, each created
 * with its number as id. "Next" moves on, and on the last page, like "Skip", ends the introduction
 * for good.
 */
public abstract class OnboardingActivity extends ToolbarActivity {

    private ViewPager viewPager;
    private Button nextButton;

    protected abstract int getPageCount();

    protected abstract IScreen getPageScreen(int page);

    /** Whether the introduction may be left before its last page. */
    protected abstract boolean isSkipAllowed();

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_onboarding;
    }

    @Override
    protected boolean hasUpNavigation() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = findViewById(R.id.viewPager);
        // Only the visible page is resumed. Each page is created afresh with its position as item
        // id, so the third page gets id 2.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return getPageScreen(position).create().withItemId(position);
            }

            @Override
            public int getCount() {
                return getPageCount();
            }
        });
        TabLayout dots = findViewById(R.id.tabs);
        if (dots != null) {
            dots.setupWithViewPager(viewPager);
        }
        Button skipButton = findViewById(R.id.bSkip);
        // When skipping is not allowed, the skip button is hidden, and only the last page's next
        // button ends the introduction.
        skipButton.setVisibility(isSkipAllowed() ? View.VISIBLE : View.GONE);
        skipButton.setOnClickListener(v -> finishOnboarding());
        nextButton = findViewById(R.id.bNext);
        nextButton.setOnClickListener(v -> nextPage());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton();
            }
        });
        // The listener reacts only to page changes, so the first page's label is set here.
        updateNextButton();
    }

    private boolean isLastPage() {
        // The check uses >= rather than ==, so with three pages item 2 is last, and with zero
        // pages item 0 also counts as last.
        return viewPager.getCurrentItem() >= getPageCount() - 1;
    }

    private void updateNextButton() {
        nextButton.setText(isLastPage() ? StringRes.onboarding_done : StringRes.onboarding_next);
    }

    private void nextPage() {
        if (isLastPage()) {
            finishOnboarding();
        } else {
            // After this smooth scroll, onPageSelected relabels the button.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    /** Marks the introduction as seen and leaves it. */
    private void finishOnboarding() {
        // The flag is written before finish, so it is stored even though the activity closes right
        // after.
        Preferences.putBoolean(StringRes.key_app_onboarding_done, true);
        finish();
    }

    /** A page that closes moves on to the next page. */
    @Override
    public void closeScreen(ScreenFragment fragment) {
        // A page closing itself on the last page ends the introduction.
        nextPage();
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous page. On the first page it skips when allowed; otherwise it
        // falls back to the default, which leaves without storing the flag.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        } else if (isSkipAllowed()) {
            finishOnboarding();
        } else {
            super.onBackPressed();
        }
    }
}
