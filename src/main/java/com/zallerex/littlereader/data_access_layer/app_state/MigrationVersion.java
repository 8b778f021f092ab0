/*
 * Immutable major and minor version pair, ordered by major first and then minor: {1.3} is less
 * than {1.4}, while {2.0} is not less than {1.4}.
 */
package com.zallerex.littlereader.data_access_layer.app_state;

public class MigrationVersion {

    public final int Major;
    public final int Minor;

    public MigrationVersion(int major, int minor) {
        Major = major;
        Minor = minor;
    }

    public boolean less(MigrationVersion other) {
        return Major < other.Major || (Major == other.Major && Minor < other.Minor);
    }

    /**
     * {0.0} is what AppState.getMigrationVersion returns when the version cannot be read.
     */
    public boolean isEmpty() {
        return Major == 0 && Minor == 0;
    }

    public static final MigrationVersion CURRENT = new MigrationVersion(1, 4);

    @Override
    public String toString() {
        return String.format("{%d.%d}", Major, Minor);
    }
}
