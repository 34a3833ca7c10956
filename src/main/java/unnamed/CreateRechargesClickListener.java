/*
 * Test button that bulk-creates recharges through the recharge monitor for a run of sequential
 * numbers.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

public final class CreateRechargesClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public CreateRechargesClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		// Each number is the base plus i, for i from 0 to 29, and gets two create calls. Each call
		// has a random amount from 10 to 109, and the last flag is true when i is a multiple of 3
		// (0, 3, ..., 27).
		for (int i = 0; i < 30; ++i) {
			long number = 9035227213L + i;
			TestActivity.getEnv().ui.rechargeMonitor.createNewRecharge(TestActivity.getEnv(), this.activity, String.valueOf(number),
					"TG", "KA", "net.one97.paytm", (int) (Math.random() * 100) + 10, null,
					null, "xyz", (i % 3 == 0));
			TestActivity.getEnv().ui.rechargeMonitor.createNewRecharge(TestActivity.getEnv(), this.activity, String.valueOf(number),
					"TG", "KA", "net.one97.paytm", (int) (Math.random() * 100) + 10, null,
					null, "xyz", (i % 3 == 0));
		}
	}
}
