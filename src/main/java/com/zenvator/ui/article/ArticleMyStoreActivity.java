/*
 * Lists the articles the patient has stored. They are fetched once through ArticleStoreListRequest
 * into an ArticleListAdapter, on the same layout the article list uses. initData needs the
 * listView that initViews found, and the click listener reads rows back from the adapter. A tapped
 * row opens the video or text screen with the article's id.
 */
package com.zenvator.ui.article;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

import adapter.ArticleListAdapter;
import bean.ArticleItem;
import http.HttpTask;
import request.ArticleStoreListRequest;

/**
 * 我的收藏: the articles the patient stored; a row opens the article as the article list does
 * (type 0 text, 1 video).
 */
public class ArticleMyStoreActivity extends BaseActivity {
    private ListView listView;
    private ArticleListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_list;
    }

    @Override
    protected void initViews() {
        initTitle(getString(R.string.label_articles_store), true);
        listView = findViewById(R.id.listView);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.no_data);
        // The ListView shows this layout whenever the adapter holds no rows: before the request
        // returns, after an empty result and after a failure.
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        adapter = new ArticleListAdapter(this);
        listView.setAdapter(adapter);
        ArticleStoreListRequest request = new ArticleStoreListRequest(this);
        request.addParams("", 0, 1, 100);
        request.setCallback(new HttpTask.ResultCallback<List<ArticleItem>>() {
            @Override
            public void onSuccess(String sysTime, String msg, List<ArticleItem> result) {
                // Clearing first keeps a repeated callback from doubling the rows.
                adapter.clear();
                adapter.addAll(result);
            }

            @Override
            public void onFailure(String sysTime, String msg, int errorCode) {
                // Only the request's message is shown; the list keeps what it already showed.
                showToast(msg);
            }
        });
        request.execute(true);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArticleItem item = (ArticleItem) parent.getItemAtPosition(position);
                // Type 1 opens the video screen. Every other type, unknown ones included, opens
                // the text screen. Both screens read the id from the "articleId" extra.
                Intent intent = new Intent(view.getContext(),
                        item.getType() == 1 ? ArticleVideoActivity.class : ArticleTextActivity.class);
                intent.putExtra("articleId", item.getArticleId());
                startActivity(intent);
            }
        });
    }
}
