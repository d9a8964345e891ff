/*
 * Shows a text message, optionally recolored, inside the base dialog frame and looks up a check
 * box from its content layout; callers fill the public message fields before showing, since
 * onViewCreated reads them only once.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrilia.mediaplayer.R;

public class AlertDialogFragment extends BaseDialogFragment {
    public CharSequence message;
    public TextView messageView;
    public int messageColor;
    public CheckBox checkBox;

    public AlertDialogFragment() {
        // -1 means keep the layout's text color. As an ARGB int, -1 is opaque white, so that exact
        // color can't be applied through this field.
        this.messageColor = -1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.messageView = view.findViewById(R.id.alert_dialog_message);

        if (this.messageColor != -1)
            this.messageView.setTextColor(this.messageColor);

        this.messageView.setText(this.message);
        this.checkBox = view.findViewById(R.id.dialog_check_for_all);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_alert_content;
    }

    @Override
    public BaseDialogFragment getSelf() {
        return this;
    }
}
