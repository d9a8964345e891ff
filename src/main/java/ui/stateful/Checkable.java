/*
 * Single-method contract that reports whether an object is checked.
 */
package ui.stateful;

public interface Checkable {
    boolean isChecked();

}
