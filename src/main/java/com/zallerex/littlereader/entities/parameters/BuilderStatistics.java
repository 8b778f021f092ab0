/*
 * A process-wide registry that maps integer statistics keys to builders. It creates
 * ICustomStatistics objects from a key, a parent notifier and a parameter string. The single
 * instance comes from a holder class, so it is built on first use. Callers register builders with
 * addBuilder before getStatistics can resolve their key.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.interfaces.ICustomStatistics;

import java.util.HashMap;
import java.util.Map;

public class BuilderStatistics {
    private final Map<Integer, IBuilderStatistics> _builders;

    //region lazy initialization

    private static class LazyHolder {
        private static final BuilderStatistics _instance = new BuilderStatistics();
    }

    //endregion

    //region c-tor

    private BuilderStatistics() {
        _builders = new HashMap<>();
    }

    public static final BuilderStatistics getInstance() {
        return LazyHolder._instance;
    }

    //endregion

    //region public static methods

    public static void addBuilder(IBuilderStatistics builder) {
        getInstance().add(builder);
    }
    public static ICustomStatistics getStatistics(int type, INotifier parent, String parameters) {
        try {
            // An unknown key makes get return null, so this call throws NullPointerException. That
            // exception, and any exception from create, is rethrown as IllegalArgumentException
            // with the cause attached.
            return getInstance()._builders.get(type).create(parent, parameters);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("BuilderStatistics - Builder not found by StatKey", e);
        }
    }

    //endregion

    //region private methods

    private void add(IBuilderStatistics builder) {
        try {
            // The key comes from the builder itself, so any exception thrown by getStatKey is
            // rethrown as IllegalArgumentException.
            _builders.put(builder.getStatKey(), builder);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("BuilderStatistics - StatKey already exists", e);
        }
    }

    //endregion
}
