/*
 * Screen state named "post_rec_req" that shows a given message with a cancel button. It keeps the
 * fragment and recording id in package-visible fields so PostRecordCancelClickListener can cancel
 * that recording and dismiss the dialog.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

final class PostRecordReqLoader extends ScreenState {

    /**
     * Package-visible so the cancel listener can use this environment's ui services.
     */
    static final MuEnvironment LOG = MuEnvironment.get("PostRecordReqLoader");
    UssdPullFragment fragment;
    /**
     * Holds the value passed as requestId; the cancel listener passes it to cancelRecording.
     */
    String recordingId;
    private String message;

    PostRecordReqLoader(UssdPullFragment fragment, String requestId, String message) {
        this.fragment = fragment;
        this.recordingId = requestId;
        this.message = message;
    }

    @Override
    String getStateName() {
        return "post_rec_req";
    }


    @Override
    public View createView(ViewGroup muroot, ViewGroup dataroot) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        View v = inflater.inflate(R.layout.muukha_ussd_dialog_post_recording_request, muroot, false);
        TextView msg = v.findViewById(R.id.muukha_ussd_message);
        Button cancel = v.findViewById(R.id.muukha_ussd_cancel_button);
        msg.setText(message);
        // Each createView call wires a fresh listener bound to this loader.
        cancel.setOnClickListener(new PostRecordCancelClickListener(this));
        return v;
    }
}
