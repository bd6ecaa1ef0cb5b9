/*
 * Shows the comments of one post in a recycler list, pages through its top-level comments and lets
 * the user write a comment, reply to one or attach an image. A SELECT_DETAIL event picks the post
 * from ContentCache and restores that post's ScrollState. load, fetchComments and loadCommentPage
 * then fetch top-level pages through the Repository, store them on the Post and push them into the
 * list via setItems. Reply rows are inserted into and removed from the same item list by the row
 * holders, and extraReplyCount keeps page arithmetic counting only top-level comments. Submitting
 * runs from the submit button through submitComment, optional username/email dialogs that call
 * back into validate, and sendComment, which posts the comment, uploads any attached image and
 * reloads.
 */
package de.calbezo.app.community;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import app.res.R;
import de.calbezo.core.api.ColorRes;
import de.calbezo.core.api.PluralRes;
import app.res.StringRes;

import de.calbezo.app.base.DialogScreen;
import de.calbezo.app.base.PaginationCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.bodies.CommentBody;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.exceptions.ApiException;
import de.calbezo.core.api.exceptions.FieldMissingException;
import de.calbezo.core.api.exceptions.FormatInvalidException;
import de.calbezo.core.api.exceptions.UnknownException;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.response.ApiResponse;
import de.calbezo.core.api.response.UploadResponse;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.ImageClickHelper;
import de.calbezo.core.base.NetworkUtils;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.TextSanitizer;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.IconTinter;
import de.calbezo.core.ui.util.InputDialogs;
import de.calbezo.core.ui.util.KeyboardUtil;
import de.calbezo.core.ui.util.ViewAnimations;

import io.reactivex.functions.Consumer;

import java.util.List;
import app.res.values.IdRes;
import app.res.values.LayoutRes;
import app.res.values.DrawableRes;

/**
 * Implements InputDialogs.InputValidator so that the username and email dialogs opened by
 * showCommentingOptions report back through validate, which then sends the pending comment.
 */
public class PostCommentsList extends CommentsList implements InputDialogs.InputValidator {

	/**
	 * getItemViewType returns this for any comment whose isReply is true, and getLayoutRes and
	 * createViewHolder map it to a layout and holder that show the parent.
	 */
	private static final int REPLY_VIEW_TYPE = 2;
	/**
	 * Static and keyed by post id, so a new instance of this list can restore the paging flags and
	 * scroll position of a post that was opened before.
	 */
	private static final LongSparseArray<ScrollState> viewStates = new LongSparseArray<>();
	Repository repository;
	/**
	 * Lazily creates the state entry for the current post. It dereferences post, so every caller
	 * first checks that post is not null.
	 */
	final synchronized ScrollState getViewState() {
		ScrollState state = viewStates.get(post.getId());
		if (state == null) {
			state = new ScrollState();
			viewStates.put(post.getId(), state);
		}
		return state;
	}
	Post post;
	/**
	 * True once the earliest page is loaded. While it is false and hasMore is true, scrolling up
	 * or tapping the jump-to-start button fetches older comments.
	 */
	boolean atTop;
	private EditText commentInput;
	private TextView authoredView;
	private TextView messageView;
	private Group replyBox;
	private Comment replyTarget;
	private ImageView attachImageView;
	private Uri attachedImage;
	private View progressView;
	/**
	 * Guards against double submission. The click handler sets it, and it is reset on every early
	 * exit in submitComment, before the dialog path, and after the request ends in
	 * doAfterTerminate.
	 */
	private boolean submitting;
	/**
	 * True while older pages exist above the loaded comments. It gates loading at the top, keeps
	 * rows unselectable and makes setItems scroll to the last row.
	 */
	private boolean hasMore;
	/**
	 * Set while a loadCommentPage request is in flight and cleared in its doFinally, so repeated
	 * scroll events do not start overlapping top loads.
	 */
	private boolean loadingPage;
	/**
	 * Number of reply rows that loadReplies has inserted between top-level comments. It is
	 * subtracted from the item count before computing page numbers. For example, 15 top-level rows
	 * plus 4 expanded replies give 19 items, and 15 is passed on.
	 */
	private int extraReplyCount = 0;

	private View submitButton;

	/**
	 * Per-post snapshot of paging flags and scroll position. A scrollPosition of -1 means nothing
	 * was saved, and SELECT_DETAIL restores the position only when it lies inside the adapter's
	 * range.
	 */
	static class ScrollState {
		int scrollPosition = -1;
		private boolean hasMore = false;
		private boolean atTop = true;
		private boolean loadedAll = false;

		private ScrollState() {}
	}

	@Override
	public boolean isCommentsAllowed() {
		return false;
	}

	@Override
	protected boolean isRefreshEnabled() {
		return false;
	}

	@Override
	public Screen getScreen() {
		return null;
	}

	@Override
	protected boolean isHeaderVisible() {
		return false;
	}

	@Override
	protected boolean isDividerVisible(int position) {
		return false;
	}

	/**
	 * Bumps the local comment count and drops the cached comments so that the next load fetches
	 * fresh data. For one app variant it refetches at once, appending when another page exists.
	 * Otherwise it reloads after the platform's short animation time.
	 */
	private void reloadAfterPost() {
		post.setCommentCount(post.getCommentCount() + 1);
		post.setComments(null);
		if (App.is(App.MY_TOP_DEALS)) {
			fetchComments(hasNextPage());
		} else {
			ScreenFragment.getMainHandler().postDelayed(this::reload, AppContext.getResources().getInteger(android.R.integer.config_shortAnimTime));
		}
	}

