/*
 * Bundles Android UI helpers behind one lazily created instance: pixel and dp conversion, resource
 * lookups that branch on SDK level, text styling, bitmap drawing, card and expandable-card
 * assembly, SIM labels, expand, collapse and slide animations, and text sharing. Most methods read
 * the application Context through `__.app` rather than a passed-in one, so they act on whatever
 * environment `__` exposes. The only instance field declared here is the cached typeface, filled
 * on first use by getTypeface and reused by setItalic. The card helpers look up fixed child ids,
 * so they expect views inflated from card_common_layout or card_expandable_common_layout.
 * shareNayaMessage uses buildShareTargets, createShareIntent and toIconDrawables to fill a grid
 * dialog when its preferred package is not installed.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.bi.ui.reusable.customview.MuCircleView;
import in.zalridor.bi.ui.reusable.customview.MuRectangularView;
import in.zalridor.bi.ui.reusable.customview.MuTextView;
import in.zalridor.mu.ds.Json;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class UiUtils extends HelperBase {

    /**
     * Created once by getDefault; later calls return this same instance whatever environment they
     * pass.
     */
    private static UiUtils defaultInstance;
    /**
     * Null until getTypeface first loads the RL font; after that the same object is reused.
     */
    private Typeface cachedTypeface;

    public static UiUtils getDefault(final MuEnvironment environment) {
        if (UiUtils.defaultInstance == null)
            UiUtils.defaultInstance = new UiUtils(environment);

        return UiUtils.defaultInstance;
    }

    private UiUtils(final MuEnvironment environment) {
        super(environment);
    }

    /**
     * Loads the font from the application Context on the first call and returns the cached object
     * on every later call.
     */
    private Typeface getTypeface() {
        if (this.cachedTypeface != null)
            return this.cachedTypeface;

        this.cachedTypeface = FontType.RL.getTypeface(__.app.getContext());
        return this.cachedTypeface;
    }

    public void logUiException(final Exception exception, final String message) {
        __.codeBug(exception, message);
    }

    /**
     * Negative input rounds toward zero instead: -20 at density 2.0 gives -10 + 0.5 = -9.5, which
     * truncates to -9.
     */
    public int pxToDp(final int px) {
        final Resources resources = __.app.getContext().getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // Divides by density and adds 0.5 before truncating, so positive results round to
        // nearest: 20 at density 2.0 gives 10.
        return (int) ((px) / metrics.density + 0.5f);
    }

    /**
     * Math.round rounds half up: 3 dp at density 1.5 gives 4.5, which becomes 5, and 10 dp at
     * density 2.625 gives 26.25, which becomes 26.
     */
    public int dpToPx(final int dp) {
        final Resources resources = __.app.getContext().getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }

    public String getString(final int id) {
        return __.app.getContext().getResources().getString(id);
    }

    // The locale is currently not used
    public String getString(final int id, final AppLocale appLocale) {
        return __.app.getContext().getResources().getString(id);
    }

    /**
     * The params fill the format specifiers in the string resource. A call with only an id
     * resolves to the single-argument overload, not to this one.
     */
    public String getString(final int id, final Object... params) {
        return __.app.getContext().getResources().getString(id, params);
    }

    @SuppressWarnings("deprecation")
    public int getColor(final int id) {
        // API 23 and later use the theme-aware Context method; older versions fall back to the
        // deprecated Resources call. getColorStateList and getDrawable below branch the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return __.app.getContext().getColor(id);
        } else {
            return __.app.getContext().getResources().getColor(id);
        }
    }

    @SuppressWarnings("deprecation")
    public ColorStateList getColorStateList(final int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return __.app.getContext().getColorStateList(id);
        } else {
            return __.app.getContext().getResources().getColorStateList(id);
        }
    }

    @SuppressWarnings("deprecation")
    public Drawable getDrawable(final int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return __.app.getContext().getDrawable(id);
        } else {
            return __.app.getContext().getResources().getDrawable(id);
        }
    }

    /**
     * The single-argument setTextAppearance exists only from API 23; older devices need the
     * variant that also takes a Context.
     */
    public void setTextAppearance(final TextView textView, final int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(id);
        } else {
            textView.setTextAppearance(__.app.getContext(), id);
        }
    }

    public void setTextAppearance(final View view, final int layoutId, final int styleId) {
        // The id must name a MuTextView inside view, otherwise the lookup fails with a
        // ClassCastException or a null.
        final MuTextView muTextView = view.findViewById(layoutId);
        setTextAppearance(muTextView, styleId);
    }

    public void showToast(final int id) {
        try {
            // Any exception thrown while creating or showing the toast is logged and swallowed, so
            // callers never see it.
            Toast.makeText(__.app.getContext(), id, Toast.LENGTH_SHORT).show();
        } catch (final Exception exception) {
            __.log.error("{}", exception);
        }
    }

    public void showToast(final String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * duration is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public void showToast(final CharSequence message, final int duration) {
        try {
            Toast.makeText(__.app.getContext(), message, duration).show();
        } catch (final Exception exception) {
            __.log.error("{}", exception);
        }
    }

    public void showToastIfDebug(final String message) {
        __.log.error(message);
    }

    @SuppressWarnings("static-method")
    public void setItalic(final TextView textView, final boolean isItalic) {

        // The tag remembers the italic state, since the typeface does not
        // always report it, and avoids applying the change twice
        final Boolean tagIsItalic = (Boolean) textView.getTag(R.id.ITALIC_KEY);

        final Typeface old = textView.getTypeface();
        // Italic counts as already applied if either the typeface reports it or the tag recorded
        // it on an earlier call.
        final boolean wasItalic = old != null && old.isItalic() || tagIsItalic != null && tagIsItalic;
        final boolean wasBold = old != null && old.isBold();
        final int paddingDp = 5;
        final int extraSpace = dpToPx(paddingDp);
        // The tag is stored before the early return, so it always holds the last requested state,
        // including on no-op calls.
        textView.setTag(R.id.ITALIC_KEY, isItalic);

        // Leaving when nothing changes keeps the padding balanced: each 5 dp added on entering
        // italic is removed exactly once on leaving it.
        if (isItalic && wasItalic || !isItalic && !wasItalic)
            return; // No-op

        if (isItalic) {
            // The cached RL typeface replaces the view's old family, and bold is kept through
            // BOLD_ITALIC. The extra right padding is 5 dp, which is 10 px at density 2.0.
            textView.setTypeface(getTypeface(), wasBold ? Typeface.BOLD_ITALIC : Typeface.ITALIC);
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight() + extraSpace, textView
                    .getPaddingBottom());
            textView.setShadowLayer(2f, 2f, 0f, Color.TRANSPARENT);
        } else {
            // Style 0 is Typeface.NORMAL, so only bold carries over when italic is removed.
            textView.setTypeface(getTypeface(), wasBold ? Typeface.BOLD : 0);
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight() - extraSpace, textView
                    .getPaddingBottom());
            textView.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
        }
    }

    /**
     *
     * @param activity
     * @return : Width of device screen in pixels
     */
    public int getScreenWidth(final Activity activity) {
        // Fills a fresh DisplayMetrics from the activity's default display, so the result is in
        // raw pixels.
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     *
     * @param activity
     * @return : 90% of height of device screen in pixels
     */
    public int getScreenHeight(final Activity activity) {
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The product is truncated, so a height of 1281 px gives 1152.9, which becomes 1152.
        return (int) (displaymetrics.heightPixels * 0.9);
    }

    /**
     * Integer math multiplies before it divides: 90 percent of 1080 is 97200 / 100 = 972. The
     * product value * percentage must fit in an int.
     */
    public int calculate(final int percentage, final int value) {
        /**
         * Negative percentage indicates negative number to multiply.
         *
         */
        if (percentage < 0) {
            int multiplier = percentage;
            multiplier = multiplier * -1;
            // The negative case works on the magnitude and then flips the sign, so -50 of 7 gives
            // 350 / 100 = 3 and then -3. Results truncate toward zero on both sides.
            return value * multiplier / 100 * -1;
        } else {
            return value * percentage / 100;
        }
    }

    /**
     * color is a color resource id and goes through getColor. The text must be non-empty, because
     * a zero measured width makes Bitmap.createBitmap throw.
     */
    public Bitmap textToBitmap(final String text, final int textSizeInDp, final int color, final FontType typeface) {
        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(dpToPx(textSizeInDp));
        textPaint.setColor(getColor(color));
        textPaint.setTypeface(typeface.getTypeface(__.app.getContext()));
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Drawing at a baseline of -ascent puts the top of the tallest glyphs at y = 0. The height
        // then adds descent so that letters such as g and y fit below the baseline.
        final float baseline = -textPaint.ascent(); // ascent() is negative
        final float width = textPaint.measureText(text) + 0;
        final float height = baseline + textPaint.descent() + 0;
        final Bitmap image = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, textPaint);
        return image;
    }

    public Bitmap drawableToBitmap(final int drawableId) {
        return drawableToBitmap(getDrawable(drawableId));
    }

    public Bitmap drawableToBitmap(final Drawable drawable) {

        // A BitmapDrawable returns its own backing bitmap, not a copy, so changes to the result
        // show in the drawable as well.
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();

        // Drawables with no intrinsic size report -1, for example plain color drawables. Those
        // sides fall back to 1 px so that createBitmap gets a valid size.
        int width = drawable.getIntrinsicWidth();
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.setFilterBitmap(true);

        // The drawable is drawn over the full bitmap, so its content scales to width by height.
        drawable.setBounds(new Rect(0, 0, width, height));
        drawable.draw(canvas);
        return bitmap;
    }

    public View getCardLayout(final Context context, final int layoutId, final int stringId) {
        return getCardLayout(context, layoutId, getString(stringId));
    }

    public View getCardLayout(final Context context, final int layoutId, final String message) {
        // The card frame is inflated without a parent; the caller attaches the returned view
        // wherever it is needed.
        final View cardView = View.inflate(context, R.layout.card_common_layout, null);
        // The title view is made visible and styled only when message is non-blank; otherwise it
        // keeps the visibility from the layout file.
        if (__.string.isNotBlank(message)) {
            final TextView textView = cardView.findViewById(R.id.card_view_title);
            textView.setVisibility(View.VISIBLE);
            final Typeface face = Typeface.defaultFromStyle(Typeface.BOLD);
            textView.setTypeface(face);
            textView.setText(message);
        }

        // -1 means a card with no body, holding only the title.
        if (layoutId == -1)
            return cardView;

        final ViewGroup viewGroup = cardView.findViewById(R.id.card_frame_layout);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against the frame without attaching gives the child layout params from that
        // parent. Any existing children are then cleared so the card holds exactly one body view.
        final View childview = inflater.inflate(layoutId, viewGroup, false);
        viewGroup.removeAllViews();
        viewGroup.addView(childview);
        return cardView;
    }

    /**
     * Applies the same bold default typeface as getCardLayout, so titles set later look like
     * titles set at creation.
     */
    public void setCardLayoutTitle(final View cardView, final String title) {
        final TextView textView = cardView.findViewById(R.id.card_view_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(title);
        final Typeface face = Typeface.defaultFromStyle(Typeface.BOLD);
        textView.setTypeface(face);
    }

    /**
     * Replaces the body of a card made by getCardLayout. The old content is removed before the new
     * layout is added.
     */
    public void setCardLayoutContent(final Context context, final View cardView, final int layoutId) {
        final ViewGroup viewGroup = cardView.findViewById(R.id.card_frame_layout);
        viewGroup.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View childview = inflater.inflate(layoutId, viewGroup, false);
        viewGroup.addView(childview);

    }

    /**
     * Replaces everything in button_layout and returns the new child so the caller can find and
     * wire its views.
     */
    public View setCardLayoutFooter(final Context context, final View cardView, final int layoutId) {
        final ViewGroup viewGroup = cardView.findViewById(R.id.button_layout);
        viewGroup.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View childview = inflater.inflate(layoutId, viewGroup, false);
        viewGroup.addView(childview);
        return childview;
    }

    /**
     * Each button is shown and labelled only when its text is non-blank; a blank label leaves that
     * button as the layout file defines it.
     */
    public View setCardLayoutButtons(final Context context, final View cardView, final String positiveMessage, final String negativeMessage) {
        final ViewGroup viewGroup = cardView.findViewById(R.id.button_layout);
        viewGroup.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View childview = inflater.inflate(R.layout.card_common_button_layout, viewGroup, false);
        viewGroup.addView(childview);
        if (__.string.isNotBlank(positiveMessage)) {
            final Button primaryButton = childview.findViewById(R.id.primary_button);
            primaryButton.setVisibility(View.VISIBLE);
            primaryButton.setText(positiveMessage);
        }
        if (__.string.isNotBlank(negativeMessage)) {
            final Button secondaryButton = childview.findViewById(R.id.secondary_button);
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(negativeMessage);
        }
        return childview;
    }

    public View setCardLayoutHeaderAction(final View cardView, final String message) {
        final ViewGroup headerFrameLayout = cardView.findViewById(R.id.card_view_header);
        headerFrameLayout.setVisibility(View.VISIBLE);
        // A ViewStub removes itself when inflated, so this works once per card view. A second call
        // finds no stub and fails.
        final ViewStub stub = headerFrameLayout.findViewById(R.id.view_stub);
        stub.setLayoutResource(R.layout.card_header_action_button_layout);
        final View inflated = stub.inflate();
        // The root of card_header_action_button_layout must be a Button for this cast. The method
        // returns the header container, not the button.
        final Button button = (Button) inflated;
        button.setText(message);
        return headerFrameLayout;

    }

    public View getExpandableCardLayout(final Context context, final int layoutId, final int titleColorId) {
        final View expandableCardView = View.inflate(context, R.layout.card_expandable_common_layout, null);
        final ViewStub inflateChildViewStub = expandableCardView.findViewById(R.id.inflate_child_view_stub);
        // The caller's layout takes the stub's place inside the expandable card. The toggle
        // button's text then gets the color resource titleColorId.
        inflateChildViewStub.setLayoutResource(layoutId);
        inflateChildViewStub.inflate();
        __.screen.setTextColor(expandableCardView, R.id.expand_toggle_button, titleColorId);
        return expandableCardView;
    }

    @SuppressWarnings("static-method")
    public void collapseExpandableCardLayout(final View expandableCardView) {
        // Collapsing hides the child container, turns the toggle arrow to 90 degrees and empties
        // content_container, so anything added there is dropped.
        final View childContainerView = expandableCardView.findViewById(R.id.expand_child_card_View1);
        childContainerView.setVisibility(View.GONE);
        final View expandToggleButton = expandableCardView.findViewById(R.id.expand_toggle_button);
        expandToggleButton.setRotation(90);

        final ViewGroup viewGroup = expandableCardView.findViewById(R.id.content_container);
        viewGroup.removeAllViews();
    }

    public void addLinearContent(final Context context, final View parentLegacyCardView, final View childContent) {
        final ViewGroup linearLayout = parentLegacyCardView.findViewById(R.id.card_expand_layout);
        // A separator goes in before every child except the first, so n children end up with n - 1
        // separators between them.
        if (linearLayout.getChildCount() > 0)
            linearLayout.addView(getHorizontalListSeparator(context));
        linearLayout.addView(childContent);
    }

    public String getSimIconForSerial(final String simSerial) {

        __.asserT(__.string.isNotBlank(simSerial), "Invalid SimSerial: {}", simSerial);
        // Exactly two active Vaaduka SIMs counts as multi-SIM. Any other count, including zero,
        // takes the single-SIM icon.
        final boolean isMultiSim = __.ui.uiState.getActiveVaadukaSims().size() == 2;

        if (!isMultiSim)
            return getString(R.string.svg_sim);

        final Json vaadukaSim = __.ui.uiState.findVaadukaSimBySerial(simSerial);
        __.asserT(vaadukaSim != null, "Sim is null {}", simSerial);
        final int slot = vaadukaSim.optInt("slot", -1);
        // Slot 0 gets the first icon. Any other slot, including -1 when the slot key is missing,
        // gets the second.
        return slot == 0 ? getString(R.string.svg_sim) : getString(R.string.svg_sim2);
    }

    public String getSimTitleForSerial(final String simSerial) {
        __.asserT(__.string.isNotBlank(simSerial), "Invalid SimSerial: {}", simSerial);
        final Json vaadukaSim = __.ui.uiState.findVaadukaSimBySerial(simSerial);
        __.asserT(vaadukaSim != null, "Sim is null {}", simSerial);
        // The operator code comes from the "op" key of the matching SIM entry and is mapped to its
        // display name.
        final String simOperator = vaadukaSim.getString("op");
        final String uiOperatorName = Operator.getUiOperatorName(simOperator);
        final List<Json> vaadukaSims = __.ui.uiState.getActiveVaadukaSims();
        final boolean isMultiSim = vaadukaSims.size() == 2;
        if (!isMultiSim)
            return uiOperatorName;

        final String simOperator1 = vaadukaSims.get(0).getString("op");
        final String simOperator2 = vaadukaSims.get(1).getString("op");

        // A slot suffix is needed only to tell apart two SIMs of the same operator. Different
        // operators already have distinct names.
        if (!__.string.equals(simOperator1, simOperator2))
            return uiOperatorName;

        final int slotId = vaadukaSim.optInt("slot", -1);
        // The suffix is slot + 1, so slot 0 gives "-1" and slot 1 gives "-2". A missing slot gives
        // "-0".
        final String simTitle = uiOperatorName + "-" + (slotId + 1);
        return simTitle;
    }

    public Drawable getIconDrawable(final String packageName) {
        // A blank package name and a package that is not installed both fall back to the app's
        // launcher icon, so callers never get an exception from this lookup.
        if (__.string.isBlank(packageName))
            return getDrawable(R.drawable.ic_launcher);

        try {
            final PackageManager packageManager = __.app.getContext().getPackageManager();
            return packageManager.getApplicationIcon(packageName);
        } catch (final PackageManager.NameNotFoundException nfException) {
            __.log.trace("Didn't find icon for package: {}", packageName);
            return getDrawable(R.drawable.ic_launcher);
        }
    }

    public View getHorizontalListSeparator(final Context context) {
        final View view = new View(context);

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The fixed 1 px height overrides WRAP_CONTENT, so the separator is a one-pixel line with
        // 10 dp margins on each side.
        layoutParams.height = 1;
        layoutParams.setMargins(dpToPx(10), 0, dpToPx(10), 0);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(__.screen.getColor(R.color.fillet_background_separator));
        return view;
    }

    public void expand(final View view) {
        // Measuring at the parent's exact width with unbounded height gives the view's natural
        // height. The view needs a parent that is already laid out, or the width is 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // The view starts at 1 px tall and visible, and ExpandAnimation grows it to targetHeight.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        final Animation animation = new ExpandAnimation(this, view, targetHeight);
        // The duration is one millisecond per dp: 300 px at density 2.0 gives 150 ms.
        animation.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    public void collapse(final View view) {
        // Uses the last measured height, so a view that was never measured gets a height of 0 and
        // a 0 ms animation.
        final int targetHeight = view.getMeasuredHeight();

        final Animation animation = new CollapseAnimation(this, view, targetHeight);
        animation.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    public Bitmap getCircularThumbnail(final Bitmap source) {
        if (source == null)
            return null;

        // The output keeps the source's size, so a non-square source gives an ellipse, not a
        // circle.
        final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);
        // SRC_IN keeps source pixels only where the oval was painted. The oval's red color never
        // shows; only its opaque coverage matters.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        return output;
    }

    /**
     * Like the setters below, this looks up id inside parentView. The id must exist there and have
     * the expected view type.
     */
    public void setVisibility(final View parentView, final int id, final int visibility) {
        final View view = parentView.findViewById(id);
        view.setVisibility(visibility);
    }

    public void setTextInCircleView(final View view, final int layoutId, final int stringId) {
        final MuCircleView circleView = view.findViewById(layoutId);
        circleView.setText(getString(stringId));
    }

    public void setTextInCircleView(final View view, final int layoutId, final String str) {
        final MuCircleView circleView = view.findViewById(layoutId);
        circleView.setText(str);
    }

    public void setTextInRectangularView(final View view, final int layoutId, final int stringId) {
        final MuRectangularView rectangularView = view.findViewById(layoutId);
        rectangularView.setText(getString(stringId));
    }

    public void setText(final View view, final int layoutId, final int stringId) {
        setText(view, layoutId, getString(stringId));
    }

    public void setText(final View view, final int layoutId, final String str) {
        final TextView textView = view.findViewById(layoutId);
        textView.setText(str);
    }

    /**
     * Passing a Spanned, for example from fromHtml, keeps its styling spans on the TextView.
     */
    public void setText(final View view, final int layoutId, final Spanned spams) {
        final TextView textView = view.findViewById(layoutId);
        textView.setText(spams);
    }

    public void setCircleText(final View view, final int layoutId, final String str) {
        final MuCircleView circleView = view.findViewById(layoutId);
        circleView.setText(str);
    }

    public void setCircleText(final View view, final int layoutId, final int stringId) {
        final MuCircleView circleView = view.findViewById(layoutId);
        circleView.setText(getString(stringId));
    }

    /**
     * resId is a color resource id, resolved through getColor, not a packed ARGB value.
     */
    public void setTextColor(final View view, final int layoutId, final int resId) {
        final TextView textView = view.findViewById(layoutId);
        textView.setTextColor(getColor(resId));
    }

    public void setClickListener(final View view, final int layoutId, final MuClickListener clickListener) {
        final View targetView = view.findViewById(layoutId);
        targetView.setOnClickListener(clickListener);
    }

    public Spanned fromHtml(final String html) {
        final Spanned result;
        // FROM_HTML_MODE_LEGACY on API 24 and later gives the same parsing as the single-argument
        // call used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    public void animateIncreaseNum(final TextView textView, final float iniValue, final float finalValue, final int speed) {
        // "#.##" shows at most two decimals and no trailing zeros: 12.50 shows as 12.5 and 3.456
        // as 3.46.
        final DecimalFormat decimalFormat = new DecimalFormat("#.##");
        final ValueAnimator animator = ValueAnimator.ofFloat(iniValue, finalValue);
        animator.addUpdateListener(new DecimalUpdateListener(this, textView, decimalFormat));
        // speed is the animation duration in milliseconds, so a larger value runs more slowly.
        animator.setDuration(speed);
        animator.start();
    }

    public LayoutTransition getSlideTransitionRight(final Activity activity) {
        final LayoutTransition transition = new LayoutTransition();
        final int screenWidth = getScreenWidth(activity);
        // The slide distance is 90 percent of the screen width: 972 px on a 1080 px screen.
        final int screenWidth90 = __.screen.calculate(90, screenWidth);
        final ObjectAnimator slideInAnim = new ObjectAnimator();
        slideInAnim.setPropertyName("translationX");
        // Added children come in from the right and removed ones leave to the left. Each move
        // takes 100 ms.
        slideInAnim.setFloatValues(screenWidth90, 0f);
        final ObjectAnimator slideOutAnim = new ObjectAnimator();
        slideOutAnim.setPropertyName("translationX");
        slideOutAnim.setFloatValues(0f, -screenWidth90);
        transition.setAnimator(LayoutTransition.APPEARING, slideInAnim);
        transition.setDuration(LayoutTransition.APPEARING, 100);
        transition.setAnimator(LayoutTransition.DISAPPEARING, slideOutAnim);
        transition.setDuration(LayoutTransition.DISAPPEARING, 100);
        return transition;

    }

    public LayoutTransition getSlideTransitionLeft(final Activity activity) {
        final LayoutTransition transition = new LayoutTransition();
        final int screenWidth = getScreenWidth(activity);
        final int screenWidth90 = __.screen.calculate(90, screenWidth);
        final ObjectAnimator slideInAnim = new ObjectAnimator();
        slideInAnim.setPropertyName("translationX");
        // The mirror of getSlideTransitionRight: added children come in from the left and removed
        // ones leave to the right.
        slideInAnim.setFloatValues(-screenWidth90, 0f);
        final ObjectAnimator slideOutAnim = new ObjectAnimator();
        slideOutAnim.setPropertyName("translationX");
        slideOutAnim.setFloatValues(0f, screenWidth90);
        transition.setAnimator(LayoutTransition.APPEARING, slideInAnim);
        transition.setDuration(LayoutTransition.APPEARING, 100);
        transition.setAnimator(LayoutTransition.DISAPPEARING, slideOutAnim);
        transition.setDuration(LayoutTransition.DISAPPEARING, 100);
        return transition;
    }

    public void shareNayaMessage(final BaseActivity activity, final String message) {
        // A finishing activity can no longer start activities or show dialogs, so the call does
        // nothing.
        if (activity.isFinishing())
            return;

        // whatsapp as default app
        if (__.android.isPackagePresent("com.whatsapp")) {
            // An explicit intent aimed at the preferred package opens that app directly, with no
            // chooser.
            final Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            activity.startActivity(sendIntent);
        } else { // show popup dialog with app chooser option
            final List<Intent> shareIntents = buildShareTargets(message);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            final LayoutInflater layoutInflater = activity.getLayoutInflater();
            // A throwaway FrameLayout lets the root's layout params resolve without attaching the
            // view anywhere.
            final View view = layoutInflater.inflate(R.layout.icon_grid_dialog_box_layout, new FrameLayout(activity), false);
            alertDialogBuilder.setView(view);
            final TextView titleTextView = view.findViewById(R.id.title_text_view);
            final TextView subTitleTextView = view.findViewById(R.id.sub_title_text_view);

            final Typeface boldTypeface = FontType.RL.getTypeface(activity);
            titleTextView.setTypeface(boldTypeface, Typeface.BOLD);
            titleTextView.setText(getString(R.string.svg_share_naya));
            subTitleTextView.setVisibility(View.GONE);
            final GridView gridView = view.findViewById(R.id.icon_grid_search_view);
            final int numColumns = 4;
            gridView.setNumColumns(numColumns);
            // Icons are built from shareIntents in the same order, so a clicked grid position maps
            // back to the matching intent.
            gridView.setAdapter(new IconGridAdapter(activity, R.layout.overview_app_item_layout, toIconDrawables(shareIntents)));

            final AlertDialog alertDialog = alertDialogBuilder.create();
            // Window features must be requested before the dialog builds its content, which
            // happens in show().
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setBackgroundDrawable(null);

            final GridView.OnItemClickListener appChooserClickListener = new ShareItemClickListener(this, alertDialog, shareIntents, activity);
            gridView.setOnItemClickListener(appChooserClickListener);

            // The width is set after show(), once the dialog's window is laid out, so the new
            // attributes apply to the visible window. 95 percent of 1080 px is 1026 px.
            alertDialog.show();

            final int widthPercent = 95;
            final int widthInPx = __.screen.calculate(widthPercent, __.screen.getScreenWidth(activity));


            final WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
            layoutParams.width = widthInPx;
            alertDialog.getWindow().setAttributes(layoutParams);
        }
    }

    public int getScreenWidthInDp() {

        final Resources resources = __.app.getContext().getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // Truncates instead of rounding: 1080 px at density 2.625 gives 411.4, which becomes 411.
        return (int) (metrics.widthPixels / metrics.density);
    }

    private List<Intent> buildShareTargets(final String message) {

        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        final PackageManager pm = __.app.getContext().getPackageManager();
        // Lists every installed activity that accepts plain-text ACTION_SEND. A package appears
        // once for each such activity it has.
        final List<ResolveInfo> activities = pm.queryIntentActivities(sendIntent, 0);

        final List<Intent> intents = new ArrayList<>();

        final List<String> allowedPackageList = new ArrayList<>();
        final List<String> resolveInfoList = new ArrayList<>();

        allowedPackageList.add("com.whatsapp");
        allowedPackageList.add("com.bsb.hike");
        allowedPackageList.add("org.telegram.messenger");
        allowedPackageList.add("com.facebook.katana");
        allowedPackageList.add("com.facebook.lite");
        allowedPackageList.add("com.facebook.orca");
        allowedPackageList.add("com.google.android.gm");

        for (int index = 0; index < activities.size(); index++) {
            final String packageName = activities.get(index).activityInfo.packageName;
            resolveInfoList.add(packageName);
        }


        // Walks the fixed allow list, not the query results, so the output follows the allow
        // list's order. Each package appears at most once, and the list is empty when none of them
        // is installed.
        for (int index = 0; index < allowedPackageList.size(); index++) {
            final String packageName = allowedPackageList.get(index);
            if (resolveInfoList.contains(packageName)) {
                intents.add(createShareIntent(packageName, message));
            }
        }
        return intents;
    }

    private ArrayList<Drawable> toIconDrawables(final List<Intent> data) {
        final ArrayList<Drawable> results = new ArrayList<>();
        // Each intent yields one icon at the same index, falling back to the launcher icon when
        // its package has none.
        for (int index = 0; index < data.size(); index++) {
            final Intent intent = data.get(index);
            final Drawable drawable = __.screen.getIconDrawable(intent.getPackage());
            results.add(drawable);
        }

        return results;
    }

    /**
     * Builds a plain-text send intent pinned to one package, so it skips the system chooser.
     */
    private Intent createShareIntent(final String packageName, final String message) {
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage(packageName);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        return sendIntent;
    }

    public void shareApp(final BaseActivity baseActivity) {
        final ShareUsDialog shareUsDialog = ShareUsDialog.newInstance(baseActivity.getAoiScreenName());
        // The dialog's fragment tag comes from a string resource, so a later lookup must use the
        // same resource.
        shareUsDialog.show(baseActivity.getSupportFragmentManager(), getString(R.string.coach_mark_share_app_rc));
    }
}
