/*
 * A serializable bean for one article. List rows read the title, summary, picture, date and read
 * flag, and content or videoUrl is used depending on type. In the shown code, the read flag is the
 * only field changed after loading, by ArticleListAdapter.markRead.
 */
package bean;

import java.io.Serializable;

/**
 * An article of an organisation, as listed and as opened.
 */
public class ArticleItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String articleId;
    // 0 = text, 1 = video
    private int type;
    private String title;
    private String summary;
    /**
     * Loaded into the row's picture; the adapter falls back to a placeholder drawable.
     */
    private String imgUrl;
    // text of a text article (detail only)
    private String content;
    // video of a video article (detail only)
    private String videoUrl;
    // yyyyMMddHHmmssSSS
    private String createTime;
    // read by the patient
    private boolean read;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Keeps the raw server text; formatting for display happens in the list adapter through
     * DateUtils.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Starts false because the field has no initialiser, so every article shows as unread until
     * setRead(true) is called.
     */
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
