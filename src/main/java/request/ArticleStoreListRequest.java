/*
 * Reuses the article list's paging parameters and parsing for the patient's stored articles and
 * changes only the path.
 */
package request;

import android.content.Context;

/** 我的收藏: the articles the patient has stored, newest first, a page at a time. */
public class ArticleStoreListRequest extends ArticleListRequest {

    public ArticleStoreListRequest(Context context) {
        super(context, "v34/patient/article/storeList");
    }
}
