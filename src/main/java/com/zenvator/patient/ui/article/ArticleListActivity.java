/*
 * Shows a paged list of articles for the organization and article type passed in the launching
 * intent, loading 20 items per page through ArticleListRequest. The first load runs from initData
 * with a progress dialog. Pull-to-refresh reloads page 1 and replaces the list, while load-more
 * appends the next page, worked out from how many items the adapter already holds. Tapping an item
 * calls the adapter's markRead with the item's id and opens a text or video article screen chosen
 * by the item's type.
 */
package com.zenvator.patient.ui.article;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import bean.ArticleItem;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.ui.article.ArticleTextActivity;
import com.zenvator.ui.article.ArticleVideoActivity;
import com.zenvator.widget.EmptyLayout;

import http.HttpTask;

import java.util.List;

import adapter.ArticleListAdapter;

import request.ArticleListRequest;

public class ArticleListActivity extends BaseActivity {
    private String orgId;
    private int articleType;
    private ListView listView;
    private ArticleListAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_list;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        initTitle(intent.getStringExtra("title"), true);
        orgId = intent.getStringExtra("orgId");
        // A missing "type" extra falls back to 0, and that value is sent with every page request.
        articleType = intent.getIntExtra("type", 0);
        adapter = new ArticleListAdapter(this);
        // The adapter has to exist before the first load, because loadArticles reads
        // adapter.getCount() to work out the page index.
        listView.setAdapter(adapter);
        loadArticles(false, true);
    }

    private void loadArticles(boolean isRefresh, boolean isShowDialog) {
        ArticleListRequest request = new ArticleListRequest(this);
        // A refresh always asks for page 1; load-more derives the page from the rows already held,
        // e.g. 40 rows gives 40 / 20 + 1 = 3.
        int pageIndex = isRefresh ? 1 : (adapter.getCount() / 20) + 1;
        request.addParams(orgId, articleType, pageIndex, 20);
        request.setCallback(new HttpTask.ResultCallback<List<ArticleItem>>() {
            @Override
            public void onSuccess(String sysTime, String msg, List<ArticleItem> data) {
                // Only a refresh clears the adapter, so page 1 replaces the list instead of being
                // appended to it.
                if (isRefresh) {
                    adapter.clear();
                }
                adapter.addAll(data);
                // Load-more stays off until at least one full page is held; with 12 rows the
                // footer never triggers.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    // A page shorter than 20 is taken as the last one, so the footer switches to
                    // its no-more-data state instead of allowing another load.
                    if (data.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showToast(msg);
                if (isRefresh) {
                    // Passing false ends the refresh or load-more animation as a failure, so the
                    // user can pull again.
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
        request.execute(isShowDialog);
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadArticles(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadArticles(true, false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's ArticleItem comes straight from the adapter through
                // getItemAtPosition.
                ArticleItem item = (ArticleItem) parent.getItemAtPosition(position);
                adapter.markRead(item.getArticleId());
                Intent intent = new Intent();
                intent.putExtra("articleId", item.getArticleId());
                int type = item.getType();
                // Type 0 opens the text article screen and type 1 the video screen; both receive
                // the same "articleId" extra.
                if (type == 0) {
                    intent.setClass(view.getContext(), ArticleTextActivity.class);
                } else if (type == 1) {
                    intent.setClass(view.getContext(), ArticleVideoActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.listView);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.label_article_empty);
        listView.setEmptyView(emptyLayout);
    }
}
