/*
 * Submit form for consultations, built on SubmitPost. It supplies the post type "beratung", the
 * category type "beratungscat", the resource keys, the layout and the texts. Validation and error
 * clearing do nothing, so every body is accepted as is. On each successful response,
 * attachSubmitCallbacks tracks the sent consultation and shows a success message. It then clears
 * the form, finishes the submit and closes the screen, in that order.
 */
package de.calbezo.app.community;

import app.res.R.layout;
import app.res.StringRes;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.bodies.FormField;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.response.ApiResponse;
import de.calbezo.core.base.Action;

import io.reactivex.Observable;

import java.util.List;
import app.res.R.string;

public class SubmitConsultationPage extends SubmitPost {

    @Override
    public Screen getScreen() {
        return Screen.SUBMIT_CONSULTATION;
    }

    @Override
    public String getTitle() {
        return "Submit Consultation";
    }

    @Override
    protected int getCategoryKey() {
        return string.key_submit_consultation_category;
    }

    @Override
    protected int getTitleKey() {
        return string.key_submit_consultation_title;
    }

    @Override
    protected int getDescriptionKey() {
        return string.key_submit_consultation_description;
    }

    @Override
    protected int getHintResId() {
        return string.consulting_hint;
    }

    @Override
    protected int getSubmitErrorResId() {
        return string.app_error_consulting_submit;
    }

    @Override
    protected int getLayoutResId() {
        return layout.fragment_submit_consultation;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume after super, so this title replaces whatever the toolbar already
        // shows.
        getToolbar().setTitle(string.consulting_submit);
    }

    @Override
    protected void clearErrors() {
        // nothing to reset
    }

    @Override
    protected String getPostType() {
        return "beratung";
    }

    @Override
    protected String getCategoryType() {
        return "beratungscat";
    }

    @Override
    protected boolean validateAndFillBody(List<FormField> body) {
        // Leaves the body untouched and reports it valid in every case.
        return true;
    }

    @Override
    protected Observable<ApiResponse<Post>> attachSubmitCallbacks(Observable<ApiResponse<Post>> observable) {
        return observable.doOnNext(response -> {
            Post post = response.getData();
            // The tracking label is built from the returned post's type and category names. These
            // steps run in doOnNext, so they happen only for emitted responses; an error skips all
            // of them.
            Action.CONSULTATION_SENT.track(Post.getTrackingLabel(post.getTypeName(), post.getCategoryName()));
            showMessage(string.success_consulting_submit);
            clearForm();
            finishSubmit();
            close();
        });
    }
}
