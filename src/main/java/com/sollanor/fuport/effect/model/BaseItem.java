/*
 * Plain mutable holder; both fields are public, can be reassigned and are not checked for null.
 */
package com.sollanor.fuport.effect.model;

/**
 * An item shown by an operation slot: its id (reported as the project) and the path it opens.
 */
public class BaseItem {
    public String id;
    public String path;

    public BaseItem(String id, String path) {
        this.id = id;
        this.path = path;
    }
}