	/**
	 * Also removes the saved draft text, so onViewCreated does not restore an already sent
	 * message. The reply target is cleared only while the view exists, and setReplyTarget(null)
	 * also deletes the stored reply.
	 */
	private void clearCommentInput() {
		updateInputState();
		if (hasView()) {
			if (commentInput != null) {
				commentInput.setText("");
			}
			setReplyTarget(null);
		}
		Preferences.remove(StringRes.key_comment_text);
	}

	/**
	 * Shows the guest error and opens the login dialog. It is used both when guests may not
	 * comment and when the API rejects the session.
	 */
	private void showLoginRequired() {
		showMessage(StringRes.app_error_commenting_as_guest);
		getBaseActivity().showDialog(DialogScreen.LOGIN.createDialog());
	}

	/**
	 * Runs after the delay posted by the submit click. Each branch that does not send must reset
	 * submitting, because the click handler set it and would otherwise ignore every later tap.
	 */
	private void submitComment() {
		String message = getInputText(commentInput);

		clearErrors(new TextView[]{commentInput});

		if (message.isEmpty()) {
			setError(commentInput, StringRes.app_error_no_comment);
			submitting = false;
		} else if (attachedImage != null && NetworkUtils.isSlowConnection(getHostContext())) {
			showMessage(StringRes.app_error_image_slow_network);
			submitting = false;
		} else {
			// sessionValid only decides whether showCommentingOptions falls back to the login
			// dialog. Sending itself requires just a username and an email.
			boolean sessionValid = AccountManager.isLoggedIn();
			boolean usernamePresent = AccountManager.getUsername() != null;
			boolean emailPresent = AccountManager.getEmail() != null;

			// if username or email is missing, show the commenting options dialog
			if (usernamePresent && emailPresent) {
				sendComment(message);
			} else {
				submitting = false;
				showCommentingOptions(usernamePresent, sessionValid, emailPresent);
			}
		}
	}

	/**
	 * Every view is null-checked because this also runs for LOGIN and LOGOUT events and from
	 * clearCommentInput, possibly before onViewCreated has assigned the views. A non-commentable
	 * post disables input, image attachment and submit together.
	 */
	private void updateInputState() {
		if (hasView()) {
			if (post != null && !post.isCommentable()) {
				if (commentInput != null) {
					commentInput.setEnabled(false);
					commentInput.setHint(StringRes.comments_deactivated);
				}
				if (attachImageView != null) {
					attachImageView.setEnabled(false);
				}
				if (submitButton != null) {
					submitButton.setEnabled(false);
				}
			} else {
				if (commentInput != null) {
					commentInput.setEnabled(true);
					commentInput.setHint(AppContext.getResources().getString(StringRes.comment_as, AccountManager.getDisplayName()));
				}
				if (attachImageView != null) {
					attachImageView.setEnabled(true);
				}
				if (submitButton != null) {
					submitButton.setEnabled(true);
				}
			}
		}
	}

