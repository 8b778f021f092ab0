/*
 * Callback contract between the fragment and its grid and tree. It supplies the shared folder
 * tree, the stored current folder and the layout mode, and routes each view's actions by the
 * sender's tag.
 */
package com.zallerex.littlereader.ui.custom;

import com.zallerex.littlereader.data_access_layer.IFoldersProvider;

/**
 * Link from the category grid and tree back to the fragment that hosts them: it gives the folder
 * tree and the current folder, and receives their actions.
 */
public interface IFragmentCategoriesLink extends IFoldersProvider {
	/**
	 * True when only the grid is shown (no folder tree beside it).
	 */
	boolean isPortraitOrientation();

	int getFolderId();

	void setFolderId(int folderId);

	/**
	 * @param tag sender tag (PlaybackCategoriesGrid.Tag or PlaybackCategoriesTree.Tag)
	 * @param actionId action id of the sender
	 * @param value folder id (Integer) or path (String)
	 */
	void actionOccurred(String tag, int actionId, Object value);
}
