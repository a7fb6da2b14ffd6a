package com.sybelia.model_hn.tiqu;

/**
 * A streamed line of extracted text, or the end marker "识别完毕，请显示底部菜单".
 */
public class TiQuEventBean {
    private String text;

    public TiQuEventBean(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
