/*
 * Describes a tree node wrapping a statistics-bearing entity. It exposes parent and child links,
 * its level and path, expansion state for display, and flags for new or updated entries.
 */
package com.zallerex.littlereader.data_access_layer.views;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IStatisticsSupport;

import java.util.List;

public interface IViewEntity extends IViewNode {
	
	boolean isUpdated();
	boolean isNew();
	
	int getLevel();
	
	Common.EType getBaseType();
	<T extends IStatisticsSupport> T value();
	
	//<-- Hierarchy
	IViewEntity getParent();
	int getParentId();
	
	boolean hasChilds();
	List<IViewEntity> getSubNodes();
	boolean isParent(int id);
	
	String getPath();
	//-->
	
	//<-- Hierarchy supporting
	boolean isExpanded();
	void setExpanded(boolean isIt);
	//-->
	
	void setStatus(int levelCount, int level2);
}
