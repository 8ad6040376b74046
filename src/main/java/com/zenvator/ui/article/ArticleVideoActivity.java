/*
 * Shows a video article with the text article's layout, request and fill, adding its playable
 * video above the summary.
 */
package com.zenvator.ui.article;

import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenvator.patient.R;

import bean.ArticleItem;

/** A video article, extra "articleId": its video with play controls above the summary. */
public class ArticleVideoActivity extends ArticleTextActivity {

    @Override
    protected void showArticle(ArticleItem article) {
        // The body view should show the summary, not the content, so the summary is swapped in
        // before the shared fill.
        article.setContent(article.getSummary());
        super.showArticle(article);
        VideoView video = findViewById(R.id.article_video);
        video.setVisibility(View.VISIBLE);
        video.setMediaController(new MediaController(this));
        // start() is never called, so playback waits for the controller's play button.
        video.setVideoURI(Uri.parse(article.getVideoUrl()));
    }
}
