package com.sybelia.model_hn.tiqu;

/**
 * The sheet's text to copy to the clipboard.
 */
public class TiQuEventBean2 {
    private String text;

    public TiQuEventBean2(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
