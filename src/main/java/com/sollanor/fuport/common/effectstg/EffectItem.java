/*
 * Mutable record of an effect's path, type, id, version, status and filter level; toString prints
 * only the first four, labelled EngineInfo.
 */
package com.sollanor.fuport.common.effectstg;

public final class EffectItem {
    public String path;
    public int type;
    public int effectID;
    public int version;
    public int status;
    public int filterLevel;

    @Override
    public final String toString() {
        return "EngineInfo{path='" + this.path + '\'' + ", type=" + this.type + ", effectID=" + this.effectID + ", version=" + this.version + '}';
    }
}
