/*
 * Grid adapter base that adds a reload entry point.
 */
package com.zallerex.littlereader.data_access_layer;

public abstract class AdapterItemAbstract extends AdapterGrid{

    public abstract void reload(boolean isReload);
}
