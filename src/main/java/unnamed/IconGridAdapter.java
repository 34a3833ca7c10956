package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid of icons: each cell is an inflated layoutRes whose ImageView shows icon i, so grid
 * position i is list entry i.
 */
public final class IconGridAdapter extends ArrayAdapter<Drawable> {

    private final int layoutRes;

    public IconGridAdapter(Context context, int layoutRes, List<Drawable> icons) {
        super(context, layoutRes, icons);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null)
            cell = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);

        ImageView icon = findImageView(cell);
        if (icon != null)
            icon.setImageDrawable(getItem(position));
        return cell;
    }

    /**
     * The cell itself when it is an ImageView, else the first ImageView inside it.
     */
    private static ImageView findImageView(View view) {
        if (view instanceof ImageView)
            return (ImageView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImageView(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
