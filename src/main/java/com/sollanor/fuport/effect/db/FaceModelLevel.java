/*
 * Plain holder for a model name, its integer level, and bit flags recording which fields were
 * read.
 */
package com.sollanor.fuport.effect.db;

public final class FaceModelLevel {
    String modelName;
    int level;
    int fieldFlags = 0;

    public FaceModelLevel(){

    }

    public FaceModelLevel(FaceModelLevel faceModelLevel) {
        this.modelName = faceModelLevel.modelName;
        this.level = faceModelLevel.level;
    }
}
