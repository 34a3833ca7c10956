/*
 * Help-link handler built on MuSingleClickListener: logs "sam_ques" and shows a new
 * SamsungProblemFragment dialog on the activity's fragment manager, tagged with the
 * dialog_samsung_problem string.
 */
package unnamed;

import android.view.View;

final class SamsungQuestionClickListener extends MuSingleClickListener {
    final SamsungLangFragment fragment;

    SamsungQuestionClickListener(SamsungLangFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMuSingleClick(View view) {
        fragment.logAction("sam_ques");
        SamsungProblemFragment.newInstance().show(fragment.activity.getSupportFragmentManager(), fragment.getString(R.string.dialog_samsung_problem));
    }
}
