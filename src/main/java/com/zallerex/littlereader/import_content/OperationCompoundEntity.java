/*
 * Base for import operations on compound entities. initItem copies the parsed record's parent,
 * sort, tag, parameter, name and state values onto the target entity.
 */
package com.zallerex.littlereader.import_content;

import com.zallerex.littlereader.entities.CompoundEntityBase;

public abstract class OperationCompoundEntity<T extends BaseExportEntity, V extends CompoundEntityBase> extends OperationEntity<T, V>
{

	protected void initItem(final T from, final V to)
	{
		to.setParentId(from.parentId);
		to.setSortKey(from.sortKey);
		to.setTagKey(from.tagKey);
		to.setStringParameters(from.paremeters);
		to.setName(from.name);
		to.setStateFlag(from.state);
	}
}
