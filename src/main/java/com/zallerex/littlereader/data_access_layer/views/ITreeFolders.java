/*
 * Lists the operations on a tree of view entities grouped by level, with lookup by id and access
 * to the root.
 */
package com.zallerex.littlereader.data_access_layer.views;

import com.zallerex.littlereader.entities.IEntity;

import java.util.List;

public interface ITreeFolders {
	final static int MaxLevel = 4;

	void add(int level, List<IViewEntity> folders);
	
	boolean isEmpty();
	
	IViewEntity getById(int id);
	IViewEntity getRoot();
	IViewEntity getNew(IEntity entity);
}
