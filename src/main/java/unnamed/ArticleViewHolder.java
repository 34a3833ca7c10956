/*
 * Row holder for one article. The constructor looks up the row's views once and wires the read
 * button to OpenArticleClick. bind refills those views from an article's JSON each time the row is
 * reused. The bound article is kept in a field, so the click handler reads whichever article the
 * row shows at click time.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class ArticleViewHolder extends RecyclerView.ViewHolder {

    final InboxListAdapter adapter;

    private final ImageView image;
    private final TextView title;

    /**
     * Exposed so the adapter can start and clear the entry animation on it.
     */
    final View container;

    /**
     * Replaced on every bind; OpenArticleClick reads it when the read button is tapped.
     */
    Json article;
    private final View openButton;
    private final TextView tagText;
    private final View divider, videoBadge;

    ArticleViewHolder(InboxListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        this.image = (ImageView) view.findViewById(R.id.news_image_article_theme);
        this.title = (TextView) view.findViewById(R.id.news_title_article_theme);
        this.openButton = view.findViewById(R.id.layout_read_container_article_theme);
        this.container = view.findViewById(R.id.layout_news_container_article_theme);

        this.tagText = (TextView) view.findViewById(R.id.news_tags_article_theme);
        this.divider = view.findViewById(R.id.news_divider_article_theme);
        this.videoBadge = view.findViewById(R.id.news_video_badge_article_theme);

        this.openButton.setOnClickListener(new OpenArticleClick(this, adapter));
    }

    void bind(Json article, boolean pinned) {
        this.article = article;

        // headline, and imageUrl when it is needed, are read with getString, unlike the optional
        // fields read with defaults below.
        final String headline = article.getString("headline");

        String imageUrl = article.optString("bigImageUrl", null);
        JsonArray tags = article.optJsonArray("tags", null);

        boolean hasVideo = article.optBoolean("hasVideo", false);

        // Falls back to imageUrl when bigImageUrl is missing or blank.
        if (InboxListAdapter.mu.string.isBlank(imageUrl)) imageUrl = article.getString("imageUrl");

        String tagData = "";

        if (tags != null && !tags.isEmpty()) {
            //First tag only shown
            String tag = (String) tags.get(0);
            // A first tag of 25 characters or more is dropped, so the tag text stays hidden even
            // though tags exist.
            if (tag.length() < 25) tagData = tagData + tag;
        }

        if (tagData.length() != 0) {
            tagText.setVisibility(View.VISIBLE);
            tagText.setText(tagData);
        } else tagText.setVisibility(View.GONE);


        // The video badge appears only when hasVideo is true; a missing flag counts as false.
        videoBadge.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        // Pinned rows, which are breaking news, show the divider.
        divider.setVisibility(pinned ? View.VISIBLE : View.GONE);

        title.setText(headline);
        ImageLoader.with(InboxListAdapter.mu.app.getContext())
                   .load(imageUrl)
                   .placeholder(R.drawable.default_news_image_theme)
                   .into(image);
    }
}
