/*
 * Stand-in for the Android-PromptDialog library's settings (me.leefeng.promptlibrary).
 */
package me.leefeng.promptlibrary;

public class Builder {
    boolean touchAble = true;
    boolean withAnim = true;

    /** Whether a touch outside, or back, may close the dialog. */
    public Builder touchAble(boolean touchAble) {
        this.touchAble = touchAble;
        return this;
    }

    public Builder withAnim(boolean withAnim) {
        this.withAnim = withAnim;
        return this;
    }
}
