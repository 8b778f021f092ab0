/*
 * A Comparator that orders download-list wrappers by the store sort mode given at construction.
 * Size sorts largest first and Alphabetical sorts titles ascending. Any other mode compares
 * installing dates newest first when both wrappers have an entity.
 */
package com.zallerex.littlereader.ui.activities.Store.Downloads;

import com.zallerex.littlereader.StoreApi.WrapperProductMain;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;

import java.util.Comparator;

public class SoreSortComparer implements Comparator<WrapperProductMain>
{
	private ActivityStore.EStoreSortMode _sortMode;
		
	
	public SoreSortComparer(ActivityStore.EStoreSortMode sortMode) {
		_sortMode = sortMode;
	}
	
	@Override
	public int compare(WrapperProductMain lhs, WrapperProductMain rhs) 
	{
		switch (_sortMode)
		{
			case Size:
				// Arguments reversed, so for sizes 5 and 2 the result is negative for (5, 2) and 5
				// comes first.
				return Float.compare(rhs.getSize(), lhs.getSize()); 						
			case Alphabetical:
				return lhs.getTitle().compareTo(rhs.getTitle());  					
			default:
				if (rhs.getProductEntity() != null && lhs.getProductEntity() != null)
				{
					// Reversed arguments give descending order, so recent installs lead.
					return (rhs.getProductEntity().getInstallingDate()).compareTo(lhs.getProductEntity().getInstallingDate());
				}
								
				// Wrappers with an entity come before those without. Two entity-less wrappers
				// compare as equal.
				if (rhs.getProductEntity() == null)
				{
					return lhs.getProductEntity() == null ? 0 : 1;
				}
				
				return -1;					
		}		
	}
}
