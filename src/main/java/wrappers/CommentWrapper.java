/*
 * Binds one Comment to a row view: the author name, linked comment text, date and an avatar
 * fetched through an ImageDownloader, plus top and bottom decoration images that frame the first
 * and last rows. SetBaseView must run before Display, because every getter looks its view up
 * lazily under mBaseView and then caches it. Display reads its extras in the order given in the
 * class comment, and the avatar click uses the link that Display saved. cleanUp drops every cached
 * view, the comment and the placeholder bitmap, so SetBaseView is needed again before the wrapper
 * is reused.
 */
package wrappers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import models.Comment;
import models.Member;

import networking.ImageDownloader;
import networking.SimpleImageDownloaderListener;

import preferencesmanager.PreferenceManager;

import utils.MSAResources;

/**
 * Comment's elements wrapper. <br>
 * param[0] = ImageDownloader imageDownloader <br>
 * param[1] = Boolean isLastItem <br>
 * param[2] = Boolean isFirstItem
 */
public class CommentWrapper implements IWrapper {

	/**
	 * Root of the inflated row; the lazy getters, the download callbacks and the click listener
	 * all read through it.
	 */
	private View mBaseView = null;
	private TextView postContent = null;
	private ImageView publisherAvatar = null;
	private TextView publisherName = null;
	private TextView postDate = null;
	/**
	 * Placeholder decoded from the user drawable the first time a load starts, then reused for
	 * later loads by this wrapper.
	 */
	private Bitmap mDefaultAvatar = null;
	/**
	 * Author link parsed in Display and read by mAvatarListener at click time.
	 */
	private Uri mMemberLink = null;
	/**
	 * The comment currently bound; download callbacks compare against it to drop results meant for
	 * an earlier comment.
	 */
	private Comment mComment = null;
	/**
	 * Zero means not yet chosen; GetLayoutId fills it on its first call.
	 */
	private int layoutId = 0;

	private static final String WRAPPER_BITMAP_CACHE_TAG = "comment";

	@Override
	public void Display(Object objectData, Object... extra) {
		mComment = (Comment) objectData;

		getPostPublisherName().setText(mComment.getMember().getSpannedName());
		getPostContent().setText(mComment.getSpannedText());

		getPostDate().setText(mComment.getCommentDate());

		// Clears any avatar left from the previous comment so it is not shown while the new one
		// loads.
		getPublisherAvatar().setImageBitmap(null);

		// When extra is non-null it must hold at least three entries, since index 0 is read here
		// and indices 1 and 2 are read in handleBottomItem.
		if (extra != null && extra[0] instanceof ImageDownloader) {
			setThumb(mComment.getMember(), (ImageDownloader) extra[0]);
		}

		// A null link leaves mMemberLink null so a click does nothing; an empty string is parsed
		// but then fails the click listener's length check.
		if (mComment.getMember().getMember_link() != null) {
			mMemberLink = Uri.parse(mComment.getMember().getMember_link());
		} else {
			mMemberLink = null;
		}
		getPublisherAvatar().setOnClickListener(mAvatarListener);

		handleBottomItem(extra);
	}

	/**
	 * Requests the member's avatar under the comment cache tag; nothing is requested while no base
	 * view is attached.
	 */
	private void setThumb(Member member, ImageDownloader imageDownloader) {
		if (mBaseView != null) {
			imageDownloader.getImage(member.getAvatar(),
					WRAPPER_BITMAP_CACHE_TAG, false,
					new SimpleImageDownloaderListener() {

						@Override
						public void onLoadingStarted() {
							if (mDefaultAvatar == null) {
								mDefaultAvatar = BitmapFactory.decodeResource(
										MSAResources.Resources,
										R.drawable.user);
							}
							getPublisherAvatar().setImageBitmap(mDefaultAvatar);
						}

						@Override
						public void onLoadingComplete(Bitmap bitmap, String url) {
							// The wrapper may be cleaned up or rebound to another comment before
							// the download ends. The bitmap is applied only if a view is still
							// attached and the URL still equals the current author's avatar, so a
							// late result for comment A's avatar is dropped once comment B is
							// shown.
							if (mBaseView != null
									&& mComment.getMember().getAvatar()
											.equals(url)) {
								getPublisherAvatar().setImageBitmap(bitmap);
							}
						}
					});

		}
	}

	@Override
	public int GetLayoutId() {
		// Chosen once from the RTL preference, comment_view_he for RTL and comment_view otherwise;
		// a later change of the preference does not alter an id already cached.
		if (layoutId == 0) {
			layoutId = PreferenceManager.APPEARANCE.isRTL() ? R.layout.comment_view_he
					: R.layout.comment_view;
		}
		return layoutId;
	}

	public TextView getPostPublisherName() {
		if (publisherName == null) {
			publisherName = (TextView) mBaseView
					.findViewById(R.id.postPublisherName);
		}

		return publisherName;
	}

	public TextView getPostDate() {
		if (postDate == null) {
			postDate = (TextView) mBaseView.findViewById(R.id.postDate);
		}
		return postDate;
	}

	public ImageView getPublisherAvatar() {
		if (publisherAvatar == null) {
			publisherAvatar = (ImageView) mBaseView
					.findViewById(R.id.publisher_avatar);
		}
		return publisherAvatar;
	}

