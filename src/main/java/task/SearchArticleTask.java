/*
 * Searches articles through ArticleListRequest, passing it the article-search path; the parsing of
 * the result is left to that base class.
 */
package task;

import android.content.Context;

import request.ArticleListRequest;

/** One page (20 articles) of the articles whose title or summary holds the keyword. */
public class SearchArticleTask extends ArticleListRequest {

    public SearchArticleTask(Context context) {
        super(context, "v34/patient/article/search");
    }

    /** orgId empty or "0" searches the articles of all organisations. */
    public void setParams(int pageNo, String keyword, String orgId) {
        putParam("orgId", orgId);
        putParam("keyword", keyword);
        putIntParam("pageNo", pageNo);
        // The page size is always 20, so callers control only pageNo.
        putIntParam("pageSize", 20);
    }
}
