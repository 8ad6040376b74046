/*
 * Loads one page of articles and turns each JSON element into an ArticleItem with parseArticle,
 * which ArticleDetailRequest also uses. The protected constructor lets a subclass reuse the same
 * parameters and parsing against another path.
 */
package request;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import bean.ArticleItem;
import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/** One page of an organisation's articles of one type (0 text, 1 video), newest first. */
public class ArticleListRequest extends HttpTask<List<ArticleItem>> {

    public ArticleListRequest(Context context) {
        this(context, "v34/patient/article/list");
    }

    /**
     * Subclasses pass only the path; the host key and the prefix stay fixed.
     */
    protected ArticleListRequest(Context context, String path) {
        super(context, "ip_port", "api-web/", path);
    }

    /**
     * pageIndex is sent under the key "pageNo" and the article type under "type".
     */
    public void addParams(String orgId, int articleType, int pageIndex, int pageSize) {
        putParam("orgId", orgId);
        putIntParam("type", articleType);
        putIntParam("pageNo", pageIndex);
        putIntParam("pageSize", pageSize);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // A JsonException anywhere in the loop drops the whole page: sendSuccess is skipped and
        // sendDataError reports the error.
        try {
            JsonArray array = new JsonArray(data);
            List<ArticleItem> articles = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                articles.add(parseArticle(JsonUtils.getJsonObjectAt(array, i)));
            }
            sendSuccess(sysTime, msg, articles);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }

    static ArticleItem parseArticle(JsonObject item) {
        ArticleItem article = new ArticleItem();
        article.setArticleId(JsonUtils.getString(item, "articleId"));
        article.setType(JsonUtils.getInt(item, "type"));
        article.setTitle(JsonUtils.getString(item, "title"));
        article.setSummary(JsonUtils.getString(item, "summary"));
        article.setImgUrl(JsonUtils.getString(item, "imgUrl"));
        article.setContent(JsonUtils.getString(item, "content"));
        article.setVideoUrl(JsonUtils.getString(item, "videoUrl"));
        article.setCreateTime(JsonUtils.getString(item, "createTime"));
        // "read" defaults to false when the field is absent, so an article without it shows as
        // unread.
        article.setRead(item.optBoolean("read", false));
        return article;
    }
}
