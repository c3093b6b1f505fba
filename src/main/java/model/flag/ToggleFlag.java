/*
 * A mutable boolean box whose false default is always replaced by the constructor's value.
 */
package model.flag;

public class ToggleFlag {
    public boolean enabled = false;

    public ToggleFlag(boolean value) {
        enabled = value;
    }
}
