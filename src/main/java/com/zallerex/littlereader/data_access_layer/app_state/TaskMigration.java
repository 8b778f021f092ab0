/*
 * Runs a migration as a LongTask on the given executor. run calls the context's beforeMigration,
 * executes Migration from the version passed to the constructor, and hands the MigrationResult to
 * the context's onCompleted; publishProgress is not called here.
 */
package com.zallerex.littlereader.data_access_layer.app_state;

import com.zallerex.littlereader.data_access_layer.content.IContentAction;
import com.zallerex.littlereader.data_access_layer.tasks.LongTask;

import java.util.concurrent.ExecutorService;

public class TaskMigration extends LongTask<IMigrationContext>
        implements IContentAction {
    
    private final MigrationVersion _version;
    
    public TaskMigration(ExecutorService s, IMigrationContext context, MigrationVersion version) {
        super(s, context);
        _version = version;
    }

    public void run() {
        final IMigrationContext context = getContext();
        context.beforeMigration();
        final Migration.MigrationResult result = new Migration().execute(_version);
        context.onCompleted(result);
    }
}
