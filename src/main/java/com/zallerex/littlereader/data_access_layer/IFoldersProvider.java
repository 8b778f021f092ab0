/*
 * Contract for any object that can supply the folder tree as an ITreeFolders.
 */
package com.zallerex.littlereader.data_access_layer;

import com.zallerex.littlereader.data_access_layer.views.ITreeFolders;

public interface IFoldersProvider {
    public ITreeFolders getTree();
}
