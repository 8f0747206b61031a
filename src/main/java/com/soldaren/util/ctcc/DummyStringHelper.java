package com.soldaren.util.ctcc;

/**
 * Returns an empty string for any keyword and sort type.
 */
public class DummyStringHelper {
    public static String process(String keyword, String sortType) {
        return "";
    }
}
