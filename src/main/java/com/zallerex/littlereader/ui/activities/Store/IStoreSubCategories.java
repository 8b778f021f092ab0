/*
 * Lets a store sub-category view get and set its products-list parent.
 */
package com.zallerex.littlereader.ui.activities.Store;

import com.zallerex.littlereader.help_classes.store.IStoreProductsListParent;

public interface IStoreSubCategories {
	IStoreProductsListParent get_parent();

	void set_parent(IStoreProductsListParent mainTab);
}
