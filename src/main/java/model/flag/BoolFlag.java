/*
 * A mutable boolean box with a public field, so several holders can share and flip one flag.
 */
package model.flag;

public class BoolFlag {

    public boolean enabled;

    public BoolFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
