package redshift.closer.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;

import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.activities.BaseMainActivity;
import redshift.closer.managers.RequestManager;
import redshift.closer.managers.ad.banner.SquareView;
import redshift.closer.managers.ad.inread.InReadView;
import redshift.closer.objects.Article;
import redshift.closer.objects.Comment;
import redshift.closer.tools.HtmlFormat;
import redshift.closer.tools.Utils;

/**
 * Common part of the phone and tablet article pages: the web body, the ads, the tags, the
 * "between us" link, the comments and sharing. The host activity listens through
 * {@link ArticleDetailListener}.
 */
public abstract class BaseArticleFragment extends BaseFragment {

    /**
     * Placeholder of the article templates (assets article.html and article_video.html) replaced
     * by the article body.
     */
    private static final String HTML_BODY = "#BODY#";

    public interface ArticleDetailListener {
        void onFragmentShown();

        void onCommentsLoaded();

        void onVideoFullScreen(boolean fullscreen);
    }

    public ArticleDetailListener mListener;

    public View mProgressViewFrame;
    public View mProgressView;
    public ImageView mFirstImage;
    public View mFirstImageLayout;
    public TextView mFirstImageText;
    public View mVideoLayout;
    public SquareView mSquare;
    public NestedScrollView mScrollView;
    public BaseFragment mVisualFrag;
    public WebView mArticleWebview;
    public InReadView mInReadView;
    public boolean mInReadAlreadyLoaded = false;
    public TextView mCommentsNbView;
    public LinearLayout mCommentsLinear;
    public ArrayList<Comment> mCommentsList = new ArrayList<>();

    /**
     * Arguments of a new page: the article and whether it is the page shown first.
     */
    protected static <T extends BaseArticleFragment> T withArticle(T fragment, Article article, boolean isStartPage) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_ARTICLE, article);
        args.putBoolean(ARG_FIRST_PAGE, isStartPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (ArticleDetailListener) activity;
    }

    public void setScroll(View view) {
        mScrollView = view.findViewById(R.id.article_scroll);
    }

    public void setWebview(View view) {
        mArticleWebview = view.findViewById(R.id.article_webview);
        mArticleWebview.getSettings().setJavaScriptEnabled(true);
    }

    public void setAds(View view) {
        mInReadView = view.findViewById(R.id.article_inread);
    }

    /**
     * One label per tag of the article ("a, b, c"); a tap closes the article and hands the tag to
     * the main screen, which searches it.
     */
    public void displayTags(View view) {
        ViewGroup tagsView = view.findViewById(R.id.article_tags);
        tagsView.removeAllViews();
        if (TextUtils.isEmpty(mArticle.tags)) {
            tagsView.setVisibility(View.GONE);
            return;
        }
        for (final String tag : mArticle.tags.split(", ")) {
            TextView tagView = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.article_tag, tagsView, false);
            tagView.setText(tag);
            tagView.setOnClickListener(v -> {
                Intent data = new Intent();
                data.putExtra(BaseMainActivity.REQUESTCODE_DETAIL_DATA, tag);
                mActivity.setResult(Activity.RESULT_OK, data);
                mActivity.finish();
            });
            tagsView.addView(tagView);
        }
    }

    /**
     * The "between us" link shows only when the article has one, and opens in the browser.
     */
    public void showBetweenUs(View view) {
        View betweenUs = view.findViewById(R.id.article_between_us);
        if (TextUtils.isEmpty(mArticle.linkBetweenUs)) {
            betweenUs.setVisibility(View.GONE);
        } else {
            betweenUs.setVisibility(View.VISIBLE);
            betweenUs.setOnClickListener(v -> Utils.openBrowser(mActivity, mArticle.linkBetweenUs));
        }
    }

    /**
     * Body of the article in the template of its kind.
     */
    public void displayWebview() {
        HtmlFormat htmlFormat = HtmlFormat.getInstance(mActivity);
        String template = mArticle.isVideo() ? htmlFormat.mHtmlVideo : htmlFormat.mHtml;
        String body = mArticle.description != null ? mArticle.description : "";
        mArticleWebview.loadDataWithBaseURL(mArticle.link, template.replace(HTML_BODY, body), "text/html", "UTF-8", null);
    }

    /**
     * The square ad on every show; the in-read ad once per display of the page.
     */
    public void displayAds() {
        mSquare.start();
        if (!mInReadAlreadyLoaded) {
            mInReadAlreadyLoaded = true;
            mInReadView.start(mArticle.link);
        }
    }

    public void getCommentsList() {
        String url = Constant.URL_COMMENT_LIST.replace("#ARTICLE_ID#", mArticle.object_id);
        RequestManager.getInstance().getCommentList(url, new RequestManager.RequestListenerList() {
            @Override
            public void onResponse(List<?> list) {
                if (list != null) {
                    mCommentsList.clear();
                    mCommentsList.addAll((List<Comment>) list);
                }
                displayComments();
                mListener.onCommentsLoaded();
            }
        });
    }

    public abstract void displayComments();

    public void shareArticle() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mArticle.title);
        intent.putExtra(Intent.EXTRA_TEXT, mArticle.title + "\n" + mArticle.getLink());
        startActivity(Intent.createChooser(intent, mArticle.title));
    }

    public int getNbComments() {
        return mCommentsList.size();
    }

    public int getNbPhotos() {
        return mArticle.mEnclosures.size();
    }
}
