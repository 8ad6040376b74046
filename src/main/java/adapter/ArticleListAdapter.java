/*
 * Fills a list of article rows from ArticleItem beans, reusing recycled row views and loading each
 * picture with a placeholder. markRead changes the read flag of matching items in place and
 * refreshes the list, so a title's colour changes without reloading any data.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.patient.R;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.ImageLoader;

import bean.ArticleItem;

/** Article rows: picture, title (grey once read), summary and date. */
public class ArticleListAdapter extends ArrayAdapter<ArticleItem> {
    /**
     * Created once from the adapter's context, so each getView call can inflate a row without
     * looking up the inflater again.
     */
    private final LayoutInflater inflater;

    public ArticleListAdapter(Context context) {
        super(context, R.layout.listitem_article);
        inflater = LayoutInflater.from(context);
    }

    /** Shows the article's row as read. */
    public void markRead(String articleId) {
        // Walks every item instead of stopping at the first match, so duplicate entries with the
        // same id all turn read.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getArticleId().equals(articleId)) {
                getItem(i).setRead(true);
            }
        }
        // Needed because only the bean changed; without it, visible rows keep their old title
        // colour until they are rebound.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row already has the layout and only needs its fields rebound; every field is
        // set below, so nothing from the row's previous item survives.
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_article, parent, false);
        }
        ArticleItem item = getItem(position);
        ImageLoader.load(view.findViewById(R.id.row_article_image), item.getImgUrl(), R.drawable.ic_row_pic);
        TextView title = view.findViewById(R.id.row_article_title);
        title.setText(item.getTitle());
        title.setTextColor(getContext().getColor(item.isRead() ? R.color.base_text_secondary : R.color.base_text_primary));
        ((TextView) view.findViewById(R.id.row_article_summary)).setText(item.getSummary());
        ((TextView) view.findViewById(R.id.row_article_time)).setText(DateUtils.formatDate(item.getCreateTime()));
        return view;
    }
}
