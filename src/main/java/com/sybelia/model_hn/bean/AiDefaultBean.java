package com.sybelia.model_hn.bean;

/**
 * AI tool reply whose data is a link (e.g. the PDF made by /tool/png_to_pdf/).
 */
public class AiDefaultBean {
    private String data;

    public String getData() {
        return data;
    }
}
