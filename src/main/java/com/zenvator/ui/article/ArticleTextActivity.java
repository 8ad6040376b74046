/*
 * Loads one article by the id in the "articleId" extra and fills the title, date and body views
 * when ArticleDetailRequest succeeds. showArticle is the single point where the result reaches the
 * screen. Subclasses override it to change what is shown, and it needs initViews to have found the
 * three text views first.
 */
package com.zenvator.ui.article;

import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.DateUtils;

import bean.ArticleItem;
import http.HttpTask;
import request.ArticleDetailRequest;

/** A text article, extra "articleId": opening it marks it read on the server. */
public class ArticleTextActivity extends BaseActivity {
    private TextView titleText;
    private TextView timeText;
    private TextView contentText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_text;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.article, true);
        titleText = findViewById(R.id.article_title);
        timeText = findViewById(R.id.article_time);
        contentText = findViewById(R.id.article_content);
    }

    @Override
    protected void initData() {
        ArticleDetailRequest request = new ArticleDetailRequest(this);
        // A missing extra passes a null id to the request.
        request.setArticleId(getIntent().getStringExtra("articleId"));
        request.setCallback(new HttpTask.ResultCallback<ArticleItem>() {
            @Override
            public void onSuccess(String sysTime, String msg, ArticleItem article) {
                showArticle(article);
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showToast(msg);
            }
        });
        request.execute(true);
    }

    /**
     * Runs from the request's success callback, after initViews has found the views.
     */
    protected void showArticle(ArticleItem article) {
        titleText.setText(article.getTitle());
        // formatDate shows yyyy-MM-dd when createTime reads as a date; otherwise it shows the text
        // as received.
        timeText.setText(DateUtils.formatDate(article.getCreateTime()));
        contentText.setText(article.getContent());
    }
}
