/*
 * Callback contract for a migration run: a hook called before it starts, progress reporting, and
 * the result kinds it can end with.
 */
package com.zallerex.littlereader.data_access_layer.app_state;

import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.data_access_layer.tasks.ITaskContext;

public interface IMigrationContext
        extends ITaskContext<Migration.MigrationResult>, IActionContext {

    void beforeMigration();

    void publishProgress(int ready, int total);

    public static enum EMigrationResult
    {
        NORMAL, ERROR
    }
}
