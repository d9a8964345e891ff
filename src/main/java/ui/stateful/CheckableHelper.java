/*
 * Holds the checked flag and an int state for a Checkable that must also be a View; the
 * constructor cast throws ClassCastException otherwise.
 */
package ui.stateful;

import android.view.View;

public final class CheckableHelper {

    public final View view;
    public boolean checked = false;
    public int state = 0;

    public CheckableHelper(Checkable target){
        view = (View) target;
    }
}
