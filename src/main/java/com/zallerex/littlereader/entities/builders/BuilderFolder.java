/*
 * Builds folders. A stored record becomes a FolderSemester when its parent id equals
 * ProviderFolder.RootCourseId, and a plain Folder otherwise. A type code of -11 creates a blank
 * FolderSemester, and any other code a blank Folder with content NONE.
 */
package com.zallerex.littlereader.entities.builders;

import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.entities.Folder;
import com.zallerex.littlereader.entities.FolderBase;
import com.zallerex.littlereader.entities.FolderSemester;
import com.zallerex.littlereader.entities.helpers.Common;

public class BuilderFolder extends BuilderEntity<FolderBase, Folder>
{
    private final static String GenerateFolderException = "Folder Builder can't generate folder with more fresh protocol version (%d) then current (%d)";

    @Override
    public Folder getUnit(FolderBase item)
    {
        // Only protocol version 1 or lower is accepted; newer records throw
        // UnsupportedOperationException.
        if (item.getVersion() > 1)
            throw new UnsupportedOperationException(String.format(GenerateFolderException, 1, item.getVersion()));

        // -11 marks the semester root
        return (item.getParentId() == ProviderFolder.RootCourseId) ? new FolderSemester(item) : new Folder(item);
}

    @Override
    public Folder getUnit(int type)
    {
        return (type == -11) ? FolderSemester.create() : Folder.create(Common.EFolderContent.NONE);
    }
}
