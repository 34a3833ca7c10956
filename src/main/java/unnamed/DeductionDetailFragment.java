/*
 * Shows the details of one deduction entry, held as a Json that is handed in through the fragment
 * arguments, and lets the user edit, delete, report or copy parts of it. newInstance packs the
 * line position and the Json into a Bundle, onMuCreate unpacks them into fields, and
 * onMuCreateView inflates the layout and fills it by entry kind. Editable recharge and misc
 * entries get edit and delete controls, while other entries get a contact section and a value
 * section chosen by how the value was obtained. Later clicks reach onClick and onLongClick, which
 * read the same details and rootView fields to save edits, delete the entry, open feedback, toggle
 * the expanded details or share the USSD text.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.bi.ui.reusable.ShareToClipboardActivity;
import in.zalridor.bi.ui.reusable.customview.LineView;
import in.zalridor.bi.ui.reusable.customview.MuCircleView;
import in.zalridor.bi.ui.screen.feedback.FeedbackActivity;
import in.zalridor.bi.ui.screen.moneyline.DeductionDetailActivity;
import in.zalridor.mu.ds.Json;

/**
 * The fragment is itself the click and long-click listener for all of its interactive views, so
 * both callbacks tell the views apart by view id and, for the edit buttons, by tag.
 */
public final class DeductionDetailFragment extends MuFragment2  implements View.OnClickListener, View.OnLongClickListener {


    /**
     * One environment instance is shared by every fragment of this class; getMu hands it to the
     * base class.
     */
    private static final MuEnvironment mu = MuEnvironment.get("DeductionDetailFragment");

    /**
     * Set in onMuCreate and read by every fill and save method, so it must be populated before
     * onMuCreateView runs.
     */
    private Json details;
    /**
     * Key read by applyLinePosition: "loner", "left" and "right" hide connector lines, and any
     * other non-null value shows both.
     */
    private String position;
    /**
     * Kept after view creation so the save methods, which run later from clicks, can find the edit
     * fields again.
     */
    private View rootView;

    /**
     * The Json is wrapped in ParcelableJson so it can travel inside the argument Bundle; the keys
     * used here must match the ones onMuCreate reads.
     */
    public static DeductionDetailFragment newInstance(String position, Json details) {
        DeductionDetailFragment fragment = new DeductionDetailFragment();
        Bundle args = new Bundle();

        // Parcel the Json
        ParcelableJson parcel = new ParcelableJson(details);

        // Stored under "type", not "position"; onMuCreate reads it back with the same key.
        args.putString("type", position);
        args.putParcelable("deductionParcel", parcel);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public MuEnvironment getMu() {
        return DeductionDetailFragment.mu;
    }


    @Override
    public void onMuCreate(Bundle savedInstanceState) {
        // The base class runs its own creation logic before the arguments are read.
        super.onMuCreate(savedInstanceState);

        // Parse type
        mu.asserT(getArguments() != null, "Illegal State");
        // If the "type" key is absent this yields null, and the later switch on position in
        // applyLinePosition throws a NullPointerException.
        this.position = getArguments().getString("type");

        // Parse details
        ParcelableJson deductionParcel = getArguments().getParcelable("deductionParcel");
        mu.asserT(deductionParcel != null, "Deduction parcel is null");
        // From here on every section reads the entry from this unpacked Json, not from the parcel.
        this.details = deductionParcel.toJson();
    }


    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_deduction_detail, container, false);

        // Depends on position, so it relies on onMuCreate having already run.
        applyLinePosition(rootView);

        // Get necessary fields from json
        AccountType accountType = (AccountType) details.opt("accType");
        ServiceType subType = (ServiceType) details.opt("subType");
        VaadukaType vaadukaType = (VaadukaType) details.opt("vaadukaType");

        double mainBal = details.optDouble("bal", 0);
        // Rupee accounts show "bal"; other accounts show "dedDetailBal", or -1 when it is missing,
        // and both are formatted as a MAIN balance.
        double accBal = accountType.isRupeeAccount ? mainBal : details.optDouble("dedDetailBal", -1);
        Pair<String, String> balance = AccountUtils.getBalance(AccountType.MAIN, accBal);
        // The second part of the pair is placed before the first here, the order also used for
        // rupee amounts elsewhere in this class.
        String descMainBal = balance.second + " " + balance.first;

        // Fill Balance and Hexagon Icon
        int iconId = accountType.isRupeeAccount ? subType.icon : R.string.icon_mu_donut;
        ((TextView) rootView.findViewById(R.id.decDetBal)).setText(descMainBal);
        ((MuCircleView) rootView.findViewById(R.id.decDetHexIcon)).setText(getString(iconId));

