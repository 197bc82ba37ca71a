package com.qd.netprotocol;

/** Names the server uses for its forms; the JSON carries the constant's name. */
public final class NdDataConst {
    private NdDataConst() {
    }

    /** How a form is shown. */
    public enum FormStyle {
        TITLE, BOOK_LIST, READ_PROGRESS, TOP_TXT, LINEAR_SCROLLING, SIGN_IN, OPT_WIDGET_BUTTON, DETAIL_WEB
    }

    public enum AlignType {
        LEFT, CENTER
    }

    /** What a button item does. */
    public enum MockType {
        NONE, DETAIL_COMMENT_REWARD
    }
}
