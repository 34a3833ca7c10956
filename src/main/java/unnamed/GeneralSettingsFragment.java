/*
 * Shows a settings screen with two sections: fixed option rows (app language, naya language,
 * persistent notification, notification theme) built in paintUI, and a notification section
 * rebuilt by refreshSettings from server data. Creating the view sends two requests, one for the
 * data threshold and one for the client alert groups. onMuResponse stores each reply and calls
 * refreshSettings, which does nothing until both values are non-null. loadData fetches the NAYA
 * CONFIG client value, whose languages list feeds the naya language dialog. Row click listeners
 * are built with a reference to this fragment and, for the list dialogs, with the row's option
 * view.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

public final class GeneralSettingsFragment extends MuFragment3 {

    /**
     * Shared by every instance and returned by getMu. Requests, logging, prefs and screen helpers
     * all go through it.
     */
    static final MuEnvironment mu = MuEnvironment.get("GeneralSettingsFragment");
    /**
     * Naya language code copied from the init state key nayaLanguage when the naya language row is
     * built.
     */
    String nayaLanguage;

    /**
     * The clientAlertGroups reply. Its boolean keys decide which notification rows refreshSettings
     * shows. It is null until that reply arrives.
     */
    private Json alertGroups;
    /**
     * Ids of the two requests sent in onMuCreateView. onMuResponse matches them to tell the
     * replies apart.
     */
    private int alertGroupsReqId;
    private int thresholdReqId;
    /**
     * Package-private request ids matched in onMuResponse. A setThreshold reply rewrites the
     * threshold title, and the on and off replies show or hide the seekbar row.
     */
    int setThresholdReqId;
    int thresholdOnReqId;
    int thresholdOffReqId;

    /**
     * Threshold in MB taken from the reply. While it is null, refreshSettings returns before
     * building the notification section.
     */
    Integer dataThreshold;
    View contentView;
    /**
     * Raw languages array from the NAYA CONFIG reply. showNayaLanguageDialog casts each element to
     * String and needs this field to be filled first.
     */
    private List languages;

    @Override
    public MuEnvironment getMu() {
        return mu;
    }

    @Override
    public String getPageTitle() {
        return mu.screen.getString(R.string.settings);
    }

    @Override
    public String getAoiScreenName() {
        return "gen";
    }

    @Override
    public String getFragmentTag() {
        return "Screen.Settings.General";
    }

    @Override
    public void loadData() {
        // The id is stored in the inherited dataLoadReqId, not in one of this class's request
        // fields.
        dataLoadReqId = mu.ui.master.getGenericClientValue(mu, this, "NAYA", "CONFIG");
    }

    @Override
    public void paintUI() {
        // Builds only the four fixed option rows. The notification section is built separately by
        // refreshSettings.
        buildSettingRows();
    }

    @Override
    public void onDataLoaded(Json respJson) {
        // Only the languages list is kept from this reply, and showNayaLanguageDialog depends on
        // it being stored here.
        Json clientCfgJson = respJson.optJson("genericClientValue");
        languages = clientCfgJson.optNewJsonArray("languages");
    }

    @Override
    public void onDataLoadFailed(ResponseCode code) {
        // A toast is the only reaction, and languages stays unset.
        mu.screen.showToast("Could not load page data");
    }

    @Override
    public void onMuCreate(Bundle savedInstance) {
        super.onMuCreate(savedInstance);
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is returned. This screen's layout is inflated without attaching, then
        // placed in the inherited containerContent.
        final View view = super.onMuCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(R.layout.general_settings_page, container, false);
        // Both requests go out each time the view is created. Their replies may arrive in either
        // order, and the notification rows are built only after both are stored.
        thresholdReqId = mu.ui.alertManager.getDataThreshold(mu, this);
        alertGroupsReqId = mu.ui.alertManager.getClientAlertGroups(mu, this);
        containerContent.addView(contentView);

        return view;
    }

    @Override
    public void onMuResume() {
        // Rebuilds the notification section on resume if both replies have already arrived.
        // Otherwise this is a no-op and the later reply triggers the build.
        refreshSettings();
    }

    @Override
    protected void onMuResponse(int reqId, ResponseCode code, Json respJson, boolean isDialog) {

        // A failed reply for any request, including the ones handled below, goes to the base
        // handler with isDialog forced to false.
        if (code != ResponseCode._SUCCESS_) {
            super.onMuResponse(reqId, code, respJson, false);
            return;
        }
        // Only successful replies reach this trace.
        mu.log.trace("onMuResponse {} {} {}", reqId, code, respJson);

        // Dispatches by request id. Storing either the alert groups or the threshold calls
        // refreshSettings, so whichever of the two replies comes second draws the section.
        if (reqId == alertGroupsReqId) {
            alertGroups = respJson.optJson("clientAlertGroups");
            refreshSettings();
        } else if (reqId == thresholdReqId) {
            // A missing key yields null, which keeps refreshSettings returning early.
            dataThreshold = respJson.optInt("dataThreshold", null);
            refreshSettings();
        } else if (reqId == setThresholdReqId) {
            // Only the threshold title text changes here; the seekbar is not moved.
            Integer thresh = respJson.optInt("dataThreshold", null);
            showDataThreshold(thresh);
        } else if (reqId == thresholdOnReqId) {
            // Finds the seekbar row by the tag set in createSeekBarRow. If the section has not
            // been built yet, the lookup gives null and nothing changes.
            View seekRow = contentView.findViewWithTag("seekbar");
            if (seekRow != null)
                seekRow.setVisibility(View.VISIBLE);
        } else if (reqId == thresholdOffReqId) {
            View seekRow = contentView.findViewWithTag("seekbar");
            if (seekRow != null)
                seekRow.setVisibility(View.GONE);
        } else {
            // Successful replies with any other id go to the base handler with the original
            // isDialog.
            super.onMuResponse(reqId, code, respJson, isDialog);
        }
    }

    /**
     * Looks up the view with id mainThreshold and rewrites its titleText. For example, 20 fills
     * the data_thresh string with 20 followed by the MB label.
     */
    void showDataThreshold(Integer val) {
        ViewGroup mainThreshold = (ViewGroup) contentView.findViewById(R.id.mainThreshold);
        TextView titleView = mainThreshold.findViewById(R.id.titleText);
        titleView.setText(getString(R.string.data_thresh, val + " " + getString(R.string.mb)));

    }

    /**
     * On-screen order is app language, naya language, persistent notification, theme (codes 0, 3,
     * 2, 1). Rows are appended to whatever settingsParent already holds.
     */
    private View buildSettingRows() {
        ViewGroup settingsParent = (ViewGroup) contentView.findViewById(R.id.settingsParent);
        settingsParent.addView(buildSettingRow(settingsParent, 0));
        settingsParent.addView(buildSettingRow(settingsParent, 3));
        settingsParent.addView(buildSettingRow(settingsParent, 2));
        settingsParent.addView(buildSettingRow(settingsParent, 1));

        return settingsParent;
    }

    /**
     * Each settingCode selects the title, value, body and click listener, and any code outside 0
     * to 3 throws IllegalArgumentException. body stays null except in the theme row, where it is
     * an empty string and the body view stays visible.
     */
    private View buildSettingRow(ViewGroup parent, int settingCode) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.settings_option_row, parent, false);
        TextView optionView = view.findViewById(R.id.settingValue);
        TextView titleView = view.findViewById(R.id.settingTitle);
        TextView bodyView = view.findViewById(R.id.settingBody);
        ViewGroup rowView = view.findViewById(R.id.row);
        String value;
        String title;
        String body = null;
        switch (settingCode) {
            case 0:

                // The value shown is the language name that AppLocale gives for the current init
                // state code.
                String code = (String) mu.app.getInitState("language");
                AppLocale appLocale = AppLocale.getType(code);
                value = appLocale.getLang();
                title = getString(R.string.master_lng);
                bodyView.setVisibility(View.GONE);
                rowView.setOnClickListener(new LanguageClickListener(this));
                break;

            case 1:
                title = getString(R.string.theme);
                body = "";
                String[] themeTypeList = getResources().getStringArray(R.array.notification_theme_list);
                // Maps stored values to list entries by index: dark gives 1, light gives 2, and
                // anything else, including the default, gives 0. showThemeDialog later finds the
                // selection by comparing this displayed text.
                String notifTheme = (String) mu.app.getClientPref("ClientPref.notificationTheme", "default");
                switch (notifTheme) {
                    case "dark":
                        value = themeTypeList[1];
                        break;
                    case "light":
                        value = themeTypeList[2];
                        break;
                    default:
                        value = themeTypeList[0];
                        break;
                }
                rowView.setOnClickListener(new NotiThemeClickListener(this, optionView));
                break;
            case 2:
                title = getString(R.string.p_notify);
                String[] persistentList = getResources().getStringArray(R.array.notification_list);
                // No default is passed, so the String switch below needs this pref to be set.
                // balance maps to entry 1, speed to 2, and any other value to 0.
                String persistent = (String) mu.app.getClientPref("ClientPref.notifyPersistent");
                switch (persistent) {
                    case "balance":
                        value = persistentList[1];
                        break;
                    case "speed":
                        value = persistentList[2];
                        break;
                    default:
                        value = persistentList[0];
                        break;
                }
                bodyView.setVisibility(View.GONE);

                rowView.setOnClickListener(new PersistentNotifyClickListener(this, optionView));
                break;

            case 3:
                title = getString(R.string.nay_lng);
                String nayaCode = (String) mu.app.getInitState("nayaLanguage");
                nayaLanguage = nayaCode;
                AppLocale nayaLocale = AppLocale.getType(nayaCode);
                value = nayaLocale.getLang();
                bodyView.setVisibility(View.GONE);

                rowView.setOnClickListener(new NayaLngClickListener(this));
                // The row view gets the id naya_lng, so it can be found by that id.
                view.setId(R.id.naya_lng);
                break;

            default:
                throw new IllegalArgumentException("Invalid Setting code : " + settingCode);
        }

        titleView.setText(title);
        optionView.setText(value);
        bodyView.setText(body);


        return view;
    }

    final void showLanguageDialog() {

        // The adapter and the label array come from two separate getLanguages calls. The dialog
        // shows the labels, and the adapter goes to the selection listener.
        ArrayAdapter<AppLocale> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_checked, AppLocale.getLanguages());
        ArrayList<AppLocale> appLocaleList = AppLocale.getLanguages();

        CharSequence[] languages = new CharSequence[appLocaleList.size()];
        CharSequence lang;

        String lngCode = (String) mu.app.getInitState("language");
        int key = 0;
        // key ends at the last position whose code matches the current language ignoring case, or
        // 0 when none matches. For example, with codes en, hi and current code HI, key is 1.
        for (int pos = 0; pos < appLocaleList.size(); pos++) {

            lang = appLocaleList.get(pos).getLang();
            languages[pos] = lang;

            if (mu.string.equalsIgnoreCase(lngCode, appLocaleList.get(pos).code))
                key = pos;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        alertDialogBuilder.setSingleChoiceItems(languages, key, new LanguageSelectListener(this, arrayAdapter));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // The width is set after show(), because the dialog window applies its own layout
        // parameters when shown. The value comes from mu.screen.calculate with 90 and the screen
        // width.
        int reqWidth = mu.screen.calculate(90, mu.screen.getScreenWidth(getActivity()));
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = reqWidth;
        alertDialog.getWindow().setAttributes(lp);
    }

    final void showNayaLanguageDialog() {
        ArrayList<AppLocale> listOfLanguages = new ArrayList<>();

        // This loop reads the languages field, which the local array of the same name declared
        // below shadows only from that line on. The field must already have been filled by
        // onDataLoaded, and each entry must be a String code.
        for (Object language : languages) {
            listOfLanguages.add(AppLocale.getType((String) language));
        }
        // The hosting activity is cast to BaseActivity and also handed to the selection listener.
        BaseActivity baseActivity = (BaseActivity) getActivity();

        ArrayAdapter<AppLocale> arrayAdapter = new ArrayAdapter<>(baseActivity, android.R.layout.simple_list_item_checked, listOfLanguages);

        CharSequence[] languages = new CharSequence[listOfLanguages.size()];
        CharSequence lang;

        // Preselection works as in showLanguageDialog, but it uses the nayaLanguage init state and
        // the server-provided list.
        String lngCode = (String) mu.app.getInitState("nayaLanguage");
        int key = 0;
        for (int pos = 0; pos < listOfLanguages.size(); pos++) {

            lang = listOfLanguages.get(pos).getLang();
            languages[pos] = lang;

            if (mu.string.equalsIgnoreCase(lngCode, listOfLanguages.get(pos).code))
                key = pos;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(baseActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        alertDialogBuilder.setSingleChoiceItems(languages, key, new NayaLanguageSelectListener(this, arrayAdapter, baseActivity));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        int reqWidth = mu.screen.calculate(90, mu.screen.getScreenWidth(baseActivity));
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = reqWidth;
        alertDialog.getWindow().setAttributes(lp);
    }

    void showPersistentNotifyDialog(TextView optionView) {
        String[] persistentList = getResources().getStringArray(R.array.notification_list);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_checked, persistentList);

        // The preselected item is the first entry equal to the row's current text, or 0 if none
        // matches. This relies on buildSettingRow writing an entry from the same array.
        String current = optionView.getText().toString();
        int pos = 0;
        for (int i = 0; i < persistentList.length; i++) {
            if (mu.string.equals(persistentList[i], current)) {
                pos = i;
                break;
            }
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        alertDialogBuilder.setSingleChoiceItems(persistentList, pos, new NotifyPersistentListener(this, arrayAdapter ,  optionView));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        int reqWidth = mu.screen.calculate(90, mu.screen.getScreenWidth(getActivity()));
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = reqWidth;
        alertDialog.getWindow().setAttributes(lp);
    }

    /**
     * Uses the framework android.app.AlertDialog with the cust_dialog layout instead of a choice
     * list. Only the warning message and the two buttons are shown.
     */
    final void showThresholdDialog(TextView bodyView ) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

        View view = View.inflate(getActivity(), R.layout.cust_dialog , null);
        builder.setView(view);

        TextView headingTxt= view.findViewById(R.id.heading);
        TextView message= view.findViewById(R.id.message);
        TextView yes = view.findViewById(R.id.yes);
        TextView cancel = view.findViewById(R.id.cancel);
        EditText inputAmt = view.findViewById(R.id.amount);

        headingTxt.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
        inputAmt.setVisibility(View.GONE);

        message.setPadding(0, 30,0,0);
        message.setText(getString(R.string.warn_data_thresh));
        yes.setText(getString(R.string.ok));
        cancel.setText(getString(R.string.cancel));

        android.app.AlertDialog dialog = builder.create();
        // The feature is requested before show(), while the dialog content is not yet installed.
        // The transparent background leaves only the custom layout visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        cancel.setOnClickListener(new DialogCancelClickListener(this ,dialog));
        // The OK listener gets the caller's body view and the dialog; the cancel listener gets
        // only the dialog.
        yes.setOnClickListener(new DialogYesClickListener(this,bodyView, dialog));

        //To change size of dialog.
        dialog.show();
        int reqWidth = mu.screen.calculate(90, mu.screen.getScreenWidth(getActivity()));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = reqWidth;
        dialog.getWindow().setAttributes(lp);
    }

    private void refreshSettings() {

        // Both replies are required. Until then this returns without touching the section.
        if (alertGroups == null || dataThreshold == null)
            return;

        ViewGroup settingsParent = (ViewGroup) contentView.findViewById(R.id.notifyParent);
        // Clearing first makes repeat calls, such as from onMuResume, replace the rows rather than
        // duplicate them.
        settingsParent.removeAllViews();

        // A key missing from the alert groups gives null and its row is left out. A value present
        // as false still shows the row, in its off state.
        Boolean dataThresholdOn = alertGroups.optBoolean("dataThreshold", null);
        Boolean dataFrmMainOn = alertGroups.optBoolean("dataFromMain", null);
        Boolean appExcessDataOn = alertGroups.optBoolean("appsUsingExcessData", null);
        Boolean packExpiryOn = alertGroups.optBoolean("packExpiries", null);
        Boolean dataOverOn = alertGroups.optBoolean("dataBalOver", null);

        if (dataThresholdOn != null) {
            settingsParent.addView(createThresholdRow(settingsParent, dataThresholdOn));
            // The seekbar row goes right after the threshold row and is visible only while the
            // threshold alert is on. seekbarParent is looked up across the whole content view.
            settingsParent.addView(createSeekBarRow(settingsParent));
            View seekRow = contentView.findViewById(R.id.seekbarParent);
            seekRow.setVisibility(dataThresholdOn ? View.VISIBLE : View.GONE);
        }

        if (dataFrmMainOn != null)
            settingsParent.addView(createNotifyRow(settingsParent, "dataFromMain", dataFrmMainOn));

        if (appExcessDataOn != null)
            settingsParent.addView(createNotifyRow(settingsParent, "appsUsingExcessData", appExcessDataOn));

        if (packExpiryOn != null)
            settingsParent.addView(createNotifyRow(settingsParent, "packExpiries", packExpiryOn));

        if (dataOverOn != null)
            settingsParent.addView(createNotifyRow(settingsParent, "dataBalOver", dataOverOn));

        // These three rows are always shown, and they read local prefs rather than the server
        // reply. Defaults are off for calls and SMS and on for naya messages.
        boolean isCallOn = (Boolean) mu.app.getClientPref("ClientPref.notifyCall", false);
        settingsParent.addView(createSwitchRow(settingsParent, "callRate", isCallOn));

        boolean isSmsOn = (Boolean) mu.app.getClientPref("ClientPref.notifySms", false);
        settingsParent.addView(createSwitchRow(settingsParent, "smsRate", isSmsOn));

        boolean isNayaOn = (Boolean) mu.app.getClientPref("ClientPref.notifyNayaMsg", true);
        settingsParent.addView(createSwitchRow(settingsParent, "nayaMsg", isNayaOn));
    }

    /**
     * The option tag is 0 when enabled and 1 when disabled, and the option text is off_text only
     * when enabled. updateRowState then sets the same values again and colors the body.
     */
    private View createThresholdRow(ViewGroup parent, boolean isEnable) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.settings_row, parent, false);
        TextView titleView = view.findViewById(R.id.titleText);
        TextView bodyView = view.findViewById(R.id.bodyText);
        TextView optionView = view.findViewById(R.id.optionText);

        // dataThreshold is non-null here because refreshSettings checks it before building any
        // row.
        titleView.setText(getString(R.string.data_thresh, dataThreshold + " " + getString(R.string.mb)));
        bodyView.setText(getString(R.string.lbl_thresh));
        optionView.setText(isEnable ? getString(R.string.off_text) : "");
        optionView.setTag(isEnable ? 0 : 1);
        optionView.setEnabled(isEnable);

        updateRowState(view, isEnable);

        // The toggle listener receives the option view, whose tag holds the 0 or 1 state.
        view.setOnClickListener(new DataThresholdToggleListener(this, optionView));
        return view;
    }

    private View createSeekBarRow(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.seekbar_row, parent, false);
        SeekBar seekBar = view.findViewById(R.id.seekbar);
        TextView startMb = view.findViewById(R.id.startMb);
        TextView endMb = view.findViewById(R.id.endMb);

        // The labels show the range 5 to 50 MB, matching the steps of 5 in the progress formula
        // below.
        startMb.setText("5 " + getString(R.string.mb));
        endMb.setText("50 " + getString(R.string.mb));

        // Maps the threshold to a step index by integer division: 5 gives 0, 25 gives 4, 27 also
        // gives 4, and 50 gives 9.
        seekBar.setProgress((dataThreshold - 5) / 5);
        seekBar.setOnSeekBarChangeListener(new DataThresholdSeekListener(this));

        // onMuResponse uses this tag to find the row it shows or hides.
        view.setTag("seekbar");
        return view;
    }

    /**
     * Each supported id maps to a title, a body, a pref key equal to the id, and an action id
     * passed to the listener. An unknown id throws IllegalArgumentException.
     */
    private View createNotifyRow(ViewGroup parent, String notifyId, boolean isEnabled) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.settings_row, parent, false);
        TextView titleView = view.findViewById(R.id.titleText);
        TextView bodyView = view.findViewById(R.id.bodyText);
        TextView optionView = view.findViewById(R.id.optionText);

        String title, body, prefKey, actionId;
        switch (notifyId) {
            case "dataFromMain":
                title = getString(R.string.frm_main);
                body = getString(R.string.lbl_main);
                prefKey = "dataFromMain";
                actionId = "data_frm_main";
                break;
            case "appsUsingExcessData":
                title = getString(R.string.excs_data);
                body = getString(R.string.lbl_excess_data);
                prefKey = "appsUsingExcessData";
                actionId = "apps_excess_data";
                break;
            case "packExpiries":
                title = getString(R.string.pack_exp);
                body = getString(R.string.lbl_pack);
                prefKey = "packExpiries";
                actionId = "pack_exp";
                break;
            case "suspeciousDed":
                title = getString(R.string.sus_ded);
                body = getString(R.string.lbl_sus_ded);
                prefKey = "suspeciousDed";
                actionId = "susp_ded";
                break;
            case "dataBalOver":
                title = getString(R.string.data_over);
                body = getString(R.string.lbl_data_over);
                prefKey = "dataBalOver";
                actionId = "data_over";
                break;
            default:
                throw new IllegalArgumentException("Invalid notification id : " + notifyId);
        }
        titleView.setText(title);
        bodyView.setText(body);
        optionView.setText(isEnabled ? getString(R.string.off_text) : "");
        optionView.setTag(isEnabled ? 0 : 1);
        optionView.setEnabled(isEnabled);

        updateRowState(view, isEnabled);
        view.setOnClickListener(new NotificationToggleListener(this, optionView, actionId, prefKey));

        return view;
    }

    /**
     * Same row shape as createNotifyRow, but the pref keys are the ClientPref keys read in
     * refreshSettings and the listener is ClientPrefToggleListener.
     */
    private View createSwitchRow(ViewGroup parent, String notifyName, boolean isEnabled) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.settings_row, parent, false);
        TextView titleView = view.findViewById(R.id.titleText);
        TextView bodyView = view.findViewById(R.id.bodyText);
        TextView optionView = view.findViewById(R.id.optionText);

        String title, body, prefKey, actionId;
        switch (notifyName) {
            case "callRate":
                title = getString(R.string.call_rte);
                body = getString(R.string.lbl_call_rte);
                prefKey = "ClientPref.notifyCall";
                actionId = "noti_call";
                break;
            case "smsRate":
                title = getString(R.string.sms_rte);
                body = getString(R.string.lbl_sms_rte);
                prefKey = "ClientPref.notifySms";
                actionId = "noti_sms";
                break;
            case "nayaMsg":
                title = getString(R.string.nay_msg);
                body = getString(R.string.lbl_nay_msg);
                prefKey = "ClientPref.notifyNayaMsg";
                actionId = "noti_naya";
                break;
            default:
                throw new IllegalArgumentException("Invalid notification name : " + notifyName);
        }
        titleView.setText(title);
        bodyView.setText(body);
        optionView.setText(isEnabled ? getString(R.string.off_text) : "");
        optionView.setTag(isEnabled ? 0 : 1);
        optionView.setEnabled(isEnabled);

        updateRowState(view, isEnabled);
        view.setOnClickListener(new ClientPrefToggleListener(this, optionView, prefKey, actionId));

        return view;
    }

    /**
     * Same preselection as showPersistentNotifyDialog, using the theme list from which
     * buildSettingRow case 1 takes its displayed value.
     */
    final void showThemeDialog(TextView optionView) {

        String[] themeTypeList = getResources().getStringArray(R.array.notification_theme_list);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_checked, themeTypeList);

        String current = optionView.getText().toString();
        int pos = 0;
        for (int i = 0; i < themeTypeList.length; i++) {
            if (mu.string.equals(themeTypeList[i], current)) {
                pos = i;
                break;
            }
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        alertDialogBuilder.setSingleChoiceItems(themeTypeList, pos, new ThemeDialogClickListener(this, arrayAdapter, optionView));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        int reqWidth = mu.screen.calculate(90, mu.screen.getScreenWidth(getActivity()));
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = reqWidth;
        alertDialog.getWindow().setAttributes(lp);
    }

    /**
     * Sets the on/off look of a row: option text, enabled flag, tag 0 for on and 1 for off, and
     * black or grey body text. It expects a row that has optionText and bodyText views.
     */
    void updateRowState(View rowView, boolean isEnabled) {
        TextView optionView = rowView.findViewById(R.id.optionText);
        TextView bodyView = rowView.findViewById(R.id.bodyText);

        optionView.setText(isEnabled ? getString(R.string.off_text) : "");
        optionView.setEnabled(isEnabled);
        optionView.setTag(isEnabled ? 0 : 1);

        bodyView.setTextColor(mu.screen.getColor(isEnabled ? R.color.colorBlack : R.color.colorGrey));
    }
}
