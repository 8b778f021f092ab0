/*
 * Pairs a preset id with a bit set of flags that mark it as a game, a course, or both. Each test
 * reads its own bit.
 */
package com.zallerex.littlereader.presentation_module;

public class PresetInfo {
    /**
     * FLAG_GAME is 1 and FLAG_COURSE is 2, so flags 3 make both isGame() and isCourse() true.
     */
    public static final int FLAG_GAME = 1<<0;
    public static final int FLAG_COURSE = 1<<1;

    private int _id;
    private int _flags;

    public PresetInfo(int id) {
        this(id, 0);
    }

    public PresetInfo(int id, int flags) {
        _id = id;
        _flags = flags;
    }

    public int getId() { return _id; }

    public int getFlags() { return _flags; }

    public boolean isGame() {
        return (_flags & FLAG_GAME) != 0;
    }

    public boolean isCourse() {
        return (_flags & FLAG_COURSE) != 0;
    }
}
