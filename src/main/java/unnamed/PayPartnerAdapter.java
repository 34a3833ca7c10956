package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.zalridor.mu.ds.Json;

import java.util.List;

/**
 * Grid adapter that draws one payment-app tile per partner Json, using its display name and a
 * Base64 logo. Each tile is tagged with its display name, and the fragment later uses that tag to
 * find and deselect the tile. When a tile's name equals the preferred tag, the adapter also writes
 * that partner into the fragment's selection fields and enables the pay button. A stored
 * preference therefore acts as a default selection before any tap.
 */
final class PayPartnerAdapter extends ArrayAdapter {

    final RechargePayOptionsFragment fragment;

    private List partners;
    /**
     * This is the display name saved from an earlier payment on this page. When it is blank, no
     * tile is preselected.
     */
    private String prefTag;

    PayPartnerAdapter(RechargePayOptionsFragment fragment, Context context, List partners, String prefTag) {
        super(context, R.layout.layout_recharge_pay_app, partners);
        this.fragment = fragment;
        this.partners = partners;
        this.prefTag = prefTag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile is reused when the grid supplies one. Every field and the background
        // color are set again below, so highlight state left over from another position is
        // overwritten.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext())
                                        .inflate(R.layout.layout_recharge_pay_app, parent, false);

        // Each entry must be a non-null Json carrying displayName and imgSource, because
        // setPayAppView reads both with getString.
        Json payApp = (Json) partners.get(position);
        setPayAppView(convertView, payApp, prefTag);
        return convertView;
    }

    private void setPayAppView(View view, Json payApp, String prefTag) {
        String appName = payApp.getString("displayName");
        String payAppImg = payApp.getString("imgSource");
        RechargePayOptionsFragment.logger.log.info("setPayAppView for appName: {}", appName);

        // imgSource holds the logo as Base64 text; it is decoded to bytes and then to a Bitmap.
        byte[] decodedimg = Base64.decode(payAppImg, Base64.DEFAULT);
        Bitmap payAppImgbitmap = BitmapFactory.decodeByteArray(decodedimg, 0, decodedimg.length);
        ImageView payAppImage = (ImageView) view.findViewById(R.id.pay_app_logo);
        payAppImage.setImageBitmap(payAppImgbitmap);
        ((TextView) view.findViewById(R.id.pay_app_name)).setText(appName);
        // The display-name tag is what PartnerItemClickListener logs and what onPartnerSelected
        // passes to findViewWithTag when it deselects a tile.
        view.setTag(appName);

        // Set default selected item if its set in preferences.
        if (RechargePayOptionsFragment.logger.string.isNotBlank(prefTag) && appName.equals(prefTag)) {
            RechargePayOptionsFragment.logger.log.info("prefPayAppTag: {}", prefTag);

            // This runs every time the preferred tile is bound, not only the first time. The
            // fragment's selection is therefore reset to this partner whenever the tile is
            // redrawn.
            fragment.selectedPartner = payApp;
            fragment.selectedAppTag = appName;

            view.setBackgroundColor(RechargePayOptionsFragment.logger.screen.getColor(R.color.colorAccent));

            // This reads the fragment's rootView, which must already be inflated. showPartners,
            // which installs this adapter, also reads rootView.
            Button payButton = (Button) fragment.rootView.findViewById(R.id.pay_button);
            payButton.setEnabled(true);

            // change the color when enabled.
            Drawable buttonDrawable = payButton.getBackground();
            buttonDrawable.setColorFilter(RechargePayOptionsFragment.logger.screen.getColor(R.color.colorAccentDark), PorterDuff.Mode.MULTIPLY);

        } else {
            view.setBackgroundColor(RechargePayOptionsFragment.logger.screen.getColor(R.color.colorSecondaryAccent));
        }
    }
}
