/*
 * Dialog fragment shown during setup. It inflates its layout and wires two text buttons. One
 * starts SamsungSolutionClickListener with this fragment and its SetupActivity. The other closes
 * the dialog. It also supplies a fixed environment, dimension value and screen name to the
 * MuDialogFragment base.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.zalridor.bi.ui.screen.setup.accessibility.SetupActivity;

public final class SamsungProblemFragment extends MuDialogFragment {

    /**
     * A single static environment is shared by every instance and returned by getMu.
     */
    static final MuEnvironment TAG = MuEnvironment.get("SamsungProblemDialog");

    @Override
    public MuEnvironment getMu() {
        return TAG;
    }

    public static SamsungProblemFragment newInstance() {
        return new SamsungProblemFragment();
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, this two-argument inflate also attaches the layout to that
        // container.
        View view = inflater.inflate(R.layout.samsung_problem_fragment, container);

        // The host must be a SetupActivity or the cast throws ClassCastException.
        SetupActivity activity = (SetupActivity) getActivity();

        TextView followSteps = (TextView) view.findViewById(R.id.solution_samsung);
        TextView close = (TextView) view.findViewById(R.id.samsung_cancel);

        followSteps.setOnClickListener(new SamsungSolutionClickListener(this, activity));
        close.setOnClickListener(new SamsungProblemCloseListener(this));

        return view;
    }

    @Override
    public int dialogDimension() {
        return 2;
    }

    @Override
    public String getAoiScreenName() {
        // This name is used for the screen in the base class's handling.
        return "d_sam";
    }
}
