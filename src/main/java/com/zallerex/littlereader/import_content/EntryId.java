/*
 * Immutable pair of an id and its sort key, built by EntityLRPreset.fillList.
 */
package com.zallerex.littlereader.import_content;

public class EntryId {
    public final int id;
    public final int sortKey;
    public EntryId(int id , int sortKey) {
        this.id = id;
        this.sortKey = sortKey;
    }
}
