/*
 * Test button that requests a bill for the selected SIM and stores the returned result on the test
 * activity.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

import java.util.Calendar;

public final class SendBillClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public SendBillClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		Calendar c = TestActivity.getEnv().date.getCalendarInstance();
		c.setTimeInMillis(TestActivity.getEnv().date.getTime());
		c.set(Calendar.MONTH, Calendar.JANUARY);
		// The period passed is the beginning of the current month. The account is the first entry
		// from getGoogleAccounts, so that list must have at least one entry.
		TestActivity.setBillResult(this.activity, TestActivity.getEnv().ui.vaaduka.sendBill(TestActivity.getEnv(), this.activity, TestActivity.getSelectedSerial(this.activity)
					, TestActivity.getEnv().date.getBeginningOfMonth(TestActivity.getEnv().date.getTime()), (String)(TestActivity.getEnv().android.getGoogleAccounts()).get(0)));
	}
}
