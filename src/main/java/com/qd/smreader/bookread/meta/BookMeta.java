package com.qd.smreader.bookread.meta;

/** The metadata of a .qdo file: the book's name and the ndaction that opens it. */
public class BookMeta {
    private final String name;
    private final String ndAction;

    BookMeta(String name, String ndAction) {
        this.name = name;
        this.ndAction = ndAction;
    }

    public String getName() {
        return name;
    }

    public String getNdAction() {
        return ndAction;
    }
}
