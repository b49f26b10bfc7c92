package com.quavavex.shoppinglist.util;

/**
 * Annotation to suppress Lint warnings
 * 
 */
public @interface SuppressLint {
    /**
     * Mirrors the shape of the Android Lint annotation so code can carry it by name.
     */
    String value();
}
