/*
 * A plain holder of a category, a label and the detector's score for it.
 */
package com.lm.cvlib.common;

/**
 * One face attribute, e.g. category "gender" with label "male", or category "age" with label "25".
 */
public class TTAttribute {
    public String category;
    public String label;
    public float score;

    @Override
    public String toString() {
        // Prints like "gender:male(0.9)"; a null field prints as "null".
        return category + ":" + label + "(" + score + ")";
    }
}
