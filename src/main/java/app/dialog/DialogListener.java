/*
 * A marker type for dialog callbacks. The base dialog casts stored listeners to ButtonListener,
 * and InputDialogFragment casts them to InputListener.
 */
package app.dialog;

public interface DialogListener {
    interface ButtonListener extends DialogListener {
        void onButtonClick(BaseDialogFragment instance, int id);
    }

    interface InputListener extends DialogListener {
        void onInput(BaseDialogFragment instance, CharSequence input);
    }
}
