/*
 * Shows paged article search results for the keyword and org id passed in the starting intent, and
 * opens the tapped article in a text or video viewer. initView binds the refresh layout, list and
 * empty view. initData reads the extras, attaches the adapter and loads the first page, and
 * setListeners wires load-more and item taps. Every load goes through loadArticles, which works
 * out the page number from how many rows the adapter already holds and appends the result, so the
 * adapter's count is the only paging state. initData uses listView, so initView must have run
 * before it.
 */
package com.zenvator.patient.ui.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.ui.article.ArticleTextActivity;
import com.zenvator.ui.article.ArticleVideoActivity;
import com.zenvator.widget.EmptyLayout;

import bean.ArticleItem;

import http.HttpTask;

import task.SearchArticleTask;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import adapter.ArticleListAdapter;

/**
 * 文章搜索结果
 */
public class SearchArticleActivity extends BaseActivity {

    /**
     * Pull-to-refresh is turned off in initView, so this layout only drives load-more at the end
     * of the list.
     */
    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private ArticleListAdapter adapter;

    private String keyword;
    private String orgId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listview_content;
    }

    /**
     * Requests page count / 20 + 1 with a fixed page size of 20: 0 rows held asks for page 1, 20
     * rows for page 2, 40 for page 3. Rows are only appended here, never cleared, so the page
     * number stays right only while the count is a multiple of 20.
     */
    private void loadArticles(boolean showLoading) {
        SearchArticleTask task = new SearchArticleTask(this);
        task.setParams(adapter.getCount() / 20 + 1, this.keyword, this.orgId);
        task.execute(new HttpTask.ResultCallback<List<ArticleItem>>() {
            @Override
            public void onFailure(String sysTime, String message, int errorCode) {
                // A failed load keeps the rows already shown and ends the load-more footer as
                // failed; no-more-data is not set, so the same page can be requested again.
                showToast(message);
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String sysTime, String message, List<ArticleItem> data) {
                adapter.addAll(data);
                // Load-more stays off until at least 20 rows are held, so a first page of 12 rows
                // leaves it disabled.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                // A page shorter than 20 marks the end of the results. A full page of 20 leaves
                // load-more open, even if the next page then comes back empty.
                if (data.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        task.setShowLoading(showLoading);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        setTitle(R.string.article, true);
        this.keyword = intent.getStringExtra("key");
        this.orgId = intent.getStringExtra("orgId");
        adapter = new ArticleListAdapter(this);
        listView.setAdapter(adapter);

        // The first load shows the loading indicator, while load-more calls pass false.
        loadArticles(true);
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadArticles(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArticleItem item = (ArticleItem) parent.getItemAtPosition(position);
                adapter.markRead(item.getArticleId());
                Intent intent = new Intent();
                // The article id and the search's org id go to whichever viewer is chosen below.
                intent.putExtra("articleId", item.getArticleId());
                intent.putExtra("orgId", orgId);
                // Type 0 opens the text viewer and type 1 the video viewer; for any other type no
                // target class is set on the intent.
                switch (item.getType()) {
                    case 0:      // 文本
                        intent.setClass(SearchArticleActivity.this, ArticleTextActivity.class);
                        break;
                    case 1:      // 视频
                        intent.setClass(SearchArticleActivity.this, ArticleVideoActivity.class);
                        break;
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {
        refreshLayout = findViewById(R.id.smartrefreshlayout);
        refreshLayout.setEnableRefresh(false);
        listView = findViewById(R.id.listview);
        EmptyLayout emptyLayout = findViewById(R.id.layout_empty);
        emptyLayout.setEmptyText(R.string.article_null);
        listView.setEmptyView(emptyLayout);
    }
}
