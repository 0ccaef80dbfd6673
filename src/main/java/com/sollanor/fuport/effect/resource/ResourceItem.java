/*
 * Holds a resource's name and path. The constructor leaves the public id field unset.
 */
package com.sollanor.fuport.effect.resource;

public class ResourceItem {
    public String path;
    public String name;
    public String id;

    public ResourceItem(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