	@Override
	protected void refresh() {
		// Expired posts are skipped entirely. Otherwise the post is re-fetched, its flags are
		// reset to nothing above, at the top and not fully loaded, and its cached comments are
		// dropped so that super.refresh reloads from the first page.
		if (post != null && !post.isExpired()) {
			getDisposables().add(repository.getPost(post.getId())
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Post>() {

						@Override
						public void onSuccess(Post loadedPost) {

							setHasMore(false);
							setAtTop(true);
							setLoadedAll(false);

							loadedPost.setComments(null);
							notifyPostChanged(loadedPost);

							PostCommentsList.super.refresh();
						}

						@Override
						public void onError(Throwable error) {
							showMessage(StringRes.app_error_comments);
							stopLoading();
						}

					}));
		}
	}

	@Override
	protected int getLayoutResId() {
		return LayoutRes.fragment_comments_list;
	}

	@Override
	protected boolean hasMoreComments() {
		return hasMore;
	}

	@Override
	public void saveDraft() {
		// store comment info
		String message = getInputText(commentInput);
		Preferences.putObject(StringRes.key_comment_reply, replyTarget);
		Preferences.putString(StringRes.key_comment_text, message);
		Preferences.putString(StringRes.key_comment_image, attachedImage != null ? attachedImage.toString() : null);

		super.saveDraft();
	}

	@Override
	public void onResume() {
		super.onResume();

		updateInputState();
	}

	/**
	 * Returns null while the post has no comments yet, which SELECT_DETAIL uses as the signal to
	 * start a fresh load. The progress view is hidden only when there is something to show.
	 */
	@Override
	public List<Comment> getCachedItems() {
		if (post != null) {
			if (post.getComments() != null) {
				setProgressVisible(false);
			}
			return post.getComments();
		} else {
			setProgressVisible(false);
			return super.getCachedItems();
		}
	}

	@Override
	protected int getEmptyLayoutRes() {
		// The dedicated empty layout is used only for the app variants listed in App.is. All other
		// variants keep the parent's layout.
		return App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MEIN_BABY_123) ? LayoutRes.item_empty_comments : super.getEmptyLayoutRes();
	}

	@Override
	protected int getEmptySubtitleRes() {
		// A count of exactly zero picks the no-comments texts. Any other empty state falls back to
		// the parent's texts.
		if (post != null && post.getCommentCount() == 0) {
			return StringRes.no_comments_sub;
		}
		return super.getEmptySubtitleRes();
	}

	@Override
	protected int getEmptyTitleRes() {
		if (post != null && post.getCommentCount() == 0) {
			return StringRes.no_comments;
		}
		return super.getEmptyTitleRes();
	}

	/**
	 * Re-fetches the post's metadata and then loads a comment page. When append is true the
	 * existing comments are kept and the new page is added after them. When it is false the list
	 * is emptied first.
	 */
	private void fetchComments(final boolean append) {
		showLoading();

		getDisposables().add(repository.getPost(post.getId())
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Post>() {

					@Override
					public void onSuccess(Post updatedPost) {

						// For example, after reloadAfterPost raises the local count from 10 to 11
						// while the server still reports 10, the post keeps 11.
						if (post.getCommentCount() > updatedPost.getCommentCount()) {
							// keep the higher local comment count
							updatedPost.setCommentCount(post.getCommentCount());
						}
						// retain existing comments when appending
						updatedPost.setComments(append ? post.getComments() : null);
						notifyPostChanged(updatedPost);

						if (!append) {
							// clear existing comments
							PostCommentsList.super.setItems(null);
						}

						// Without a next page the flags say older comments exist (hasMore true,
						// atTop false) and everything is loaded. Scrolling up then pulls earlier
						// pages, and the loadCommentPage call below scrolls to the end.
						if (!hasNextPage()) {
							setHasMore(true);
							setAtTop(false);
							setLoadedAll(true);
						}

						loadCommentPage(true, append);
					}

					@Override
					public void onError(Throwable error) {
						showMessage(StringRes.app_error_comments);
						stopLoading();
					}

				}));
	}

	/**
	 * The progress view is optional in the layout, so a null view is ignored.
	 */
	private void setProgressVisible(boolean visible) {
		if (progressView != null) {
			progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Mirrored into hasMore so that SELECT_DETAIL can restore it when the same post is
	 * opened again.
	 */
	private synchronized void setHasMore(boolean moreAvailable) {
		hasMore = moreAvailable;

		if (post != null) {
			getViewState().hasMore = hasMore;
		}
	}

	@Override
	protected int getLayoutRes(int viewType) {
		// View type 0 is a plain top-level comment, TYPE_WITH_SOURCE adds the device icon, and the
		// reply type uses a layout with the parent, which one variant combines with the source.
		if (viewType == 0) {
			return LayoutRes.item_comment_with_answers;
		} else if (viewType == TYPE_WITH_SOURCE) {
			return LayoutRes.item_comment_with_source_and_answers;
		} else if (viewType == REPLY_VIEW_TYPE) {
			return App.is(App.MY_TOP_DEALS) ? LayoutRes.item_comment_with_source_and_parent : LayoutRes.item_comment_with_parent;
		} else {
			return super.getLayoutRes(viewType);
		}
	}

	@Override
	protected int getItemViewType(int position) {
		// The reply check comes first so that replies never get the parent's source or plain
		// types.
		Comment comment = getItems().get(position);
		if (comment.isReply()) {
			return REPLY_VIEW_TYPE;
		} else {
			return super.getItemViewType(position);
		}
	}

	@Override
	protected synchronized void setLoadedAll(boolean loadedAll) {
		// The mirror is written only when a post is set, because getViewState needs the post id.
		super.setLoadedAll(loadedAll);

		if (post != null) {
			getViewState().loadedAll = loadedAll;
		}
	}

	@Override
	protected boolean isSelectable(int position) {
		// Rows cannot be selected while older pages are still missing above them.
		return !hasMore && super.isSelectable(position);
	}

	/**
	 * Mirrored into atTop for the same restore on SELECT_DETAIL.
	 */
	private synchronized void setAtTop(boolean top) {
		atTop = top;

		if (post != null) {
			getViewState().atTop = top;
		}
	}

	@Override
	protected synchronized void handleEvent(AppEvent event, Intent intent) {
		// SELECT_DETAIL switches the list to the post whose id and list key arrive as the intent
		// extras "item" and "text".
		switch (event) {
			case SELECT_DETAIL:
				stopLoading();

				// A missing intent or extra gives id 0, which leaves post null, so the rest of
				// this case is skipped.
				long postId = intent != null ? intent.getLongExtra("item", 0) : 0;
				String listKey = intent != null ? intent.getStringExtra("text") : null;
				// Looks the post up by list key and id only when both extras are usable, then falls
				// back to a lookup by id alone.
				post = postId <= 0 || listKey == null ? null : ContentCache.getPostById(listKey, postId);
				if (post == null && postId > 0) {
					post = ContentCache.getPost(postId);
				}
				if (post != null) {
					ScrollState viewState = getViewState();
					// Restores the flags by writing the fields and super.setLoadedAll directly,
					// bypassing the mirroring setters that would copy the same values back into
					// the state.
					hasMore = viewState.hasMore;
					atTop = viewState.atTop;
					super.setLoadedAll(viewState.loadedAll);
					int savedScrollPosition = viewState.scrollPosition;

					if (hasView()) {
						updateInputState();

						// The stored reply is restored. setReplyTarget discards it if it belongs
						// to another post.
						setReplyTarget(Preferences.getObject(StringRes.key_comment_reply, Comment.class));
						String restoredInput = getInputText(commentInput);
						// drop a leftover reply mention
						if (restoredInput.matches("@[^:]*:")) {
							commentInput.setText("");
						}
						clearErrors(new TextView[]{commentInput});

						setItems(getCachedItems());

						// Unloaded comments trigger a fresh load. Otherwise the saved position is
						// restored only if it is inside the adapter. For example, with 10 items, 1
						// header and 1 footer a saved position of 12 is skipped.
						if (post.getComments() == null) {
							showLoading();
							super.refresh();
						} else if (0 <= savedScrollPosition && savedScrollPosition < (getItems().size() + getHeaderCount() + getFooterCount())) {
							getLayoutManager().scrollToPositionWithOffset(savedScrollPosition, 0);
						}
					}
				}
				break;
			// update the commenting prompt
			case LOGIN:
			case LOGOUT:
				updateInputState();
				break;
			default:
				super.handleEvent(event, intent);
				break;
		}
	}

	@Override
	public void load(boolean initialLoad) {
		if (post == null) {
			stopLoading();
		} else {
			if (initialLoad) {
				showLoading();
			} else {
				showLoadingMore();
			}

			// The item count minus the inserted reply rows gives the number of loaded top-level
			// comments from which ContentCache derives the page.
			int page = ContentCache.categoryPageCount(getItems().size() - extraReplyCount, initialLoad);
			// The ascending preference defaults to true only for the listed variants. The "-"
			// prefix requests descending creation order.
			String orderBy = Preferences.getBoolean(StringRes.key_basic_comments_ascending, App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS))
					? "created_at" : "-created_at";

			PaginationCallback<Comment, CommentList> callback = new PaginationCallback<Comment, CommentList>(this, initialLoad, StringRes.app_error_comments) {

				@Override
				protected void onItemsLoaded(CommentList comments) {
					// Stores the page on the post so it survives configuration changes. An initial
					// load or missing list replaces the comments, and a later page is appended.
					if (post != null) {
						// store for config changes
						if (isInitialLoad() || post.getComments() == null) {
							post.setComments(comments);
						} else {
							post.getComments().addAll(comments);
						}
					}
				}

				@Override
				public void onRequestSuccess(CommentList topLevelComments) {
					// After the parent handles the result, an initial load scrolls to the first
					// comment and the progress view is hidden in every case.
					super.onRequestSuccess(topLevelComments);

					if (isInitialLoad() && getRecyclerView() != null) {
						// move to first comment
						getRecyclerView().scrollToPosition(toAdapterPosition(0));
					}
					setProgressVisible(false);
				}

				@Override
				protected void onErrorStart(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
					// The progress view is hidden on failure too, so it does not stay visible
					// after an error.
					super.onErrorStart(spiceException);
					setProgressVisible(false);
				}

			};

			// The page size here must stay equal to the threshold of 15 in setItems.
			getDisposables().add(repository.getPostComments(post.getId(), page, ContentCache.SMALL_PAGE_SIZE, orderBy, "toplevel").subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<CommentList>() {

						@Override
						public void onSuccess(CommentList result) {
							callback.onRequestSuccess(result);
						}

						@Override
						public void onError(Throwable error) {
							// The error is logged here, and the callback gets null instead of a
							// SpiceException.
							AppLog.error(error);
							callback.onRequestFailure(null);
						}

					}));
		}
	}

	@Override
	protected void onViewCreated(View view) {
		super.onViewCreated(view);

		progressView = view.findViewById(IdRes.progress);
		// Saves the first fully visible position into the post's ScrollState whenever scrolling
		// settles or stops, for restoring on the next SELECT_DETAIL.
		getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if ((newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_IDLE) && post != null) {
					// remember scroll position
					getViewState().scrollPosition = getLayoutManager().findFirstCompletelyVisibleItemPosition();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Upward scroll while older pages exist and none is loading. When item 0 is
				// visible and the device is online, an earlier page is prepended, and the return
				// skips the bottom check for this event.
				if (dy < 0 && getLayoutManager() != null && hasMore && !atTop && !loadingPage) {
					// load older comments when the top is reached
					boolean loadMoreAtTop = isActive()
							&& !getItems().isEmpty()
							&& NetworkUtils.isConnected(getHostContext())
							&& toItemPosition(getLayoutManager().findFirstVisibleItemPosition()) == 0;
					if (loadMoreAtTop) {
						loadCommentPage(false, false);
						return;
					}
				}

				// For the listed variants only: scrolling down until the last item is visible,
				// while a next page exists, refetches the post and appends the following page.
				if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS) && dy > 0) {
					if (getLayoutManager() != null && hasNextPage()) {
						// load more comments when the end is reached
						boolean loadMoreAtBottom = isActive()
								&& !getItems().isEmpty()
								&& NetworkUtils.isConnected(getHostContext())
								&& toItemPosition(getLayoutManager().findLastVisibleItemPosition()) == getItems().size() - 1;
						if (loadMoreAtBottom) {
							fetchComments(true);
						}
					}
				}
			}

		});

		View top = view.findViewById(IdRes.bJumpScrollStart);
		ImageClickHelper.setupHint(top);
		// While older pages remain, the button reloads from the start instead of scrolling,
		// because item 0 is not the first comment yet.
		top.setOnClickListener((v) -> {
			if (hasMore && !atTop) {
				if (isActive()) {
					reload();
				}
			} else {
				getRecyclerView().scrollToPosition(toAdapterPosition(0));
			}
		});
		View bottom = view.findViewById(IdRes.bJumpScrollEnd);
		ImageClickHelper.setupHint(bottom);
		// When any more pages exist it scrolls to the last loaded item. Otherwise it refetches the
		// post and replaces the list.
		bottom.setOnClickListener((v) -> {
			if (hasMore || hasNextPage()) {
				getRecyclerView().scrollToPosition(toAdapterPosition(getItems().size() - 1));
			} else {
				if (post != null && isActive()) {
					fetchComments(false);
				}
			}
		});

		// Shows a jump button after a fast scroll and hides it again two seconds after scrolling
		// stops.
		getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

			// 56 dp converted to pixels. At density 3, a single scroll event must move more than
			// 168 pixels.
			private final int threshold = (int) (AppContext.getResources().getDisplayMetrics().density * 56);
			private int startHideId;
			private int endHideId;
			private boolean jumpStartShown;
			private boolean jumpEndShown;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				switch (newState) {
					case RecyclerView.SCROLL_STATE_IDLE: {
						if (jumpStartShown) {
							// Each idle period schedules a hide and records the runnable's
							// hashCode. Any later scroll state resets the ids, and a later idle
							// replaces them, so only the newest runnable still matches and hides
							// the button.
							Runnable runnable = new Runnable() { @Override public void run() {
								if (hasView() && jumpStartShown && hashCode() == startHideId) {
									jumpStartShown = false;
									ViewAnimations.slideHorizontally(top, true, 3f);
								}
							}};
							startHideId = runnable.hashCode();
							top.postDelayed(runnable, 2000);
						}
						if (jumpEndShown) {
							Runnable runnable = new Runnable() { @Override public void run() {
								if (hasView() && jumpEndShown && hashCode() == endHideId) {
									jumpEndShown = false;
									ViewAnimations.slideHorizontally(bottom, true, 3f);
								}
							}};
							endHideId = runnable.hashCode();
							bottom.postDelayed(runnable, 2000);
						}
						break;
					}
					default: {
						startHideId = 0;
						endHideId = 0;
						break;
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// The else-if shows at most one button per scroll event: upward movement shows the
				// jump-to-start button and downward movement the jump-to-end button.
				if (!jumpStartShown && dy < -threshold) {
					jumpStartShown = true;
					ViewAnimations.slideHorizontally(top, false, 3f);
				} else if (!jumpEndShown && dy > threshold) {
					jumpEndShown = true;
					ViewAnimations.slideHorizontally(bottom, false, 3f);
				}
			}

		});

		// prepare text input
		commentInput = view.findViewById(IdRes.etComment);
		// Restores draft text that clearCommentInput had not removed, so an unsent comment
		// reappears.
		commentInput.setText(Preferences.getString(StringRes.key_comment_text));
		authoredView = view.findViewById(IdRes.tvAuthored);
		messageView = view.findViewById(IdRes.tvMessage);
		replyBox = view.findViewById(IdRes.replyBox);
		setReplyTarget(Preferences.getObject(StringRes.key_comment_reply, Comment.class));
		View removeReply = view.findViewById(IdRes.bRemoveReply);
		removeReply.setOnClickListener((v) -> setReplyTarget(null));

		attachImageView = view.findViewById(IdRes.bAttachImage);
		ImageClickHelper.setupHint(attachImageView);
		// The same button attaches an image when none is set and removes the current one
		// otherwise.
		attachImageView.setOnClickListener((v) -> {
			if (attachedImage == null) {
				pickImage();
			} else {
				setAttachedImage(null);
				showMessage(StringRes.success_remove_image);
			}
		});
		// Restores the image URI saved by saveDraft.
		setAttachedImage(NetworkUtils.toUri(Preferences.getString(StringRes.key_comment_image)));

		submitButton = view.findViewById(IdRes.bSubmit);
		ImageClickHelper.setupHint(submitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public synchronized void onClick(View v) {
				if (post != null) {
					if (!submitting) {
						submitting = true;
						clearErrors(new TextView[]{commentInput});
						AppContext.hideKeyboard(getHostActivity());
						ScreenFragment.getMainHandler().postDelayed(PostCommentsList.this::submitComment, AppContext.getResources().getInteger(android.R.integer.config_mediumAnimTime));
					}
				}
			}

		});
	}

	@Override
	protected RecyclerScreenFragment<Comment>.ItemHolder createViewHolder(View view, int viewType) {
		if (viewType == 0) {
			return new ToggleRepliesViewHolder(view);
		} else if (viewType == TYPE_WITH_SOURCE) {
			return new SourceCommentViewHolder(view);
		} else if (viewType == REPLY_VIEW_TYPE) {
			return App.is(App.MY_TOP_DEALS) ? new SourceCommentViewHolder(view) : new ToggleRepliesViewHolder(view);
		} else {
			return super.createViewHolder(view, viewType);
		}
	}

	/**
	 * Merges the new data into the cached post, then broadcasts CONTENT_REFRESHED with the post id
	 * to the active activities.
	 */
	private void notifyPostChanged(Post updatedPost) {
		ContentCache.updatePost(post, updatedPost);

		AppEvent.CONTENT_REFRESHED.postToActiveActivities(getBaseActivity(), new Intent().putExtra("item", updatedPost.getId()));
	}

	@Override
	public void setItems(List<Comment> comments) {
		// If the top-level count fits into one small page, everything is loaded. While older pages
		// exist, the list is kept scrolled to the last comment.
		super.setItems(comments);
		if (post != null && post.getTopLevelCommentCount() <= ContentCache.SMALL_PAGE_SIZE) {
			setLoadedAll(true);
		}
		if (getRecyclerView() != null && !getItems().isEmpty() && hasMore) {
			// move to last comment
			getRecyclerView().scrollToPosition(toAdapterPosition(getItems().size() - 1));
		}
	}

	/**
	 * Posts the comment through one shared request, then branches on whether an image is attached.
	 * Errors are mapped to specific messages by handleCommentError.
	 */
	private void sendComment(final String message) {
		Consumer<Throwable> handleCommentError = (error) -> {
			if (error instanceof ApiException) {
				// A missing or malformed session_id field means the session is gone, so the user
				// is asked to log in.
				if ((error instanceof FieldMissingException || error instanceof FormatInvalidException) && ((ApiException) error).getField().contains("session_id")) {
					// session missing or invalid -> ask to log in
					showLoginRequired();
				} else if (error instanceof FormatInvalidException && ((FormatInvalidException) error).getField().contains("username") && ((ApiException) error).getApiMessage().contains("registered")) {
					if (AccountManager.isLoggedIn()) {
						showMessage(StringRes.app_error_unexpected);
					} else {
						// remove invalid username
						AccountManager.setUsername(null);
						updateInputState();
						showMessage(StringRes.error_user_username_already_exists);
						showCommentingOptions(false, false, AccountManager.getEmail() != null);
					}
				} else if (error instanceof UnknownException && ((UnknownException) error).getResource().contains("Comment") && ((UnknownException) error).getField().contains("unknown")) {
					showMessage(StringRes.app_error_comment_spam);
				} else {
					showMessage(StringRes.app_error_unexpected);
				}
			}
		};

		// defer reads the reply target and account values when the request is subscribed. share
		// lets the two filtered subscribers below use one request instead of sending the comment
		// twice.
		final io.reactivex.Observable<ApiResponse<Comment>> commentResponse = io.reactivex.Observable.defer(() -> {
			Long parentId = replyTarget == null ? null : replyTarget.getId();

			return repository.createCommentReply(post.getId(), parentId, new CommentBody(AccountManager.getUsername(), AccountManager.getEmail(), message));
		})
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.doOnSubscribe(subscription -> {
					setProgressVisible(true);
					showMessage(StringRes.comment_submitting);
				})
				.doOnError(handleCommentError)
				.doOnNext(response -> {
					Action.COMMENT_SENT.track(post.toString());

					clearCommentInput();
				})
				.doAfterTerminate(() -> {
					// Runs after success or error, so the next submit click is accepted again.
					submitting = false;
					setProgressVisible(false);
				})
				.share();

		// Without an image the result is final here. Unpublished comments only get the pending
		// message.
		getDisposables().add(commentResponse
				.filter(response -> attachedImage == null)
				.subscribe(response -> {
					clearCommentInput();
					if (response.getData().isPublished()) {
						showMessage(StringRes.success_comment_submit);

						if (replyTarget == null) {
							reloadAfterPost();
						}
					} else {
						showMessage(StringRes.success_comment_submit_pending);
					}
				}, AppLog::error));

		// With an image, it is uploaded on the computation scheduler using the response token and
		// the new comment's id. The upload URLs are attached to the comment, and back on the main
		// thread the image is cleared and published comments trigger a reload.
		getDisposables().add(commentResponse
				.filter(response -> attachedImage != null)
				.doOnNext(response -> showMessage(StringRes.uploading_image))
				.observeOn(io.reactivex.schedulers.Schedulers.computation())
				.flatMap(response -> repository.uploadCommentImage(
						response.getToken(), response.getData().getId(), attachedImage),
						(ApiResponse<Comment> response, UploadResponse upload) -> {
							// attach the uploaded image to the posted comment
							response.getData().setAttachments(new Comment.Attachment[]{new Comment.Attachment(upload.getUrl(), upload.getThumbnailUrl())});
							return response;
						})
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe((response) -> {
					clearCommentInput();
					setAttachedImage(null);
					if (response.getData().isPublished()) {
						reloadAfterPost();

						showMessage(StringRes.success_comment_submit);
					} else {
						showMessage(StringRes.success_comment_submit_pending);
					}
				}, AppLog::error));
	}

	// Attaches the uploaded image to the comment of the create response (CommentsMerger)
	static ApiResponse attachUploadedImage(ApiResponse response, UploadResponse upload) {
		((Comment) response.getData()).setAttachments(new Comment.Attachment[]{new Comment.Attachment(upload.getUrl(), upload.getThumbnailUrl())});
		return response;
	}

	/**
	 * Loads one top-level page and merges it through CommentPageObserver. The page comes from
	 * ContentCache.pagesLeft, given the loaded top-level count (0 when loadMore) and the post's
	 * top-level total.
	 */
	private void loadCommentPage(boolean scrollToEnd, boolean loadMore) {
		if (post == null) {
			stopLoading();
		} else {
			loadingPage = true;
			showLoading();

			int page = ContentCache.pagesLeft(loadMore ? 0 : getItems().size() - extraReplyCount, post.getTopLevelCommentCount());
			String orderBy = Preferences.getBoolean(StringRes.key_basic_comments_ascending, App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS))
					? "created_at" : "-created_at";
			getDisposables().add(repository.getPostComments(post.getId(), page, ContentCache.SMALL_PAGE_SIZE, orderBy,
					"toplevel")
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.doFinally(() -> loadingPage = false)
					.subscribeWith(new CommentPageObserver(page, loadMore, scrollToEnd)));
		}
	}

	/**
	 * The attach button doubles as remove button, so its icon, description and tint follow whether
	 * an image is set. It relies on attachImageView having been found in onViewCreated.
	 */
	private void setAttachedImage(Uri image) {
		attachedImage = image;
		if (attachedImage == null) {
			attachImageView.setImageResource(DrawableRes.ic_image_add_24dp);
			attachImageView.setContentDescription(AppContext.getResources().getString(StringRes.attach_image));

			IconTinter.tintImageView(attachImageView, ColorRes.inputForeground);
		} else {
			attachImageView.setImageResource(DrawableRes.ic_image_remove_24dp);
			attachImageView.setContentDescription(AppContext.getResources().getString(StringRes.remove_image));

			IconTinter.tintImageView(attachImageView, ColorRes.accent);
		}
	}

	/**
	 * Accepts only a comment of the current post and persists it so the reply survives a restart.
	 * Anything else, including a call before a post is set, clears the target.
	 */
	private void setReplyTarget(Comment comment) {
		if (comment == null) {
			Preferences.remove(StringRes.key_comment_reply);
			replyTarget = null;
			if (replyBox != null) {
				replyBox.setVisibility(View.GONE);
				authoredView.setText(null);
				messageView.setText(null);
			}
		} else if (post != null && comment.getPostId() == post.getId()) {
			Preferences.putObject(StringRes.key_comment_reply, comment);
			replyTarget = comment;
			if (replyBox != null) {
				replyBox.setVisibility(View.VISIBLE);
				authoredView.setText(comment.getAuthorName());
				String simpleMessage = comment.getMessage();
				// The message is trimmed, sanitized and rendered from HTML, and the resulting text
				// is trimmed again for the preview.
				simpleMessage = TextSanitizer.sanitize(simpleMessage.trim());
				Spanned message = NetworkUtils.fromHtml(simpleMessage);
				messageView.setText(NetworkUtils.trim(message, 0, message.length()));
			}
		} else {
			setReplyTarget(null);
		}
	}

	@Override
	public void onImageSelected(Uri selection) {
		setAttachedImage(selection);
		showMessage(StringRes.success_attach_image);
	}

	@Override
	public SparseIntArray validate(String... texts) {
		// save input either way
		if (AccountManager.getUsername() == null) {
			AccountManager.setUsername(texts[0]);
			if (texts.length > 1) {
				AccountManager.setEmail(texts[1]);
			}
		} else if (AccountManager.getEmail() == null) {
			AccountManager.setEmail(texts[0]);
		}

		// Notifies app of possibly updated username/email
		getBaseActivity().postEvent(AppEvent.UPDATE_USER);

		if (!submitting) {
			submitting = true;

			commentInput.setHint(AppContext.getResources().getString(StringRes.comment_as, texts[0]));

			String message = getInputText(commentInput);
			sendComment(message);
		}

		return null;
	}

	@Override
	protected int getCommentColor(Comment comment) {
		// Grey out comments created before the post
		if (App.is(App.MY_TOP_DEALS) && post != null && comment.getCreatedAt().before(post.getCreatedAt())) {
			return AppContext.getColor(ColorRes.darker_gray);
		}
		return super.getCommentColor(comment);
	}

	/**
	 * When guests may not comment, a missing username or invalid session leads to login. Otherwise
	 * only the missing values are asked for, with a combined dialog when both are absent.
	 */
	private void showCommentingOptions(boolean usernamePresent, boolean sessionValid, boolean emailPresent) {
		if (hasView()) {
			if (App.isCommentingDisallowedAsGuest() && (!usernamePresent || !sessionValid)) {
				showLoginRequired();
			} else if (emailPresent) {
				InputDialogs.showUsernameDialog(getHostActivity(), this);
			} else if (usernamePresent) {
				InputDialogs.showEmailDialog(getHostActivity(), this);
			} else {
				InputDialogs.showUsernameAndEmailDialog(getHostActivity(), this);
			}
		}
	}

	/**
	 * Merges one page into the post's comments, refreshes the list and optionally scrolls to the
	 * end.
	 */
	private class CommentPageObserver extends io.reactivex.observers.DisposableSingleObserver<CommentList> {

		private final int page;
		private final boolean loadMore;
		private final boolean scrollToEnd;

		private CommentPageObserver(int page, boolean loadMore, boolean scrollToEnd) {
			this.page = page;
			this.loadMore = loadMore;
			this.scrollToEnd = scrollToEnd;
		}

		@Override
		public void onSuccess(CommentList comments) {
			if (post != null) {
				List<Comment> loaded = post.getComments();
				if (loaded == null) {
					post.setComments(comments);
				} else if (loadMore) {
					loaded.addAll(comments);
				} else {
					// earlier pages go above the loaded comments
					loaded.addAll(0, comments);
				}
			}
			// Page 1 or lower means the earliest comments are loaded, which stops further loads at
			// the top.
			setAtTop(page <= 1);
			setItems(getCachedItems());
			if (scrollToEnd && getRecyclerView() != null && !getItems().isEmpty()) {
				getRecyclerView().scrollToPosition(toAdapterPosition(getItems().size() - 1));
			}
		}

		@Override
		public void onError(Throwable error) {
			AppLog.error(error);
			showMessage(StringRes.app_error_comments);
			stopLoading();
		}

	}

	/**
	 * Row for a comment with a reply button and a toggle that inserts or removes its replies
	 * directly in the list.
	 */
	private class ToggleRepliesViewHolder extends ViewHolder {

		private final Button replyButton;
		private final Button toggleButton;
		private boolean expanded;

		private void updateToggleText(Comment comment) {
			// The quantity string is chosen by the reply count, which also fills its placeholder.
			int toggleText = expanded ? PluralRes.comment_hide_answers_tpl : PluralRes.comment_show_answers_tpl;
			toggleButton.setText(AppContext.getResources().getQuantityString(toggleText, comment.getReplyCount(), comment.getReplyCount()));
		}

		/**
		 * Decides the initial expanded state by checking whether the first list row, or the row
		 * right after this comment, is a reply whose parent id equals this comment's id.
		 */
		private boolean isReplyGroupStart(Comment comment) {
			List<Comment> list = getItems();
			int position = list.indexOf(comment);
			if (position != -1) {
				Comment previous = list.get(0);
				if (previous.isReply() && previous.getParentId().equals(comment.getId())) {
					return true;
				} else if (position + 1 < list.size()) {
					Comment next = list.get(position + 1);
					return next.isReply() && next.getParentId().equals(comment.getId());
				}
			}
			return false;
		}

		/**
		 * Fetches as many replies as the comment reports and inserts them right after it.
		 * extraReplyCount grows by the number received, so paging keeps counting only top-level
		 * rows.
		 */
		private void loadReplies(Comment comment) {
			boolean ascending = Preferences.getBoolean(StringRes.key_basic_comments_ascending, App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS));

			getDisposables().add(repository.loadReplies(comment.getId(), comment.getReplyCount(),
					ascending ? "created_at" : "-created_at",
					null)
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<CommentList>() {

						@Override
						public void onSuccess(CommentList commentList) {
							extraReplyCount += commentList.size();
							int position = getItems().indexOf(comment);
							for (int i = 0; i < commentList.size(); i++) {
								getItems().add(position + 1 + i, commentList.get(i));
							}
							// The adapter is notified only when no layout pass is running, since
							// RecyclerView rejects change notifications during layout.
							if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
								getAdapter().notifyItemRangeInserted(position + 1, commentList.size());
							}
						}

						@Override
						public void onError(Throwable error) {
							AppLog.error(error);
						}

					}));
		}

		private ToggleRepliesViewHolder(View row) {
			super(row);

			replyButton = row.findViewById(IdRes.bReply);
			toggleButton = row.findViewById(IdRes.bToggleAnswers);
		}

		@Override
		public void bind(int pos, Comment comment) {
			super.bind(pos, comment);

			// The listener returns false, so touches on the comment view are not consumed.
			commentView.setOnTouchListener((v, event) -> false);

			// Reply rows and comments without replies hide the toggle and reset expanded, because
			// holders are reused for other comments.
			if (comment.isReply()) {
				toggleButton.setVisibility(View.GONE);
				expanded = false;
				updateToggleText(comment);
			} else {
				if (comment.hasReplies()) {
					toggleButton.setVisibility(View.VISIBLE);
					expanded = isReplyGroupStart(comment);
					updateToggleText(comment);
				} else {
					toggleButton.setVisibility(View.GONE);
					expanded = false;
					updateToggleText(comment);
				}
			}

			replyButton.setOnClickListener((v) -> {
				// pos is captured at bind time, and the bounds check skips stale positions after
				// items were removed.
				if (pos > -1 && pos < getItems().size()) {
					setReplyTarget(comment);
					KeyboardUtil.showKeyboard(getHostActivity(), commentInput);
				}
			});
			toggleButton.setOnClickListener((v) -> {
				if (!expanded) {
					loadReplies(comment);
				} else {
					hideReplies(comment);
				}
				// The state flips at click time, before the asynchronous reply insert finishes.
				expanded = !expanded;
				updateToggleText(comment);
			});
		}

		/**
		 * Removes the reply rows from the last one backwards so earlier indices stay valid. For
		 * example, a comment at 4 with 3 replies removes 7, 6 and 5. Nothing happens when fewer
		 * rows follow, and extraReplyCount never drops below zero.
		 */
		private void hideReplies(Comment comment) {
			int position = getItems().indexOf(comment);
			if (position + comment.getReplyCount() < getItems().size()) {
				if (extraReplyCount - comment.getReplyCount() >= 0) {
					extraReplyCount -= comment.getReplyCount();
				}
				for (int i = comment.getReplyCount(); i > 0; i--) {
					getItems().remove(position + i);
				}
				if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
					getAdapter().notifyItemRangeRemoved(position + 1, comment.getReplyCount());
				}
			}
		}

	}

	/**
	 * Adds the icon of the device the comment was written on to the toggle row.
	 */
	private class SourceCommentViewHolder extends ToggleRepliesViewHolder {

		private final ImageView sourceView;

		private SourceCommentViewHolder(View row) {
			super(row);

			sourceView = row.findViewById(IdRes.ivSource);
			sourceView.setOnClickListener(ImageClickHelper::showHint);
			ImageClickHelper.setupHint(sourceView);
		}

		@Override
		public void bind(int pos, Comment comment) {
			super.bind(pos, comment);

			// The drawable and string are resolved at runtime by the name "comment_device_" plus
			// the comment's device value.
			sourceView.setImageResource(AppContext.getResources().getIdentifier("comment_device_" + comment.getDevice(), "drawable", AppContext.getPackageName()));
			sourceView.setContentDescription(AppContext.getResources().getString(AppContext.getResources().getIdentifier("comment_device_" + comment.getDevice(), "string", AppContext.getPackageName())));
		}

	}

}
