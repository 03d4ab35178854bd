package com.evrara.apmsticker.fragment.tab;

/**
 * Pairs an index with a title
 */
public class TitledIndex {
    // attributes
    private int index;
    private String title;

    /**
     * Both fields are set only here; the class exposes no setters.
     */
    public TitledIndex(int index, String title) {
        this.index = index;
        this.title = title;
    }

    // getters

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }
}