        // MISC and RECHARGE entries only get the edit and delete controls; the contact and value
        // sections are skipped for them.
        if(vaadukaType.equals(VaadukaType.MISC) || vaadukaType.equals(VaadukaType.RECHARGE)) {
            setupEditDelete(rootView);
        } else {
            // Get the value source
            ValueSource valueSource = (ValueSource) details.opt("valueType");

            // For BLANK values the connector lines are drawn dashed with a gap of 5, while the
            // sections below are filled as for any other value source.
            if (valueSource == ValueSource.BLANK) {
                LineView position0_vertical = (LineView) rootView.findViewById(R.id.position0_vertical);
                LineView position0_horizontal = (LineView) rootView.findViewById(R.id.position0_horizontal);

                LineView position1_vertical = (LineView) rootView.findViewById(R.id.position1_vertical);
                LineView position2_vertical = (LineView) rootView.findViewById(R.id.position2_vertical);
                LineView position3_vertical = (LineView) rootView.findViewById(R.id.position3_vertical);

                position0_horizontal.setDashGap(5);
                position0_vertical.setDashGap(5);

                position1_vertical.setDashGap(5);
                position2_vertical.setDashGap(5);
                position3_vertical.setDashGap(5);

            }

            // Populate Sections
            fillContactInfo(rootView);
            // fillValueSection dispatches on valueType, which must be present, because a switch on
            // a null enum throws.
            fillValueSection(rootView);
        }
        return rootView;
    }

    /**
     * A negative "value" marks a recharge, and a missing value defaults to -1, so it also takes
     * the recharge path. Each ViewStub can be inflated only once, which holds because this runs
     * once per view creation.
     */
    private void setupEditDelete(View rootView) {
        // If value is less than 0, it is a recharge...
        // Send it to different function to handle
        double bal = details.optDouble("value", -1);
        if(bal < 0) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.recharge_vlayout);
            stub.inflate();

            fillRechargeFields(rootView, bal);
        } else {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.servicename_vlayout);
            stub.inflate();

            fillServiceName(rootView);
        }

        // The view with id edi_del_delete is the edit and save control and edit_det_delete is the
        // delete control, as the texts set in fillRechargeFields show.
        TextView title = (TextView) rootView.findViewById(R.id.edi_del_delete);
        TextView detail = (TextView) rootView.findViewById(R.id.edit_det_delete);

        String tag;
        // The tag "rch" or "susp" later decides which save method onClick calls and forms the
        // logged action names, for example "rch_upd" or "susp_del".
        if(bal < 0) {
            tag = "rch";
        } else {
            tag = "susp";
        }

        title.setTag(tag);
        detail.setTag(tag);

        title.setOnClickListener(this);
        detail.setOnClickListener(this);
    }

    //	********************    Recharges    ************************//
    private void fillRechargeFields(View rootView, double value) {

        // Set the fields and stuff
        TextView description = (TextView) rootView.findViewById(R.id.recharge_field_description);
        description.setText(getString(R.string.recharge_field_description));

        // Set the edit and delete
        TextView edit = (TextView) rootView.findViewById(R.id.edi_del_delete);
        TextView delete = (TextView) rootView.findViewById(R.id.edit_det_delete);

        edit.setText(getString(R.string.edit_save));
        delete.setText(getString(R.string.detail_delete));

        // Get The Value and Price Fields and Enter them
        EditText price = (EditText) rootView.findViewById(R.id.recharge_price);
        EditText value_ref = (EditText) rootView.findViewById(R.id.recharge_value);

        // Original value is negative, so take the negation of that
        Pair<String, String> pair = AccountUtils.getBalance(AccountType.MAIN, -value);

        // Only the first part of the pair goes into the field, so the user edits a bare number
        // that saveRechargeEdit parses with Double.parseDouble.
        value_ref.setText(pair.first);

        // Fill the Price
        Json other_init = details.optNewJson("otherInfo");
        // A missing price becomes -1.
        double price_val = other_init.optDouble("price", -1);

        // A price of zero or less, including the missing case, leaves the field empty; on save an
        // empty field becomes the -Double.MAX_VALUE marker.
        if(price_val > 0) {
            price.setText(AccountUtils.getBalance(AccountType.MAIN, price_val).first);
        }
    }

    /**
     * The service-name layout reuses the recharge_value id for its field, which is why
     * saveDetailsEdit reads the new name from that same id.
     */
    private void fillServiceName(View rootView) {

        Json other_init = details.optNewJson("otherInfo");
        String serviceName = other_init.optString("serviceName", null);

        // A blank or missing service name leaves the field as the layout defines it.
        if(mu.string.isNotBlank(serviceName)) {
            TextView editView = (TextView) rootView.findViewById(R.id.recharge_value);
            editView.setText(serviceName);
        }
    }

    //	********************    Shared Functions     ********************//


    private void applyLinePosition(View rootView) {
        // Despite its name, the second line is the horizontal view; "left" hides only the vertical
        // one and "right" only the horizontal one.
        LineView vertical_line1 = (LineView) rootView.findViewById(R.id.position0_vertical);
        LineView vertical_line2 = (LineView) rootView.findViewById(R.id.position0_horizontal);

        // A switch on a String throws NullPointerException when position is null, so the "type"
        // argument must always be supplied.
        switch(position) {
            // Either the only entry on the list
            case "loner":
                vertical_line1.setVisibility(View.INVISIBLE);
                vertical_line2.setVisibility(View.INVISIBLE);
                break;
            case "left":
                // Nothing on the left based on next
                vertical_line1.setVisibility(View.INVISIBLE);
                break;
            case "right":
                // Nothing on the right based on next
                vertical_line2.setVisibility(View.INVISIBLE);
                break;
            default:
                vertical_line1.setVisibility(View.VISIBLE);
                vertical_line2.setVisibility(View.VISIBLE);
                break;
        }
    }

    //	********************    Contact Information  ********************//
    private void fillContactInfo(View rootView) {
        // Extract necessary information
        AccountType accType = (AccountType) details.opt("accType");
        ServiceType subType = (ServiceType) details.opt("subType");

        String contact = details.optString("num", null);
        String conOpr = details.optString("conOpr", null);
        String conCir = details.optString("conCir", null);
        String country = details.optString("country", null);

        // Handle roaming
        if(details.optBoolean("roaming", false)) {

            // Incoming roaming rotates the marker by 225 degrees in the fall-back colour, and
            // outgoing roaming rotates it by 45 degrees in the rise colour.
            boolean isIncoming = details.optBoolean("incoming", false);

            float angle = isIncoming ? 225f : 45f;
            int color = isIncoming ? R.color.roamingFallBack : R.color.roamingRise;

            TextView view = (TextView) rootView.findViewById(R.id.roaming_logo);
            view.setVisibility(View.VISIBLE);
            view.setTextColor(mu.screen.getColor(color));
            view.setRotation(angle);
        }

        // Get the views to be filled
        TextView contact_name = (TextView) rootView.findViewById(R.id.contact_name);
        TextView contact_no = (TextView) rootView.findViewById(R.id.contact_no);
        TextView contact_op = (TextView) rootView.findViewById(R.id.contact_op);
        String net = getString(R.string.network);

        MuCircleView contact_no_hex = (MuCircleView) rootView.findViewById(R.id.dno_hex);

        // Rupee data usage has no contact, so the row shows the network label and the data icon,
        // hides name and operator, and returns before any phone contact lookup.
        if(accType.isRupeeAccount && subType == ServiceType.DATA) {

            contact_no.setText(net);
            contact_name.setVisibility(View.GONE);
            contact_op.setVisibility(View.GONE);

            contact_no_hex.setVisibility(View.VISIBLE);
            contact_no_hex.setText(getString(R.string.icon_mu_mobiledata));
            return;
        }

        // Domestic numbers show operator and circle in place of the country
        if(!mu.string.notEquals(country, "India")) {

            // When both operator and circle are blank the row shows the unavailable text;
            // otherwise they are joined with a comma in place of the country.
            if(mu.string.isBlank(conOpr) && mu.string.isBlank(conCir)) {
                country = getString(R.string.unavailable);
            } else {
                country = conOpr + ", " + conCir;
            }
        }

        // Try fetching the name and lines
        Bitmap userImage = PhoneContact.get(contact).getPhotoThumbnail();
        // When the rounded image is null the user icon is shown in the same hex view that the data
        // case uses.
        Bitmap roundedImage = mu.screen.getCircularThumbnail(userImage);

        if(roundedImage != null) {
            BitmapDrawable userPhoto = new BitmapDrawable(getResources(), roundedImage);

            ImageView contact_no_img = (ImageView) rootView.findViewById(R.id.dno_img);
            contact_no_img.setVisibility(View.VISIBLE);
            contact_no_img.setBackground(userPhoto);
        } else {

            MuCircleView contact_no_inits = (MuCircleView) rootView.findViewById(R.id.dno_hex);
            contact_no_inits.setVisibility(View.VISIBLE);
            contact_no_inits.setText(getString(R.string.icon_mu_user));
        }

        // The contact is looked up again here for the name; a blank name hides the name row, while
        // the number and the operator row are still filled.
        String name = PhoneContact.get(contact).getName();

        if(mu.string.isBlank(name)) {
            contact_name.setVisibility(View.GONE);
        } else {
            contact_name.setText(name);
        }

        contact_no.setText(PhoneContact.sanitizeNumber(contact));
        contact_op.setText(country);

    }

    //	**********************    Value Information    **********************  //
    private void fillValueSection(View rootView) {
        // The value block is hidden in the layout until one of the value fillers below is about to
        // populate it.
        ViewGroup value_layout = (ViewGroup) rootView.findViewById(R.id.value_layout);
        value_layout.setVisibility(View.VISIBLE);

        // Get the value type
        ValueSource valueType = (ValueSource) details.opt("valueType");

        // PARSED gets the parsed section, CHECKS_OUT and ESTIMATED get the full details, and every
        // other source, BLANK included, gets the minimal section.
        switch(valueType) {

            case PARSED:
                fillParsedSection(rootView);
                break;

            case CHECKS_OUT:
            case ESTIMATED:
                fillFullDetails(rootView);
                break;

            default:
                fillMinimalDetails(rootView);
                break;
        }

    }

    // ****************     General Helpers        *****************//
    // Parsed Section
    private void fillParsedSection(View rootView) {

        // Get the needed Parsed Information
        AccountType accountType = (AccountType) details.opt("accType");
        // A missing value counts as 0.
        double value = details.optDouble("value", 0);

        TextView main_info = (TextView) rootView.findViewById(R.id.main_info_line);

        // Rupee accounts show their own value formatted as a MAIN balance, with the deal-update
        // wording in italics for TT. Non-rupee accounts always show a zero MAIN balance here.
        if(accountType.isRupeeAccount) {
            Pair<String, String> balance = AccountUtils.getBalance(AccountType.MAIN, value);
            String descBal = balance.second + " " + balance.first;

            // Fill down the Overview line
            if(accountType == AccountType.TT) {
                main_info.setText(getString(R.string.deal_update, descBal));
                mu.screen.setItalic(main_info, true);
            } else {
                main_info.setText(getString(R.string.balance, descBal));
            }

        } else {
            Pair<String, String> balance = AccountUtils.getBalance(AccountType.MAIN, 0);
            String descBal = balance.second + " " + balance.first;
            main_info.setText(getString(R.string.balance, descBal));
        }

        // Call the related functions
        switch(accountType) {
            case TT:
            case MAIN:
                fillRateSection(rootView);
                break;

            case DT:
            case DATA:
                fillDataSection(rootView);
                break;

            case POINT:
            case SMS:
            case VOICE:
                // Balance Section and Rate Section
                fillCountSection(accountType, rootView);
                break;

            default:
                break;
        }
        // Decorated section, that handles all
        // Inflate this stub and fill the details
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.decorated_layout);
        stub.inflate();

        Json parseRes = details.optJson("parseRes");

        // Without a parse result the method returns before the USSD text and the floating button
        // are set up, so that button keeps the visibility the layout gives it and the expanded
        // details cannot be opened.
        if(parseRes == null) {

            mu.log.trace("Result is null");
            return;
        }

        details.optJson("otherInfo");

        // Only the plain text of the decorated USSD is kept, because toString drops the spans;
        // that text is also stored as the tag that onLongClick copies.
        Spannable decorated_text = AccountUtils.getDecoratedUssd(parseRes.optString("decorated", null), accountType);

        String text = decorated_text.toString();

        TextView ussd_title = (TextView) rootView.findViewById(R.id.ussd_title);
        TextView ussd_text = (TextView) rootView.findViewById(R.id.ussd_text);

        ussd_title.setVisibility(View.VISIBLE);

        ussd_title.setText(getString(R.string.organic_ussd));
        ussd_text.setText(text);
        ussd_text.setTag(text);
        ussd_text.setOnLongClickListener(this);

        // Add the icon to the FAB button
        IconDrawable hexaDrawable = new IconDrawable(mu.app.getContext(), "mu", R.string.icon_mu_restore, 20, R.color.hexa_def);
        FloatingActionButton view = (FloatingActionButton) rootView.findViewById(R.id.fab_details);
        view.setImageDrawable(hexaDrawable);
        view.setVisibility(View.VISIBLE);
        // The floating button carries the hidden scroll view and its state under two tag keys, and
        // onClick toggles between them starting from "collapsed".
        view.setTag(R.string.hsview, (ViewGroup) rootView.findViewById(R.id.hidden_scrollview));
        view.setTag(R.string.on_click_properties, "collapsed");
        view.setOnClickListener(this);

    }

    // Pure Rate section (TT / MAIN)
    private void fillRateSection(View rootView) {

        // Get the needed parameters
        double rateValue = details.optDouble("rateVal", 0);
        RatePulse rateBasis = (RatePulse) details.opt("ratePulse");
        boolean isRoaming = details.optBoolean("roaming", false);
        ServiceType serviceType = (ServiceType) details.opt("subType");

        // Format the View Texts
        String rate = getString(R.string.rate) + " " + ContactUtils.getUiRate(rateValue, rateBasis);
        String pulseInfo = getSubTypeSummary(serviceType);

        TextView rateView = (TextView) rootView.findViewById(R.id.dsc_ino);
        TextView conScope = (TextView) rootView.findViewById(R.id.con_scope);
        TextView usageView = (TextView) rootView.findViewById(R.id.usage_info);

        String scope = "";
        switch(serviceType) {
            case SMS:
            case CALL:
                CallSmsType conType = (CallSmsType) details.opt("conType");
                scope = ContactUtils.getContactScope(conType, isRoaming);
                // For calls and SMS a leading comma is added so the usage text reads as a
                // continuation of the contact scope shown beside it.
                pulseInfo = ", " + pulseInfo;
                break;

            case DATA:
                // For data the summary is wrapped in the applied-for wording and the scope stays
                // empty.
                pulseInfo = getString(R.string.applied_for, pulseInfo);
                break;
        }

        conScope.setText(scope);
        rateView.setText(rate);
        usageView.setText(pulseInfo);
    }

    // Data Rate Section (DT / DATA)
    private void fillDataSection(View rootView) {

        double val = details.optDouble("value", 0);
        Pair<String, String> balance = AccountUtils.getBalance(AccountType.DATA, val);

        String duration = balance.first + " " + balance.second;

        TextView usageInfo = (TextView) rootView.findViewById(R.id.usage_info);
        usageInfo.setText(getString(R.string.applied_for, duration));
    }

    // Count Section (POINTS / VOICE / SMS)
    private void fillCountSection(AccountType accType, View rootView) {

        // parse needed info
        double localValue = details.optDouble("value", 0);

        CallSmsType conType = (CallSmsType) details.opt("conType");
        boolean isRoaming = details.optBoolean("roaming", false);

        // Format the string
        String scope = ContactUtils.getContactScope(conType, isRoaming);

        Pair<String, String> balance = AccountUtils.getBalance(accType, localValue);
        String duration = balance.first + " " + balance.second;

        // The comma is added only when there is a scope to follow, so a blank scope leaves the
        // usage text without a leading separator.
        String separator = mu.string.isNotBlank(scope) ? ", " : "";
        duration = separator + duration;

        TextView conScope = (TextView) rootView.findViewById(R.id.con_scope);
        TextView usageInfo = (TextView) rootView.findViewById(R.id.usage_info);

        conScope.setText(scope);
        usageInfo.setText(duration);
    }

    // Full Details Section (ESTIMATED Range)
    private void fillFullDetails(View rootView) {

        double value = details.optDouble("value", 0);

        double rateValue = details.optDouble("rateVal", 0);
        RatePulse rateBasis = (RatePulse) details.opt("ratePulse");

        ServiceType subType = (ServiceType) details.opt("subType");
        boolean isRoaming = details.optBoolean("roaming", false);

        double balance = details.optDouble("bal", 0);
        AccountType accountType = (AccountType) details.opt("accType");

        Pair<String, String> balance_display = AccountUtils.getBalance(accountType, balance);

        // Rupee balances put the second part of the pair first and other balances the first part
        // first, the same rule fillExpandedDetails uses.
        String descBal1 = accountType.isRupeeAccount ? (balance_display.second + " " + balance_display.first)
                                                    : (balance_display.first + " " + balance_display.second);

        Pair<String, String> value_display = AccountUtils.getBalance(accountType, value);
        String deductionValue = value_display.second + " " + value_display.first;
        String displayRate = ContactUtils.getUiRate(rateValue, rateBasis);
        String serviceSummary = getSubTypeSummary(subType);
        String deductionValue2 = value_display.second + " " + value_display.first;
        // Now switch depending on accountType
        TextView title_info = (TextView) rootView.findViewById(R.id.main_info_line);
        TextView rate = (TextView) rootView.findViewById(R.id.dsc_ino);
        TextView scop_of_cont = (TextView) rootView.findViewById(R.id.con_scope);
        TextView ded_details = (TextView) rootView.findViewById(R.id.usage_info);

        switch(subType) {
            case DATA:
                ded_details.setText(serviceSummary);
                break;

            case CALL:
            case SMS:
                String bal_intro = "";
                // TT and POINT use the deal-update wording in italics, while the other account
                // types use the balance wording.
                if(accountType == AccountType.TT || accountType == AccountType.POINT) {

                    bal_intro = getString(R.string.deal_update, deductionValue2);
                    title_info.setText(bal_intro);
                    mu.screen.setItalic(title_info, true);
                } else {
                    title_info.setText(getString(R.string.balance, deductionValue2));
                }
                rate.setText(getString(R.string.estimated_rate).concat(" " + ContactUtils.getUiRate(rateValue, rateBasis)));
                scop_of_cont.setText(ContactUtils.getContactScope((CallSmsType) details.opt("conType"), isRoaming));
                ded_details.setText(", ".concat(serviceSummary));
                break;
        }
        // The title and rate are set in italics on every path here, marking the figures as
        // estimates rather than parsed values.
        mu.screen.setItalic(title_info, true);
        mu.screen.setItalic(rate, true);

        ViewStub stub = (ViewStub) rootView.findViewById(R.id.decorated_layout);
        stub.inflate();

        TextView ussd_title = (TextView) rootView.findViewById(R.id.ussd_title);
        TextView ussd_text = (TextView) rootView.findViewById(R.id.ussd_text);

        Json parseRes = details.optJson("parseRes");
        // A missing parse result or decorated string shows the absent-description text and leaves
        // the view without a long-click handler.
        if(parseRes == null || parseRes.optString("decorated", null) == null) {

            ussd_text.setText(getString(R.string.ussd_desc_absent));
        } else {

            Spannable decorated_text = AccountUtils.getDecoratedUssd(parseRes.optString("decorated", null), accountType);
            ussd_text.setText(decorated_text);
            // Here the tag is the Spannable itself; onLongClick turns it into a string, so it
            // copes with both this and the plain String tag from the parsed path.
            ussd_text.setTag(decorated_text);
            ussd_text.setOnLongClickListener(this);
        }

        ussd_title.setVisibility(View.VISIBLE);
        ussd_title.setText(getString(R.string.organic_ussd));

        mu.screen.setItalic(ussd_text, true);

        TextView main_balance = (TextView) rootView.findViewById(R.id.main_balance);
        TextView left_balance = (TextView) rootView.findViewById(R.id.left_balance);
        TextView ded_detail = (TextView) rootView.findViewById(R.id.ded_detail);
        TextView price = (TextView) rootView.findViewById(R.id.price_detail);
        TextView post_ded_det = (TextView) rootView.findViewById(R.id.ded_det);

        post_ded_det.setText(R.string.deduction_estimate);
        main_balance.setText(deductionValue);
        left_balance.setText(descBal1);
        ded_detail.setText(serviceSummary);
        price.setText(displayRate);

        // Show up extra the details
        rootView.findViewById(R.id.hidden_scrollview).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.linearLayout3).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.main_bal_linear).setVisibility(View.GONE);
        rootView.findViewById(R.id.report_problem).setVisibility(View.GONE);

        TextView extraBalView = (TextView) rootView.findViewById(R.id.post_ded_txt);

        // Depending upon the type of ded...
        switch(subType) {

            case CALL:
                extraBalView.setText(getString(R.string.post_call));
                break;
            case SMS:
                extraBalView.setText(getString(R.string.post_sms));
                break;
            case DATA:
                extraBalView.setText(getString(R.string.post_data));
                break;
        }
    }


    // Minimal Details Section
    private void fillMinimalDetails(View rootView) {

        // Do the needed Filling Reading
        CallSmsType subSvType = (CallSmsType) details.opt("conType");
        boolean roamingStatus = details.optBoolean("roaming", false);
        AccountType accountType = (AccountType) details.opt("accType");

        String contactScope = ContactUtils.getContactScope(subSvType, roamingStatus);
        TextView descBal = (TextView) rootView.findViewById(R.id.usage_info);
        TextView scope = (TextView) rootView.findViewById(R.id.con_scope);
        String descHeight = getString(R.string.ussd_desc_absent);

        TextView ussdDesc = (TextView) rootView.findViewById(R.id.main_info_line);
        scope.setText(contactScope.concat(", "));
        ussdDesc.setText(descHeight);

        mu.screen.setItalic(ussdDesc, true);

        // Update the points
        if(accountType.isRupeeAccount) {

            ServiceType serviceType = (ServiceType) details.opt("subType");

            switch (serviceType) {

                case CALL:
                    int durInSecs = details.optInt("durBest", 0);
                    String duration = FancyTimeFormatter.getFancyDuration(durInSecs, true);

                    descBal.setText(duration);
                    break;

                case SMS:
                    int smsCount = details.optInt("totalCount", 0);

                    Pair<String, String> displayAccount = AccountUtils.getBalance(AccountType.SMS, smsCount);
                    String offSt = ((String) displayAccount.first).concat(" " + displayAccount.second);

                    descBal.setText(offSt);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs each time the floating button expands the hidden view, so these fields are refilled on
     * every expansion.
     */
    private void fillExpandedDetails(ViewGroup hiddenView) {

        // Fill the respective details
        AccountType accType = (AccountType) details.opt("accType");
        double value = details.optDouble("value", 0);
        double left = details.optDouble("bal", 0);
        ServiceType subType = (ServiceType) details.opt("subType");

        // Get The experiry
        DeductionDetailActivity activity = (DeductionDetailActivity) getActivity();
        Iterable<Json> serviceList = activity.checkLaunchState();
        Double expiry = null;

        // The loop keeps scanning after a match, so when several services share the account type
        // the last one's expiry wins. Each service must carry accountType, because it is
        // dereferenced without a check.
        for(Json service : serviceList) {

            AccountType type = (AccountType) service.opt("accountType");

            if(!type.equals(accType)) {
                continue;
            }

            // Found it
            expiry = service.optDouble("expiry", null);
        }

        Pair<String, String> bal_d = AccountUtils.getBalance(accType, left);
        String descBal = accType.isRupeeAccount ? (bal_d.second + " " + bal_d.first) : (bal_d.first + " " + bal_d.second);

        Pair<String, String> val_d = AccountUtils.getBalance(accType, value);
        String descVall = accType.isRupeeAccount ? (val_d.second + " " + val_d.first) : (val_d.first + " " + val_d.second);

        // And then fill it
        TextView last = (TextView) hiddenView.findViewById(R.id.main_balance);
        TextView afterBal = (TextView) hiddenView.findViewById(R.id.left_balance);
        TextView valid = (TextView) hiddenView.findViewById(R.id.ded_detail);

        last.setText(descVall);
        afterBal.setText(descBal);

        // A missing expiry shows the not-available text in italics; otherwise the expiry is handed
        // to the validity formatter as a long.
        String msgValid = (expiry == null) ? getString(R.string.not_available)
                : FancyTimeFormatter.getFancyValidity(expiry.longValue());

        valid.setText(msgValid);

        if(expiry == null) {
            mu.screen.setItalic(valid, true);
        }

        if(accType.isRupeeAccount) {
            TextView rate = (TextView) hiddenView.findViewById(R.id.price_detail);
            TextView ded = (TextView) hiddenView.findViewById(R.id.ded_det);

            // Text Details
            String details = getSubTypeSummary(subType);
            rate.setText(details);

            switch(subType) {
                case CALL:
                    ded.setText(getString(R.string.post_call));
                    break;
                case SMS:
                    ded.setText(getString(R.string.post_sms));
                    break;
                case DATA:
                    ded.setText(getString(R.string.post_data));
                    break;
            }

        }

        // The report button receives its click listener only here, so on the parsed path it
        // responds only after the details have been expanded once.
        Button reportProblem = (Button) hiddenView.findViewById(R.id.report_problem);
        reportProblem.setTypeface(FontType.RL.getTypeface(getContext()));
        reportProblem.setOnClickListener(this);
    }

    /**
     * SMS yields the totalCount count, CALL the durBest duration and DATA the byte volume from
     * parseRes. A missing parse result for DATA returns the unavailable text early, and any other
     * service type throws IllegalArgumentException.
     */
    private String getSubTypeSummary(ServiceType serviceType) {

        String result;
        switch(serviceType) {

            case SMS:
                int smsCount = details.optInt("totalCount", 0);
                Pair<String, String> displayAccount = AccountUtils.getBalance(AccountType.SMS, smsCount);
                result = displayAccount.first + " " + displayAccount.second;
                break;

            case CALL:
                int durInSecs = details.optInt("durBest", 0);
                String duration = FancyTimeFormatter.getFancyDuration(durInSecs, true);
                result = duration;
                break;

            case DATA:
                Json parseRes = details.optJson("parseRes");

                if(parseRes == null) {

                    return getString(R.string.unavailable);
                }

                // A missing byte count falls back to -Double.MAX_VALUE before formatting.
                double vol = parseRes.optDouble("bytes", -Double.MAX_VALUE);
                Pair<String, String> balance = AccountUtils.getBalance(AccountType.DATA, vol);
                result = balance.first + " " + balance.second;
                break;

            default:
                throw new IllegalArgumentException("Invalid Usage SubType: " + serviceType.value);
        }

        return result;
    }

    @Override
    public String getAoiScreenName() {
        return "ded_detail";
    }

    /**
     * Reads both edited fields from rootView, so it must only run after onMuCreateView. Each
     * non-blank field is parsed and multiplied by 100; for example "199" becomes 19900.0. Text
     * that is not a number makes parseDouble throw NumberFormatException.
     */
    private void saveRechargeEdit() {

        // Traverse the hierarchye and get the details
        EditText price = (EditText) rootView.findViewById(R.id.recharge_price);
        EditText value = (EditText) rootView.findViewById(R.id.recharge_value);

        // The recharge's original value and expiry are read from the top level of details, and its
        // price from otherInfo. Missing keys take the lowest value of their type.
        double priceSourceVal = details.optNewJson("otherInfo").optDouble("price", -Double.MAX_VALUE);
        double valueSourceVal = details.optDouble("value", -Double.MAX_VALUE);
        long expSource = details.optLong("exp", Long.MIN_VALUE);

        double newPriceVal, newValVal;

        // Handle Price Point Validation
        String priceText = price.getText().toString();

        if(mu.string.isNotBlank(priceText)) {

            newPriceVal = Double.parseDouble(priceText) * 100;

            if(newPriceVal == priceSourceVal) {
                newPriceVal = priceSourceVal;
            }
        } else {
            // An empty price field is sent as the -Double.MAX_VALUE marker.
            newPriceVal = -Double.MAX_VALUE;
        }

        String valText = value.getText().toString();

        // Handle Value Point Validation
        if(mu.string.isNotBlank(valText)) {

            newValVal = Double.parseDouble(valText) * 100;

            if(newValVal == valueSourceVal) {
                newValVal = valueSourceVal;
            }
        } else {
            newValVal = -Double.MAX_VALUE;
        }

        // Nothing changed, so there is nothing to save
        if(newPriceVal == priceSourceVal && Math.abs(newValVal) == Math.abs(valueSourceVal)) {

            mu.screen.showToast(R.string.invaliddetails);
            return;
        }

        String serialKey = details.optString("serial", null);
        long eventTs = details.optLong("eventTs", Long.MIN_VALUE);

        // Recharges are stored as negative values, so the edited amount is negated back; zero and
        // the empty-field marker are left as is.
        if(newValVal != 0 && newValVal != -Double.MAX_VALUE) {
            newValVal = -newValVal;
        }

        mu.log.trace("Validated Details {} {} {}", newValVal, newPriceVal, expSource);

        /*
          Start the action here
         */
        mu.ui.vaaduka.editVaadukaEntry(mu, this, serialKey, eventTs,
                                VaadukaType.RECHARGE, ServiceType.RECHARGE, newValVal,
                                newPriceVal, expSource, null);

        mu.screen.showToast(R.string.save);

        // Hide the keyboard
        price.clearFocus();
        value.clearFocus();
    }

    /**
     * Used for the "susp" entries: only the service name changes, and value, price and expiry are
     * passed through as stored, or null when missing. A blank name shows the invalid-details toast
     * and saves nothing.
     */
    private void saveDetailsEdit() {

        // Traverse the hierarchye and get the details
        EditText service = (EditText) rootView.findViewById(R.id.recharge_value);
        String newService = service.getText().toString();

        if(mu.string.isBlank(newService)) {

            mu.screen.showToast(R.string.invaliddetails);
            return;
        }

        String serialKey = details.optString("serial", null);
        long eventTs = details.optLong("eventTs", Long.MIN_VALUE);

        Double value = details.optDouble("value", null);

        Json otherInfo = details.optNewJson("otherInfo");

        Double price = otherInfo.optDouble("price", null);
        // Unlike saveRechargeEdit, which reads "exp" from the top level, this reads exp from
        // otherInfo.
        Long exp = otherInfo.optLong("exp", null);

        /*
          Start the action here
         */
        mu.ui.vaaduka.editVaadukaEntry(mu, this, serialKey, eventTs,
                                VaadukaType.RECHARGE, ServiceType.RECHARGE, value,
                                price, exp, newService);

        mu.screen.showToast(R.string.save);

        // Hide the Keyboard
        service.clearFocus();
    }

    @Override
    public void onClick(View v) {
        // Based on ID, update the vaaduka details...

        String subType = ((ServiceType) details.opt("subType")).value;
        Bundle data = new Bundle();
        data.putString("ded_type", SimCallUtils.getAoiName(subType));

        switch(v.getId()) {

            case R.id.report_problem:

                // Report the problem details
                logAction("report", data);

                Bundle extras = new Bundle(1);
                extras.putString("feedbackType", "ACCOUNT");
                // The whole entry travels to the feedback screen as a parcel under the ACCOUNT
                // feedback type.
                extras.putParcelable("feedbackData", new ParcelableJson(details));

                mu.ui.navigator.invokeActivity( (BasicBaseActivity) getActivity(), FeedbackActivity.class, extras);
                break;

            case R.id.edit_det_delete:

                String able = (String) v.getTag();
                // The tag from setupEditDelete forms the action name, for example "rch_del" or
                // "susp_del".
                logAction(able.concat("_del"), data);

                String serialKey = details.optString("serial", null);
                long eventTs = details.optLong("eventTs", Long.MIN_VALUE);

                /*
                  Start the action here
                 */
                mu.ui.vaaduka.deleteVaadukaEntry(mu, this, serialKey, eventTs);

                // After the delete has been requested, the host activity also drops this entry
                // from its list of entries.
                DeductionDetailActivity activity = (DeductionDetailActivity) getActivity();
                activity.removeItem(details);
                break;

            case R.id.edi_del_delete:
                able = (String) v.getTag();
                logAction(able.concat("_upd"), data);

                if(able.equals("rch")) {
                    saveRechargeEdit();
                } else {
                    saveDetailsEdit();
                }

                break;

            case R.id.fab_details:
                // The state tag is compared by reference, which works only because it is always
                // set from these same string literals; a value built at runtime would never match.
                logAction(v.getTag(R.string.on_click_properties) == "collapsed" ? "ussd_exp" : "ussd_coll", data);

                ViewGroup hiddenScrollView = (ViewGroup) v.getTag(R.string.hsview);

                View hiddenDetails = hiddenScrollView.findViewById(R.id.hidden_details_layout);
                // Expanding shows the scroll view, refills it, switches the state to "expanded"
                // and swaps in the collapse icon; collapsing reverses each of those steps.
                if(v.getTag(R.string.on_click_properties) == "collapsed") {

                    hiddenScrollView.setVisibility(View.VISIBLE);

                    // Set up the various fields here
                    fillExpandedDetails(hiddenScrollView);

                    v.setTag(R.string.on_click_properties, "expanded");
                    IconDrawable downArrow = new IconDrawable(mu.app.getContext(), "mu", R.string.icon_mu_less, 20, R.color.hexa_def);

                    FloatingActionButton fab = (FloatingActionButton) v;
                    fab.setImageDrawable(downArrow);
                    hiddenDetails.requestFocus();

                } else {
                    hiddenScrollView.setVisibility(View.GONE);
                    v.setTag(R.string.on_click_properties, "collapsed");
                    IconDrawable showUp = new IconDrawable(mu.app.getContext(), "mu", R.string.icon_mu_restore, 20, R.color.hexa_def);

                    FloatingActionButton fab = (FloatingActionButton) v;
                    fab.setImageDrawable(showUp);
                    hiddenDetails.clearFocus();
                }
                break;
        }

    }


    @Override // long click
    public boolean onLongClick(View v) {

        switch(v.getId()) {

            // Only the USSD text is handled. Its tag is a String or a Spannable depending on which
            // section filled it, and toString covers both.
            case R.id.ussd_text:
                String subType = ((ServiceType) details.opt("subType")).value;
                Bundle data = new Bundle();
                data.putString("ded_type", SimCallUtils.getAoiName(subType));
                logAction("ussd_sel", data);

                SpannableString ussd = new SpannableString(v.getTag().toString());

                // Intent

                Intent intent = new Intent(getActivity(), ShareToClipboardActivity.class);
                // The text is handed to a separate activity that puts it on the clipboard.
                intent.putExtra(Intent.EXTRA_TEXT, ussd);
                startActivity(intent);
                break;
        }
        // Returning false leaves the long click unconsumed, even when it was handled above.
        return false;
    }
}
