/*
 * Supplies the pages of a pager showing customer testimonials. Each page shows an author, a title
 * and a subtitle from string-array resources, plus an avatar drawn as a circular thumbnail. The
 * constructor loads all text and image ids once. instantiateItem builds and attaches one page per
 * position, and destroyItem detaches it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public final class TestimonialAdapter extends PagerAdapter {
  private static final MuEnvironment services = MuEnvironment.get("TestimonialPagerAdapter");

  Context context;
  List titles, subtitles, authors;
  LayoutInflater inflater;
  int[] imageResIds;

  public TestimonialAdapter(Context context) {
    this.context = context;

    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    titles = Arrays.asList(context.getResources().getStringArray(R.array.aboutus_customers_titles));
    subtitles = Arrays.asList(context.getResources().getStringArray(R.array.aboutus_customers_subtitles));
    authors = Arrays.asList(context.getResources().getStringArray(R.array.aboutus_customers_authors));

    // Indexed by page position, so entry i is the avatar shown beside the i-th title, subtitle and
    // author.
    imageResIds = new int[] {
        R.drawable.avtar_app_user_17,
        R.drawable.avtar_app_user_08,
        R.drawable.avtar_app_user_06,
        R.drawable.avtar_app_user_18,
        R.drawable.avtar_app_user_13,
        R.drawable.avtar_app_user_01
    };
  }

  @Override
  public int getCount() {
    // The page count comes from titles alone, and authors and subtitles are read at the same
    // positions.
    return titles.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page view itself as its key, so an identity check is enough
    // here.
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // attachToRoot is false because the view is added to the container explicitly below.
    View itemView = inflater.inflate(R.layout.layout_testimonial, container, false);

    TextView authorTextView= (TextView) itemView.findViewById(R.id.txtAuthor);
    TextView titleTextView = (TextView) itemView.findViewById(R.id.txtTitle);
    TextView subtitleTextView = (TextView) itemView.findViewById(R.id.txtSubtitle);
    ImageView imageView = (ImageView) itemView.findViewById(R.id.image);

    authorTextView.setText((String)authors.get(position));
    titleTextView.setText((String)titles.get(position));
    subtitleTextView.setText((String)subtitles.get(position));

    // The resource is turned into a drawable, then a bitmap, then cropped into a circular
    // thumbnail before display.
    Drawable drawable = services.screen.getDrawable(imageResIds[position]);
    Bitmap bitmap = services.screen.drawableToBitmap(drawable);
    bitmap = services.screen.getCircularThumbnail(bitmap);

    imageView.setImageBitmap(bitmap);

    container.addView(itemView);

    return itemView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // The object is the view returned by instantiateItem, and the cast requires the layout's root
    // to be a RelativeLayout.
    container.removeView((RelativeLayout) object);
  }
}
