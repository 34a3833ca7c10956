/*
 * Builds the user-facing text for a USSD balance check from parsed account JSON and from
 * AccountUtils conversions. summarizeBalances condenses the account list into one message, and
 * buildBalanceMessage compares the best reported balance with the parser's balance.
 * populateNavDialog adds one view row per navigation entry to a dialog. Missing data is detected
 * by comparing against the nonula_string placeholder that AccountUtils returns for unknown
 * balances.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.List;
import java.util.regex.Matcher;

final class UssdBalanceFormatter {

    private static final MuEnvironment toolkit = MuEnvironment.get("UssdPullUtils");

    /**
     * With several accounts, each account with a non-negative balance adds a "SUBTYPE value unit"
     * line. The first account without a usable balance replaces whatever was built with an
     * unlimited, free-pack or insufficient message and ends the loop.
     */
    static String summarizeBalances(final AccountType acctType, final List accounts) {

        String balMsg = "";

        for (final Object obj : accounts) {

            final Json acctJson = (Json) obj;

            // A missing balance defaults to -Double.MAX_VALUE, which sends the account to the else
            // branch.
            final double balance = acctJson.optDouble("balance", -Double.MAX_VALUE);
            final AccountType type = AccountType.getTypeParserName(acctJson.optString("type", null));
            final List subtypes = acctJson.optStringList("subtypes");

            if (balance >= 0) {
                if (accounts.size() > 1) {
                    final String simpleBalance = AccountUtils.getKey(type, subtypes);
                    final String key = AccountUtils.getSubtype(simpleBalance);

                    final Pair balPair = AccountUtils.getBalance(type, balance);
                    final String simpleKey = key + " ";
                    final String simpleBal = type.isRupeeAccount
                            ? (String) balPair.second + " " + (String) balPair.first
                            : (String) balPair.first + " " + (String) balPair.second;
                    balMsg = balMsg + simpleKey + simpleBal + "\n";
                } else {
                    // With a single account, use the parser's balance for the requested account type
                    final Pair balance1 = AccountUtils.getParserAccountBal(acctType, accounts);
                    balMsg = formatBalance(balance1, acctType);
                }
            } else {
                if (subtypes.contains("unlimited")) {
                    balMsg = toolkit.screen.getString(R.string.unlimited_balance);
                } else {
                    final double packUsed = acctJson.optDouble("packUsed", -Double.MAX_VALUE);
                    final double packSize = acctJson.optDouble("packSize", -Double.MAX_VALUE);

                    // For example, a pack of size 500 with 200 used leaves 300. If both fields are
                    // missing, both sentinels cancel out to 0, which is shown as a zero balance.
                    final double free = packSize - packUsed;

                    if (free >= 0) {
                        final Pair freeBalance = AccountUtils.getBalance(acctType, free);
                        balMsg = (String) freeBalance.first + " " + (String) freeBalance.second;
                    } else {
                        balMsg = toolkit.screen.getString(R.string.insufficient_balance);
                    }
                }
                break;
            }
        }

        return balMsg;
    }

    /*
    * Fill the dialog with data about mechanisms to get balance if balance not known for that
    * account
    * */
    static void populateNavDialog(final ViewGroup viewGroup, final AccountType type,
                                  JsonArray navData, final String vaidukaName)
    {
        final Context context = toolkit.app.getContext();
        toolkit.log.trace("Came to set nav data in dialog..{}", navData);

        if(navData == null) {
            // A null array is handled the same way as an empty one.
            navData = new JsonArray();
        }

        // With no entries, a single bold-italic row without a divider is added.
        if(navData.size() == 0){
            // If balance alignment data is not available then show a default message
            final View navAlignView = LayoutInflater.from(context).inflate(R.layout.nav_align_row, viewGroup, false);

            final TextView navText = navAlignView.findViewById(R.id.nav_text);
            final View div = navAlignView.findViewById(R.id.nav_text_div);

            div.setVisibility(View.GONE);

            navText.setText(toolkit.screen.getString(R.string.no_nav_data));
            navText.setTypeface(navText.getTypeface(), Typeface.BOLD_ITALIC);

            viewGroup.addView(navAlignView);
            return;
        }

        String header = null;
        for(int i = 0; i < navData.size(); i++){
            final Json navIns = (Json) navData.get(i);
            final View navDataView = LayoutInflater.from(context).inflate(R.layout.nav_align_row, viewGroup, false);

            final TextView navHeader = navDataView.findViewById(R.id.nav_header);
            final TextView navText = navDataView.findViewById(R.id.nav_text);
            final View div = navDataView.findViewById(R.id.nav_text_div);

            navHeader.setTypeface(navHeader.getTypeface(), Typeface.BOLD);
            navText.setTypeface(navText.getTypeface(), Typeface.BOLD);

            final String cmd = navIns.optString("cmd", null);
            navHeader.setVisibility(View.VISIBLE);

            if (i == 0) {
                navHeader.setText(context.getResources().getString(R.string.sorry_balance_not_rec) + " " + vaidukaName);
            } else {
                // Later entries are headed by the previous entry's command
                navHeader.setText(header);
            }

            final String cmdAction;
            if (toolkit.string.isNotBlank(cmd)) {
                // Only a full match against the USSD number pattern counts as a dialable command.
                final Matcher matcher = PhoneContact.USSD_NUMBER.matcher(cmd);

                if (matcher.matches()) {
                    // A ussd number is dialled
                    cmdAction = context.getResources().getString(R.string.call_cmd, cmd);
                } else {
                    // Any other command is sent as an sms
                    cmdAction = context.getResources().getString(R.string.sms_cmd, cmd);
                }
            } else {
                cmdAction = context.getResources().getString(R.string.open_app);
            }
            header = cmdAction;

            final String rawText = navIns.optString("text", null).trim();
            // A blank text ends rendering, so no later entries get rows.
            if(toolkit.string.isBlank(rawText)) {
                // If parser is unable to extract any text then the ussd response had no data for alignment
                div.setVisibility(View.GONE);
                navText.setText(context.getResources().getString(R.string.no_nav_data));
                navText.setTypeface(navText.getTypeface(), Typeface.BOLD_ITALIC);
                viewGroup.addView(navDataView);
                return;
            }

            final String navType = navIns.optString("type", null);
            // A "bal" entry shows the decorated response only when one of its parsed accounts has
            // the requested type; otherwise it shows the raw text.
            if(navType.equals("bal")) {
                // If the alignment data from the parser also has a balance and it
                // is for the same account as we wanted to get balance for, then show
                // the decorated ussd response
                final Json parserData = navIns.optJson("parseResults");
                final JsonArray accountData = parserData.optJsonArray("accounts", null);
                boolean isForSameAcct = false;
                for(int j = 0; j < accountData.size(); j++){
                    final Json parserAcctJson = (Json) accountData.get(j);
                    final AccountType parserType = AccountType.getTypeParserName(
                            parserAcctJson.optString("type", null));
                    if(parserType.equals(type)) {
                        isForSameAcct = true;
                        break;
                    }
                }
                if(isForSameAcct) {
                    navText.setText(AccountUtils.getDecoratedUssd(
                            parserData.optString("decorated", null), type));
                } else {
                    navText.setText(rawText);
                }
            } else {
                // Use the original ussd response
                navText.setText(rawText);
            }

            viewGroup.addView(navDataView);
        }
    }

    /**
     * acctList must hold at least one account, because the first entry is read directly. The
     * checks run in order: pack data, several accounts, a missing response, then the comparison of
     * balances.
     */
    static String buildBalanceMessage(final AccountType accountType, final Json response,
                                      final List acctList) // Can be 1 or > 1 accounts
    {
        final Context context = toolkit.app.getContext();

        final Json firstAccount = (Json) acctList.get(0);

        final double packUsed = firstAccount.optDouble("packUsed", -Double.MAX_VALUE);
        final double packSize = firstAccount.optDouble("packSize", -Double.MAX_VALUE);
        // Pack usage on the first account takes priority over all balance checks.
        if((packUsed >= 0) || (packSize >= 0)) {
            return toolkit.screen.getString(R.string.dropped_ussd_msg);
        }

        if (acctList.size() > 1) {
            return context.getResources().getString(R.string.ussd_msg_more_accounts,
                    AccountUtils.getTitle(accountType, null));
        }

        if (response == null) {
            // Send a generic message if success response is not returned by the parser.
            return context.getResources().getString(R.string.ussd_msg_no_usages, AccountUtils.getTitle(accountType, null));
        }

        // The best balance is used only when it was reported for the requested account type
        double ussdBal = -Double.MAX_VALUE;

        final AccountType balanceType = (AccountType) response.opt("accountType");
        // The best balance is only used when the response's account type is the requested type;
        // otherwise it stays at the sentinel, which getBalance turns into nonula_string.
        if (accountType == balanceType) {
            ussdBal = response.optDouble("bestBalance", -Double.MAX_VALUE);
        }

        final Pair ussdBalance = AccountUtils.getBalance(accountType, ussdBal);

        final Pair parserBal = AccountUtils.getParserAccountBal(accountType, acctList);

        if (((String) ussdBalance.first).equals(context.getResources().getString(R.string.nonula_string))) {
            // No usable balance was reported for this account
            return context.getResources().getString(R.string.ussd_msg_no_usages, AccountUtils.getTitle(accountType, null));
        }

        if(((String) parserBal.first).equals(context.getResources().getString(R.string.nonula_string))){
            // The parser could not extract anything for this account
            return context.getResources().getString(R.string.ussd_msg_no_data);
        }

        // The comparison uses the formatted strings, so two balances that round to the same string
        // count as equal.
        if (((String) ussdBalance.first).equals((String) parserBal.first)) {
            return context.getResources().getString(R.string.ussd_msg_same_bal);
        }

        final String ussdAmount = formatBalance(ussdBalance, accountType);
        final String pAmount = formatBalance(parserBal, accountType);

        // The USSD amount is the first format argument and the parser amount is the second.
        return context.getResources().getString(R.string.ussd_msg, ussdAmount, pAmount);
    }

    /**
     * Joins the value and unit of a balance, with the unit first for rupee accounts
     */
    private static String formatBalance(final Pair balance, final AccountType accountType) {
        return accountType.isRupeeAccount
                ? (String) balance.second + " " + (String) balance.first
                : (String) balance.first + " " + (String) balance.second;
    }

}
