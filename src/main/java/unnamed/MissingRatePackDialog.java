/*
 * Dialog that asks for a missing rate pack on a SIM: a pack name, or a numeric recharge value when
 * takeRc is set, plus an expiry date. One of two factories puts the values into the arguments, and
 * onMuCreate reads them. onMuCreateView shows either a one-time hint view or the entry view, and
 * swaps between them with a slide transition. The listener classes in this package call its
 * package-private methods to validate input, open the picker and save the account. The chosen Date
 * travels from picker to save as a tag on dateText.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.mu.ds.Json;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class MissingRatePackDialog extends MuDialogFragment {

  /**
   * Shared environment; getMu returns it, and it supplies the screen, date, string and ui helpers
   * used below.
   */
  final static MuEnvironment log = MuEnvironment.get(MissingRatePackDialog.class.getSimpleName());

  /**
   * Comes straight from the arguments, or from the account Json's "simSerial" key, in which case
   * it is null when that key is absent.
   */
  private String simSerial;
  /**
   * showHelp asks for the hint view first. takeRc switches from pack-name entry to a recharge
   * value of up to four characters, and widens the date range from 3 months to 12.
   */
  private boolean showHelp, takeRc;
  /**
   * Set by createEntryView. Its pack_date_tag tag holds the selected Date, which isDateSelected
   * and the save listener read.
   */
  TextView dateText;
  /**
   * Account data from the Json factory. It is null for the serial factory, and then no fields are
   * pre-filled.
   */
  private Json pack;

  @Override
  public MuEnvironment getMu() {
    return log;
  }

  /**
   * Builds the dialog for a SIM serial with no earlier account data.
   */
  public static MissingRatePackDialog newInstance(String simSerial,
      boolean takeRc, boolean showHelp) {

    Bundle args = new Bundle(3);
    args.putString("simSerial", simSerial);
    args.putBoolean("showHelp", showHelp);
    args.putBoolean("takeRc", takeRc);

    MissingRatePackDialog dialog = new MissingRatePackDialog();
    dialog.setArguments(args);

    return dialog;
  }

  /**
   * Builds the dialog from account data wrapped as a parcelable. The hint is off, and the SIM
   * serial is later read from the Json instead of the arguments.
   */
  public static MissingRatePackDialog newInstance(Json accountInfo, boolean takeRc) {

    ParcelableJson accParcel = new ParcelableJson(accountInfo);

    Bundle args = new Bundle(3);
    args.putBoolean("showHelp", false);
    args.putParcelable("accParcel", accParcel);
    args.putBoolean("takeRc", takeRc);

    MissingRatePackDialog dialog = new MissingRatePackDialog();
    dialog.setArguments(args);

    return dialog;
  }

  @Override
  public void onMuCreate(Bundle savedInstanceState) {
    super.onMuCreate(savedInstanceState);

    this.showHelp = getArguments().getBoolean("showHelp");
    this.takeRc = getArguments().getBoolean("takeRc");

    // Whether accParcel is present tells which factory built the dialog.
    ParcelableJson accParcel = getArguments().getParcelable("accParcel");
    if (accParcel != null) {
      this.pack = accParcel.toJson();
      this.simSerial = pack.optString("simSerial", null);
    } else {
      this.simSerial = getArguments().getString("simSerial");
    }
  }

  @Override
  public void onMuStart() {
    Dialog md = getDialog();

    // With no dialog there is no window to size, so the method returns early.
    if (md == null) {
      return;
    }

    WindowManager.LayoutParams params = md.getWindow().getAttributes();
    // The width comes from screen.calculate with 90 and the activity's screen width; the height is
    // left unchanged.
    params.width = log.screen.calculate(90, log.screen.getScreenWidth(getActivity()));
    md.getWindow().setAttributes(params);
  }

  @Override
  public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.add_rate_pack_root, container, false);

    ViewGroup parent = root.findViewById(R.id.content_root);
    // swapContent reads this transition's DISAPPEARING duration, so the container must have it set
    // before any swap.
    parent.setLayoutTransition(log.screen.getSlideTransitionRight(getActivity()));
    // The hint appears only when help is requested and the settings do not yet record it as shown;
    // saveRateAccount records it.
    View child = (showHelp && !log.ui.uiSettings.isHintShownForAddPack()) ?
        createHintView(parent) : createEntryView(parent);
    swapContent(parent, child);

    return root;
  }

  View createEntryView(ViewGroup parent) {
    View child = LayoutInflater.from(getContext()).inflate(R.layout.add_rate_pack_input, parent, false);
    Button addBtn = child.findViewById(R.id.add_btn),
            cancelBtn = child.findViewById(R.id.cancel_btn);
    EditText rateInput = child.findViewById(R.id.rate_input);
    View dateInput = child.findViewById(R.id.date_view);
    dateText = child.findViewById(R.id.date_input);

    if (takeRc) {
      log.screen.setText(child, R.id.input_label, R.string.rchrg_value);
      log.screen.setText(child, R.id.main_title_txt, R.string.dialog_header_rchrg_value);

      rateInput.setInputType(InputType.TYPE_CLASS_PHONE);
      // LengthFilter keeps at most four characters, so typing 12345 leaves 1234; the digit filter
      // is applied as well.
      rateInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4), createDigitFilter()});
    }

    if (pack != null) {
      List subtypes = pack.optNewJsonArray("subtypes");
      int rchargeValue = pack.optInt("rechargeValue", 0);
      AccountType accountType = (AccountType) pack.opt("accountType");
      // Long.MIN_VALUE marks a missing expiry, so the expiry > 0 check below skips it.
      long expiry = pack.optLong("expiry", Long.MIN_VALUE);

      // With no subtypes, the name is the account type's title; otherwise it is built from the
      // subtypes.
      String packName = subtypes.isEmpty() ? AccountUtils.getTitle(accountType, subtypes) :
          AccountUtils.getUiSubtype(subtypes);

      if (takeRc) {
        // A recharge value of 0, which is also the default for a missing key, leaves the field
        // empty instead of showing 0.
        if (rchargeValue > 0) {
          rateInput.setText(String.valueOf(rchargeValue));
        }
      } else {
        rateInput.setText(packName);
      }

      if (expiry > 0) {
        Date date = new Date(expiry);
        setSelectedDate(date);
      }
    }

    dateInput.setOnClickListener(new InputClickListener(this));
    addBtn.setOnClickListener(new SavePackClickListener(this, rateInput));
    cancelBtn.setOnClickListener(new CancelPackClickListener(this));

    return child;
  }

  /**
   * The full Date is kept as the tag for saving, while the text shows it formatted with the MMM dd
   * pattern.
   */
  void setSelectedDate(Date date) {
    dateText.setTag(R.id.pack_date_tag, date);
    dateText.setText(log.date.formatDate(date, "MMM dd"));
  }

  private View createHintView(ViewGroup parent) {
    View child = LayoutInflater.from(getContext()).inflate(R.layout.add_rate_pack_hint, parent, false);
    Button nextBtn = child.findViewById(R.id.next_btn);
    Button exitBtn = child.findViewById(R.id.exit_btn);

    nextBtn.setOnClickListener(new NextPackClickListener(this, parent));
    exitBtn.setOnClickListener(new ExitClickListener(this));

    return child;
  }

  void swapContent(final ViewGroup parent, final View child) {
    // Called from onMuCreateView and from NextPackClickListener with the same content container.
    if (parent.getChildCount() > 0) {
      // Remove the old views, then add the new one once the removal animation is over
      for (int i = parent.getChildCount() - 1; i >= 0; i--) {
        // Removing from the last index down keeps the remaining indices valid.
        parent.removeViewAt(i);
      }
      long delay = parent.getLayoutTransition().getDuration(LayoutTransition.DISAPPEARING);
      // Adding only after the disappearing duration keeps the new view's entry from overlapping
      // the old view's exit.
      parent.postOnAnimationDelayed(new AddViewRunnable(this, parent, child), delay);
    } else {
      parent.addView(child);
    }
  }

  /**
   * Expects a value that has passed validateInput and a non-null expiry. parseInt throws on
   * non-numeric text in recharge mode, and getTime throws on null.
   */
  void saveRateAccount(String value, Date expiry) {

    if (showHelp && !log.ui.uiSettings.isHintShownForAddPack()) {
      log.ui.uiSettings.setAddPackHintShown();
    }

    String subtype = null;
    int rateCard = 0;
    // Exactly one of subtype or rateCard carries the input. For example, "199" with takeRc gives
    // rateCard 199 and subtype null; without takeRc, "Night" gives subtype "Night" and rateCard 0.
    if (takeRc) {
      rateCard = Integer.parseInt(value);
    } else {
      subtype = value;
    }

    // The expiry is moved to the end of its day before it is passed on.
    log.ui.vaaduka.addRateAccount(log, this, simSerial, subtype, rateCard,
        log.date.getEndOfDay(expiry.getTime()));
  }

  /**
   * A pack name only has to be non-blank, while a recharge value goes through isValidRate. Each
   * failure shows a toast and returns false.
   */
  boolean validateInput(String rate) {
    if (takeRc) {
        return isValidRate(rate);
    } else {
        if (log.string.isBlank(rate)) {
          log.screen.showToast(R.string.enter_pack_name);
          return false;
        }
        return true;
    }
  }

  /**
   * Only an int greater than zero passes. Blank or unparsable text such as "12a" shows a toast;
   * "0" and "-5" parse but fail without one.
   */
  private boolean isValidRate(String rate) {
    if (log.string.isBlank(rate)) {
      log.screen.showToast(R.string.enter_valid_rchrg);
      return false;
    }

    boolean valid = false;
    try {
      int value = Integer.parseInt(rate);
      valid = value > 0;
    } catch (NumberFormatException e) {
      log.screen.showToast(R.string.enter_valid_rchrg);
    }

    return valid;
  }

  /**
   * Both the visible text and the Date tag must be present; if either is missing, a toast asks for
   * the date.
   */
  final boolean isDateSelected() {
    String date = dateText.getText().toString();
    if (log.string.isBlank(date)) {
      log.screen.showToast(R.string.enter_ru_cut_date);
      return false;
    }

    Date selected = (Date) dateText.getTag(R.id.pack_date_tag);
    if (selected == null) {
      log.screen.showToast(R.string.enter_ru_cut_date);
      return false;
    }
    return true;
  }

  void showDatePicker() {
    Calendar calendar = log.date.getCalendarInstance();
    int yr = calendar.get(Calendar.YEAR);
    int mth = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    // No date-set listener is passed, because the custom positive and negative buttons handle the
    // choice and the cancel.
    final DatePickerDialog picker = new DatePickerDialog(getActivity(), R.style.PickerTheme, null, yr, mth, day);
    picker.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DatePickerSetListener(this, picker));
    picker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DatePickerCancelListener2(this));

    // Now is read before add, because add changes this same calendar.
    Date now = calendar.getTime();
    // Add N months to current to get max date
    calendar.add(Calendar.MONTH, takeRc ? 12 : 3);
    Date max = calendar.getTime();
    // Allowed range runs from the start of today to the end of the day N months ahead. For
    // example, on 10 January the last day is 10 January next year with takeRc, and 10 April
    // otherwise.
    picker.getDatePicker().setMinDate(log.date.getBeginningOfDay(now));
    picker.getDatePicker().setMaxDate(log.date.getEndOfDay(max.getTime()));
    picker.show();
  }

  private InputFilter createDigitFilter() {
    return new DigitsOnlyFilter(this);
  }

  @Override
  public String getAoiScreenName() {
    return "d_miss_pack";
  }

}
