/*
 * Deletes a path depth-first, children before their folder, after a first pass that counts every
 * entry so progress has a fixed total. count and remove walk the tree the same way, each entry
 * counting 1. A folder holding two files gives a total of 3 and reports 1/3, 2/3, then 3/3. Both
 * counters are reset on each execute.
 */
package com.zallerex.littlereader.utils;

import java.io.File;
import java.io.IOException;

/**
 * Deletes a file or a whole folder tree, the counterpart of FileExtractor. Progress is reported
 * as removed entries out of all entries of the tree, the root included.
 */
public class FileRemover {
    private final String _path;
    private final IProgressListener _progressListener;
    private int _total;
    private int _removed;

    public FileRemover(String path, IProgressListener progressListener) {
        _path = path;
        _progressListener = progressListener;
    }

    /**
     * Returns true when nothing is left at the path (also when nothing was there). Throws when an
     * entry could not be deleted; entries deleted before that stay deleted.
     */
    public boolean execute() throws IOException {
        File root = new File(_path);
        if (!root.exists())
            return true;

        _total = count(root);
        _removed = 0;
        remove(root);
        return true;
    }

    private int count(File file) {
        int result = 1;
        if (file.isDirectory()) {
            // listFiles returns null for a folder that cannot be listed; that folder then counts
            // as one entry.
            File[] children = file.listFiles();
            if (children != null)
                for (File child : children)
                    result += count(child);
        }
        return result;
    }

    private void remove(File file) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null)
                for (File child : children)
                    remove(child);
        }

        // A failed delete is an error only if the entry still exists, so an entry that vanished
        // meanwhile still counts as removed.
        if (!file.delete() && file.exists())
            throw new IOException("Cannot delete " + file.getAbsolutePath());

        _removed++;
        if (_progressListener != null)
            _progressListener.onProgressChanged(_total, _removed);
    }
}