	/**
	 * LinkMovementMethod lets links inside the spanned comment text respond to taps.
	 */
	public TextView getPostContent() {
		if (postContent == null) {
			postContent = (TextView) mBaseView.findViewById(R.id.postContent);
		}
		postContent.setMovementMethod(LinkMovementMethod.getInstance());
		return postContent;
	}

	// decorations
	private ImageView topArrow = null;
	/**
	 * Frame pieces toggled by handleBottomItem; like the content views, they are looked up lazily
	 * on first use.
	 */
	private ImageView topRightCorner = null;
	private ImageView topShort = null;
	private ImageView topLong = null;
	private ImageView topLeftCorner = null;
	private ImageView bottomRightCorner = null;
	private ImageView bottomMargin = null;
	private ImageView bottomLeftCorner = null;

	public ImageView getTopArrow() {
		if (topArrow == null) {
			topArrow = (ImageView) mBaseView.findViewById(R.id.topArrow);
		}
		return topArrow;
	}

	private ImageView getTopRightCorner() {
		if (topRightCorner == null) {
			topRightCorner = (ImageView) mBaseView
					.findViewById(R.id.topRightCorner);
		}
		return topRightCorner;
	}

	private ImageView getTopShort() {
		if (topShort == null) {
			topShort = (ImageView) mBaseView.findViewById(R.id.topMarginSmall);
		}
		return topShort;
	}

	private ImageView getTopLong() {
		if (topLong == null) {
			topLong = (ImageView) mBaseView.findViewById(R.id.topMarginLong);
		}
		return topLong;
	}

	private ImageView getTopLeftCorner() {
		if (topLeftCorner == null) {
			topLeftCorner = (ImageView) mBaseView
					.findViewById(R.id.topLeftCorner);
		}
		return topLeftCorner;
	}

	private ImageView getBottomRightCorner() {
		if (bottomRightCorner == null) {
			bottomRightCorner = (ImageView) mBaseView
					.findViewById(R.id.bottomRightCorner);
		}
		return bottomRightCorner;
	}

	private ImageView getBottom() {
		if (bottomMargin == null) {
			bottomMargin = (ImageView) mBaseView.findViewById(R.id.bottomMargin);
		}
		return bottomMargin;
	}

	private ImageView getBottomLeftCorner() {
		if (bottomLeftCorner == null) {
			bottomLeftCorner = (ImageView) mBaseView
					.findViewById(R.id.bottomLeftCorner);
		}
		return bottomLeftCorner;
	}

	@Override
	public void SetBaseView(View baseView) {
		mBaseView = baseView;

	}

	@Override
	public void cleanUp() {
		mBaseView = null;
		publisherAvatar = null;
		mBaseView = null;
		postContent = null;
		publisherAvatar = null;
		publisherName = null;
		postDate = null;
		mDefaultAvatar = null;
		mMemberLink = null;
		mComment = null;
		topRightCorner = null;
		topArrow = null;
		topShort = null;
		topLong = null;
		topLeftCorner = null;
		bottomRightCorner = null;
		bottomMargin = null;
		bottomLeftCorner = null;

	}

	/**
	 * Handle isFirstItem/isLastItem of Comments
	 * 
	 * @param param
	 */
	private void handleBottomItem(Object... param) {
		// Both flags are needed; if either is null, the decorations keep whatever visibility they
		// had from the previous bind. The top frames the first row and the bottom frames the last,
		// so a lone comment (first and last) shows both and a middle comment shows neither.
		if (param != null && param[1] != null && param[2] != null) {
			Boolean isLastItem = (Boolean) param[1];
			Boolean isFirstItem = (Boolean) param[2];

			if (isLastItem && isFirstItem) {
				setTopVisibility(View.VISIBLE);
				setBottomVisibility(View.VISIBLE);
			} else if (isLastItem) {
				setTopVisibility(View.GONE);
				setBottomVisibility(View.VISIBLE);
			} else if (isFirstItem) {
				setTopVisibility(View.VISIBLE);
				setBottomVisibility(View.GONE);
			} else {
				setTopVisibility(View.GONE);
				setBottomVisibility(View.GONE);
			}

		}
	}

	/**
	 * Applies to all five top pieces, the arrow included.
	 */
	private void setTopVisibility(int visibility) {
		getTopLeftCorner().setVisibility(visibility);
		getTopLong().setVisibility(visibility);
		getTopShort().setVisibility(visibility);
		getTopArrow().setVisibility(visibility);
		getTopRightCorner().setVisibility(visibility);
	}

	private void setBottomVisibility(int visibility) {
		getBottomLeftCorner().setVisibility(visibility);
		getBottom().setVisibility(visibility);
		getBottomRightCorner().setVisibility(visibility);
	}

	/**
	 * On avatar click
	 */
	private View.OnClickListener mAvatarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only a non-null, non-empty link is opened, through an ACTION_VIEW intent started
			// from the base view's context.
			if (mMemberLink != null && mMemberLink.toString().length() > 0) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						mMemberLink);
				mBaseView.getContext().startActivity(browserIntent);
			}
		}
	};

}
