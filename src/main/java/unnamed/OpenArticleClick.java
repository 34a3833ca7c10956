/*
 * Click handler for an article's read button. It checks connectivity, logs a "news" event with the
 * article id and language code, then opens the article in InboxWebActivity.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.bi.ui.screen.naya.InboxWebActivity;

final class OpenArticleClick extends MuClickListener {

    final ArticleViewHolder holder;
    final InboxListAdapter adapter;

    OpenArticleClick(ArticleViewHolder holder, InboxListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onMuClick(View v) {

        // When offline, only a toast is shown; nothing is logged or opened.
        if (!InboxListAdapter.mu.android.isInternetActive()) {
            InboxListAdapter.mu.screen.showToast(R.string.Internet_Unavailable);
            return;
        }

        Bundle params = new Bundle(2);

        // Fields are read from the article bound to the holder at click time, so the click always
        // matches what the row currently shows.
        params.putInt("naya_msg_id", holder.article.getInt("id"));
        params.putString("app_lng",
                         holder.article.getString("lngCode"));

        // The owner fragment's activity must be a BaseActivity, since it both logs the event and
        // hosts the launch.
        BaseActivity nAdapter = (BaseActivity) holder.adapter.owner.getActivity();
        nAdapter.logAction("news", params);

        int id = holder.article.getInt("id");
        String url = holder.article.getString("contentUrl");
        String shareUrl = holder.article.getString("shareUrl");
        String title = InboxListAdapter.mu.screen.getString(R.string.News_Title);

        Bundle data = new Bundle(4);
        data.putInt("id", id);
        data.putString("url", url);
        data.putString("shareUrl", shareUrl);
        data.putString("title", title);
        // firstReadTS comes from the adapter, so every row passes the same value.
        data.putLong("firstReadTS", holder.adapter.firstReadTs);
        data.putString("Screen.Landing.Inbox.Tag", "Screen.Landing.Inbox.Tag");

        InboxListAdapter.mu.ui.navigator.invokeActivity(nAdapter, InboxWebActivity.class, data);
    }
}
