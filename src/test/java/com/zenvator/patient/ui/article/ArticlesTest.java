/*
 * Tests the article screens against the server store. The list test seeds 20 text articles for
 * organisation o1 and opens the list through the health-articles link of the organisation's page,
 * as its web view would. It pages through the result with one load-more, then opens the oldest
 * article, which must be marked read on its row and recorded once on the server. The search test
 * finds one article by key and checks that its type opens the video screen, and that searching
 * under another organisation finds nothing.
 */
package com.zenvator.patient.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.org.OrgSecondWebActivity;
import com.zenvator.patient.ui.search.SearchArticleActivity;
import com.zenvator.ui.article.ArticleTextActivity;
import com.zenvator.ui.article.ArticleVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import bean.ArticleItem;

public class ArticlesTest extends ServerTestCase {

    /**
     * Each added article belongs to o1 with type 0, the type the text list shows, and the store
     * keys it by articleId.
     */
    private void addArticles(int count) {
        for (int i = 0; i < count; i++) {
            JsonObject article = new JsonObject();
            article.addProperty("orgId", "o1");
            article.addProperty("type", 0);
            article.addProperty("title", "Tip " + i);
            article.addProperty("summary", "More sleep");
            server.store().add("articles", "articleId", article);
        }
    }

    /**
     * Waits for an exact row count, so a list still waiting for its second page is not mistaken
     * for complete.
     */
    private static ListView loaded(Activity activity, int listId, int rows) {
        ListView list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** Opens the screen of a link of the organisation's home page, as its web view hands it on. */
    private Intent openLink(String orgId, String linkText) {
        // webUrl points the page at the server's page for this orgId, the same page whose links
        // pageLinks reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrgSecondWebActivity.class)
                .putExtra("orgId", orgId).putExtra("orgName", "Riverside Hospital")
                .putExtra("webUrl", server.baseUrl() + "yibao-h5?orgId=" + orgId);
        OrgSecondWebActivity page = Robolectric.buildActivity(OrgSecondWebActivity.class, intent).setup().get();
        // The link's href is read from the served HTML and tapped, the client must report it
        // handled, and the screen it started is returned.
        assertTrue(tapLink(page.findViewById(R.id.webView), pageLinks("yibao-h5?orgId=" + orgId).get(linkText)));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void articleListPagesByOrgAndTypeAndOpeningOneMarksItRead() {
        addArticles(20);
        Intent intent = openLink("o1", "Health articles");
        assertEquals(ArticleListActivity.class.getName(), intent.getComponent().getClassName());
        ArticleListActivity activity = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        // 21 text articles of o1: a page of 20, then the last one; the video a2 is of another type.
        ListView list = loaded(activity, R.id.listView, 20);
        ((SmartRefreshLayout) activity.findViewById(R.id.refresh_layout)).autoLoadMore();
        // Idling for two seconds of looper time lets the work posted by the load-more run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The second page adds only the one remaining article, bringing the count to 21.
        list = loaded(activity, R.id.listView, 21);
        assertTrue(shownText(activity.getWindow().getDecorView()).contains("Health articles"));

        // Newest first: the seed's a1 is older than the added ones.
        ArticleItem first = (ArticleItem) list.getAdapter().getItem(20);
        assertEquals("a1", first.getArticleId());
        list.performItemClick(list.getAdapter().getView(20, null, list), 20, 20);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleTextActivity.class.getName(), opened.getComponent().getClassName());
        // Opening marks the item read in place, before the article screen has even been built.
        assertTrue(first.isRead());
        ArticleTextActivity text = Robolectric.buildActivity(ArticleTextActivity.class, opened).setup().get();
        waitFor(() -> shownText(text.getWindow().getDecorView()).contains("Measure your blood pressure"));
        // Exactly one read record exists for a1 on the server, so opening the article records the
        // read once.
        assertEquals(1, server.store().list("articleReads", r -> r.get("articleId").getAsString().equals("a1")).size());
    }

    @Test
    public void articleSearchFindsByKeyAndOpensAVideoByItsType() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchArticleActivity.class)
                .putExtra("key", "TEMPERATURE").putExtra("orgId", "");
        SearchArticleActivity activity = Robolectric.buildActivity(SearchArticleActivity.class, intent).setup().get();
        // With the empty orgId the key finds exactly one article.
        ListView list = loaded(activity, R.id.listview, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The article's type, not the screen it was found from, selects the video activity.
        assertEquals(ArticleVideoActivity.class.getName(), opened.getComponent().getClassName());
        ArticleVideoActivity video = Robolectric.buildActivity(ArticleVideoActivity.class, opened).setup().get();
        waitFor(() -> shownText(video.getWindow().getDecorView()).contains("A two-minute video for parents."));

        // Another organisation's articles are not found.
        intent.putExtra("orgId", "o2");
        SearchArticleActivity other = Robolectric.buildActivity(SearchArticleActivity.class, intent).setup().get();
        waitFor(() -> shownText(other.getWindow().getDecorView()).contains(other.getString(R.string.article_null)));
        // The empty-result text is shown while the adapter stays empty.
        assertFalse(((ListView) other.findViewById(R.id.listview)).getAdapter().getCount() > 0);
    }
}
