/*
 * Fills one item_usage_data row for a usage entry, choosing call, SMS or data binding by its
 * service type. Call and SMS rows show a contact photo or placeholder and a name looked up from
 * the number, a scope line and an amount. Data rows show a title and a byte amount. showDuration,
 * fixed at construction, makes MAIN and TT rows show duration instead of money in the amount
 * column and also shapes the call scope line.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.zalridor.bi.ui.reusable.customview.MuCircleView;

public final class UsageEntryViewHolder extends InflatedView {

    private MuCircleView contactCircle, typeCircle;
    private ImageView photoView;
    private TextView nameText, scopeText, amountText, timeText;
    private View divider;

    private boolean showDuration;

    private static final MuEnvironment LOG = MuEnvironment.get("UsageViewHolder");

    public UsageEntryViewHolder(LayoutInflater inflater, boolean showDuration) {
        super(inflater, R.layout.item_usage_data);

        contactCircle = (MuCircleView)inflatedView.findViewById(R.id.icon_text);
        typeCircle = (MuCircleView)inflatedView.findViewById(R.id.type_text);
        photoView = (ImageView)inflatedView.findViewById(R.id.dp_image);
        nameText = (TextView)inflatedView.findViewById(R.id.name_text);
        scopeText = (TextView)inflatedView.findViewById(R.id.scope_text);
        amountText = (TextView)inflatedView.findViewById(R.id.usage_amount_text);
        timeText = (TextView)inflatedView.findViewById(R.id.time_text);
        divider = inflatedView.findViewById(R.id.divider);

        this.showDuration = showDuration;
    }

    public void bindData(UsageEntry usageItem, boolean lastEntry) {

        LOG.log.debug("bindData");

        // Any other subType reaches only the assertion, so this method sets none of the row's text
        // for it.
        if (usageItem.subType == ServiceType.CALL)
            bindCall(usageItem);

        else if (usageItem.subType == ServiceType.SMS)
            bindSms(usageItem);

        else if (usageItem.subType == ServiceType.DATA)
            bindPacket(usageItem);
        else
            LOG.asserT(false, "Invalid usage type " + usageItem.subType);

        if (!lastEntry)
            divider.setVisibility(View.VISIBLE);
    }

    /**
     * With a thumbnail, the placeholder circle is hidden and the photo is shown round; without
     * one, the circle shows the unknown_text label.
     */
    private void bindPhoto(String number) {
        PhoneContact contact = PhoneContact.get(number);
        Bitmap original = contact.getPhotoThumbnail();

        if (original != null) {
            Bitmap circularBitmap = LOG.screen.getCircularThumbnail(original);
            contactCircle.setVisibility(View.GONE);
            photoView.setImageBitmap(circularBitmap);
        } else
            setTitle(R.string.unknown_text);
    }

    private void setTitle(int titleResId) {
        contactCircle.setText(LOG.screen.getString(titleResId));
    }

    /**
     * Shows the second circle with the given service type's icon string.
     */
    private void setSubTypeIcon(ServiceType sType) {
        typeCircle.setVisibility(View.VISIBLE);
        typeCircle.setText(LOG.screen.getString(sType.icon));
    }

    /**
     * The scope starts from the contact type, without roaming. An incoming roaming call replaces
     * it with incoming_roaming. For MAIN or TT accounts, a positive rate is appended; otherwise,
     * when showDuration is off, the duration is appended, since setAmount shows it only when
     * showDuration is on. For example, a MAIN call with rate 0 and showDuration off gets ", " plus
     * its duration.
     */
    private void bindCall(UsageEntry usageItem) {
        LOG.asserT(usageItem.number != null, "Number can not be null for Call usage");

        bindPhoto(usageItem.number);
        String name = PhoneContact.get(usageItem.number).getContactName();
        nameText.setText(name);

        String scope = ContactUtils.getContactScope(usageItem.contactType, false);

        if(usageItem.incoming && usageItem.roaming)
            scope = LOG.screen.getString(R.string.incoming_roaming);
        else if(usageItem.accountType == AccountType.MAIN || usageItem.accountType == AccountType.TT) {
            String rate = ContactUtils.getUiRate(usageItem.rateValue, usageItem.ratePulse);
            if (usageItem.rateValue > 0)
                scope += ", " + rate;
            else if(!showDuration)
                scope += ", " + FancyTimeFormatter.getFancyDuration(usageItem.durationBest, true);
        } else
            if(usageItem.valueType == ValueSource.BLANK)
                scope = LOG.screen.getString(R.string.blank_entry);
            else
                scope += ", " + FancyTimeFormatter.getFancyDuration(usageItem.durationBest, true);

        setScope(scope, usageItem.valueType);
        setAmount(usageItem.accountType, usageItem.value, usageItem.durationBest);
        timeText.setText(FancyTimeFormatter.getFancyTime(usageItem.eventTs));
    }

    /**
     * Unlike calls, the scope here passes the roaming flag, and a BLANK value replaces it with
     * blank_entry. setAmount is shared, so MAIN and TT SMS rows also show durationBest when
     * showDuration is on.
     */
    private void bindSms(UsageEntry usageItem) {

        LOG.asserT(usageItem.number != null, "Number can not be null for SMS usage");
        bindPhoto(usageItem.number);
        setSubTypeIcon(usageItem.subType);

        String name = PhoneContact.get(usageItem.number).getContactName();
        nameText.setText(name);

        String scope;
        if(usageItem.valueType == ValueSource.BLANK)
            scope = LOG.screen.getString(R.string.blank_entry);
        else
            scope = ContactUtils.getContactScope(usageItem.contactType, usageItem.roaming);
        setScope(scope, usageItem.valueType);
        setAmount(usageItem.accountType, usageItem.value, usageItem.durationBest);

        timeText.setText(FancyTimeFormatter.getFancyTime(usageItem.eventTs));
    }

    /**
     * For MAIN, TT and POINT accounts, the byte count comes from parseResult's bytes field
     * (-Double.MAX_VALUE when absent) and goes in the name line with the air_packet scope. Other
     * accounts show the value itself as a data amount in the scope line.
     */
    private void bindPacket(UsageEntry usageItem) {
        setTitle(R.string.data_title);
        setSubTypeIcon(usageItem.subType);

        if (usageItem.accountType == AccountType.MAIN || usageItem.accountType == AccountType.TT || usageItem.accountType == AccountType.POINT) {
            double amount = usageItem.parseResult.optDouble("bytes", -Double.MAX_VALUE);

            String bytes = LOG.app.getContext().getString(R.string.data_text)  + ", " + AccountUtils.getSimpleAmount(AccountType.DATA, amount);
            nameText.setText(bytes);

            scopeText.setText(R.string.air_packet);
            scopeText.setTextColor(LOG.screen.getColor(R.color.scope_color));
        } else {
            nameText.setText(R.string.data_text);
            scopeText.setText(AccountUtils.getSimpleAmount(AccountType.DATA, usageItem.value));
        }

        setAmount(usageItem.accountType, usageItem.value, usageItem.durationBest);
        timeText.setText(FancyTimeFormatter.getFancyTime(usageItem.eventTs));
    }

    /**
     * Only MAIN and TT accounts switch to duration when showDuration is set; every other account
     * shows the value formatted for its account type.
     */
    private void setAmount(AccountType accType, double val, int durationBest) {
        if(accType == AccountType.MAIN || accType == AccountType.TT)
            if(showDuration)
                amountText.setText(FancyTimeFormatter.getFancyDuration(durationBest, true));
            else
                amountText.setText(AccountUtils.getSimpleAmount(accType, val));
        else
            amountText.setText(AccountUtils.getSimpleAmount(accType, val));
    }

    private void setScope(String scope, ValueSource valueType) {
        scopeText.setText(scope);
        // Scope text is italic for CHECKS_OUT and ESTIMATED value sources and upright for all
        // others.
        boolean italic = LOG.object.equalsAny(valueType, ValueSource.CHECKS_OUT, ValueSource.ESTIMATED);
        LOG.screen.setItalic(scopeText, italic);
    }
}
