package com.zallerex.littlereader.ui.custom;

/**
 * Content of a playback tab that the host activity can reload or point at a product.
 */
public interface ISupportContent {
	/**
	 * Reads the content again, e.g. after the database or the media library changed.
	 */
	void reloadContent();

	/**
	 * Shows the folder (course or category) id and, where the content has one, its item.
	 */
	void openProduct(int id, int type);
}
