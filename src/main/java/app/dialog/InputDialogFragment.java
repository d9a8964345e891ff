/*
 * A dialog with one text field. It opens the soft keyboard when its view is created and hides it
 * again on dismiss. Its positive button swaps the base click handler for onConfirm, which passes
 * the entered text to an InputListener and closes the dialog.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.garrilia.mediaplayer.R;

public class InputDialogFragment extends BaseDialogFragment {
    public TextInputLayout inputLayout;
    public EditText inputEditText;
    public CharSequence hint;
    /**
     * -1 keeps the layout's input type; any other value is applied to the field as its input type.
     */
    public int inputType = -1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.inputEditText = view.findViewById(R.id.dialog_input_text_edit_text);
        this.inputLayout = view.findViewById(R.id.dialog_input_text_input_layout);

        if (this.hint != null)
            this.inputLayout.setHint(this.hint);

        // Replaces the handler set in the base onViewCreated, so the base's ButtonListener cast
        // never runs for this button.
        this.positiveButton.setOnClickListener(this::onConfirm);

        if (this.inputType != -1)
            this.inputEditText.setInputType(this.inputType);

        // Focus comes first so the forced keyboard types into this field.
        this.inputEditText.requestFocus();
        // show keyboard
        ((InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
            .toggleSoftInput(
                InputMethodManager.SHOW_FORCED,
                0
            );
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_input_content;
    }

    @Override
    public BaseDialogFragment getSelf() {
        return this;
    }

    /**
     * Hides the keyboard using the field's window token before the base dismiss handling runs.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        ((InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
            .hideSoftInputFromWindow(
                this.inputEditText.getWindowToken(),
                0
            );

        super.onDismiss(dialog);
    }

    /**
     * The positive listener must be an InputListener set through setPositiveButton. The text is
     * passed as the field's own Editable, not as a String copy.
     */
    public void onConfirm(View view) {
        ((DialogListener.InputListener)this.positiveListener).onInput(
            this,
            this.inputEditText.getText()
        );
        this.dismiss();
    }
}
