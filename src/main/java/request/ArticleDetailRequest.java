/*
 * Loads one article by the id given to setArticleId and builds it with
 * ArticleListRequest.parseArticle, so a detail and a list row are filled by the same field
 * mapping.
 */
package request;

import android.content.Context;

import bean.ArticleItem;
import http.HttpTask;
import json.JsonException;
import json.JsonObject;

/** Opens an article: the server marks it read by the patient and returns it whole. */
public class ArticleDetailRequest extends HttpTask<ArticleItem> {

    public ArticleDetailRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/article/detail");
    }

    public void setArticleId(String articleId) {
        putParam("articleId", articleId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            // If the data string is not a JSON object, sendDataError is called instead.
            sendSuccess(sysTime, msg, ArticleListRequest.parseArticle(new JsonObject(data)));
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
