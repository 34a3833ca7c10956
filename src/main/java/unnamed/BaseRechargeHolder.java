/*
 * Abstract list-row holder that keeps the activity and the most recently bound plan values in
 * package-visible fields. It also attaches a click listener that reads those fields when the row
 * is tapped.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

abstract class BaseRechargeHolder extends RecyclerView.ViewHolder {

	final BaseActivity activity;

	String simSerial;
	Json planJson;
	String number;
	String opCode;
	String crCode;
	boolean quickRecharge;
	boolean pastRecharge;

	BaseRechargeHolder(BaseActivity activity, View itemView) {
		super(itemView);
		this.activity = activity;
	}

	/**
	 * Only stores values; subclasses call it first, so a later tap on a recycled row sees whatever
	 * was bound last.
	 */
	void bind(String simSerial, String opCode, String crCode, String rechargeAccount,
			Json planJson, boolean isQuickRecharge, boolean pastRecharge) {
		this.simSerial = simSerial;
		this.opCode = opCode;
		this.crCode = crCode;
		this.number = rechargeAccount;
		this.planJson = planJson;
		this.quickRecharge = isQuickRecharge;
		this.pastRecharge = pastRecharge;
	}

	void attachClickListener(View container) {
		container.setOnClickListener(new PlanClickListener(this));
	}

}
