/*
 * A base for the app's dialogs. Callers configure it with chained setters that fill public fields,
 * then showDialog adds it to an activity's fragment manager. onCreateView wraps the subclass's
 * content layout in a frame picked by style. onViewCreated binds the title, subtitle, icon and
 * buttons from the fields and hides any that are null, and onResume sizes and centres the window.
 * The click handlers pass the dialog and the button id back to the stored listeners.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garrilia.mediaplayer.R;

/**
 * Every subclass shown extends the raw type, so T falls back to BaseDialogFragment and the chained
 * setters return that type.
 */
public abstract class BaseDialogFragment <T extends BaseDialogFragment> extends androidx.fragment.app.DialogFragment
{
    public Drawable icon;
    public CharSequence subTitleText;
    public CharSequence titleText;
    public CharSequence negativeText;
    public CharSequence positiveText;
    public DialogListener negativeListener;
    public DialogListener positiveListener;
    /**
     * Picks the frame in onCreateView: 1 and 3 each have their own layout, and any other value,
     * including the default 0, gives the default frame.
     */
    public int style;

    public Button positiveButton;
    public Button negativeButton;
    public ImageView iconView;
    public TextView titleView;
    public TextView subTitleView;

    /**
     * Set by setContext or onAttach, and read by the setters, showDialog and subclasses.
     */
    public Context context;

    public static final String TAG = BaseDialogFragment.class.getSimpleName();

    @Override
    public void onResume() {
        Dialog dialog = getDialog();

        Window window = dialog.getWindow();

        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // Width is a fraction of the display: 85% in portrait and 50% otherwise. For example, a
        // 1080 px wide portrait screen gives 918 px and a 2340 px wide landscape one gives 1170
        // px. Height wraps the content.
        int orientation = getResources().getConfiguration().orientation;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            window.setLayout((int) (size.x * 0.85), height);
        }
        else
        {
            window.setLayout((int) (size.x * 0.50), height);
        }

        window.setGravity(Gravity.CENTER);
        // Clears the window background so that only the frame layout's own background shows.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These views come from the frame layout, so every frame must define these ids. Subclasses
        // call super first and then look up their own content views.
        this.iconView = view.findViewById(R.id.dialog_icon);
        this.negativeButton = view.findViewById(R.id.dialog_negative_button);
        this.positiveButton = view.findViewById(R.id.dialog_positive_button);
        this.titleView = view.findViewById(R.id.dialog_title);
        this.subTitleView = view.findViewById(R.id.dialog_sub_title);

        if (this.icon != null)
            this.iconView.setImageDrawable(this.icon);
        else {
            this.iconView.setVisibility(View.GONE);
        }

        if (this.negativeText == null)
            this.negativeButton.setVisibility(View.GONE);
        else
        {
            this.negativeButton.setText(this.negativeText);
            // Removes any drawables the layout put on the button, so it shows text only.
            this.negativeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }

        if (this.positiveText == null)
            this.positiveButton.setVisibility(View.GONE);
        else
        {
            this.positiveButton.setText(this.positiveText);
            this.positiveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }

        if (this.titleText == null)
            this.titleView.setVisibility(View.GONE);
        else
            this.titleView.setText(this.titleText);

        if (this.subTitleText == null)
            this.subTitleView.setVisibility(View.GONE);
        else
            this.subTitleView.setText(this.subTitleText);

        // The listener and dismiss run only when a positive listener is set, while the negative button
        // below always runs dismiss.
        this.positiveButton.setOnClickListener(v -> {
            if (this.positiveListener != null)
            {
                ((DialogListener.ButtonListener)this.positiveListener).onButtonClick(
                        getSelf(), Dialog.BUTTON_POSITIVE
                );
                getSelf().dismiss();
            }
        });

        this.negativeButton.setOnClickListener(v -> {
            if (this.negativeListener != null)
                ((DialogListener.ButtonListener)this.negativeListener).onButtonClick(
                        getSelf(), Dialog.BUTTON_NEGATIVE
                );

            getSelf().dismiss();
        });
    }

    @Override
    public Context getContext() {
        // Returns whichever context came last, from setContext or from onAttach.
        return context;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A dialog not retained across configuration changes is closed whenever the fragment
        // pauses, for example when the app goes to the background.
        if ( ! getRetainInstance() )
            dismiss();
    }

    public abstract T getSelf();
    public abstract int getLayoutResId();

    /**
     * Each setter resolves its resource through context at once, so setContext must come first.
     * The fields are read only when the view is created, so set them before showing.
     */
    public T setIcon(int icon) {
        this.icon = context.getDrawable(icon);
        return getSelf();
    }

    public T setTitle(int title) {
        this.titleText = context.getString(title);
        return getSelf();
    }

    public T setSubTitle(int subTitle) {
        this.subTitleText = context.getString(subTitle);
        return getSelf();
    }

    /**
     * Has effect only if set before onCreateView inflates the frame.
     */
    public T setStyle(int style) {
        this.style = style;
        return getSelf();
    }

    /**
     * The base click handler casts this listener to DialogListener.ButtonListener, while
     * InputDialogFragment expects an InputListener here instead.
     */
    public T setPositiveButton(int text, DialogListener listener) {
        this.positiveText = context.getText(text);
        this.positiveListener = listener;
        return getSelf();
    }

    public T setNegativeButton(int text, DialogListener listener) {
        this.negativeText = context.getText(text);
        this.negativeListener = listener;
        return getSelf();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the fragment's theme and the platform dialog animation; the window's size and
        // background are set later in onResume.
        Dialog dialog = new Dialog(requireContext(), getTheme());
        dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        return dialog;
    }

    public T setContext(Context context) {
        this.context = context;
        return getSelf();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        LinearLayout dialogView;
        switch (this.style) {
            case 1:
                dialogView = (LinearLayout) inflater.inflate(
                        R.layout.dialog_layout_playbooks,
                        container,
                        false
                );
                break;
            case 3:
                dialogView = (LinearLayout) inflater.inflate(
                        R.layout.dialog_layout_iphone,
                        container,
                        false
                );
                break;
            default:
                dialogView = (LinearLayout) inflater.inflate(
                        R.layout.dialog_layout_default,
                        container,
                        false
                );
        }

        // The content goes in at index 1, so each frame needs at least one child before it, and
        // any later children of the frame follow the content.
        View content = inflater.inflate(this.getLayoutResId(), dialogView, false);
        dialogView.addView(content, 1);

        return dialogView;
    }

    public void showDialog() {

        // Only an AppCompatActivity provides the fragment manager used here. Any other context, or
        // none, only logs an error and nothing is shown.
        if (this.context instanceof AppCompatActivity) {
            show(((AppCompatActivity) this.context).getSupportFragmentManager(), null);
        }
        else
            Log.e(TAG, "Context not instance of AppCompatActivity");
    }
}
