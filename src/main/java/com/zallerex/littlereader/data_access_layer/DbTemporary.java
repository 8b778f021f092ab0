/*
 * Treats the two databases as one snapshot. save backs up both helpers and records state 1 in
 * AppState, clear deletes both backups and records 0, and restore copies the backups back before
 * clearing.
 */
package com.zallerex.littlereader.data_access_layer;

import com.zallerex.littlereader.data_access_layer.app_state.AppState;
import com.zallerex.littlereader.help_classes.MediaPath;
import com.zallerex.littlereader.import_content.DescriptorFile;

public class DbTemporary {

    public DbTemporary() {
    }

    public void save() {
        DbHelper.createBackup();
        DbProductHelper.createBackup();
        AppState.setDbState(1);
    }

    public boolean exists() {
        return DbHelper.isBackupExists() || DbProductHelper.isBackupExists();
    }

    public void clear() {
        DbHelper.deleteBackup();
        DbProductHelper.deleteBackup();
        AppState.setDbState(0);
    }

    public void restore() {
        // The products file is restored only if the main restore succeeds.
        if (DbHelper.restoreBackup()) {
            DbProductHelper.restoreBackup();
        }

        new DescriptorFile().deleteStructureFile();
        MediaPath.purge();

        clear();
    }
}
