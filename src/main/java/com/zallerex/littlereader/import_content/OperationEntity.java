/*
 * One import step applied to a parsed entity: subclasses implement execute and report which of
 * five operation kinds they are. The base holds the target proxy until releaseTarget keeps only
 * its id.
 */
package com.zallerex.littlereader.import_content;

import com.zallerex.littlereader.entities.proxy.IProxyEntity;

public abstract class OperationEntity<T extends AbstractEntity, V extends IProxyEntity>
{
	public int targetId;
	private V _target;

	protected OperationEntity()
	{
	}

	protected V getTargetItem()
	{
		return _target;
	}

	public void setTargetItem(final V entity)
	{
		_target = entity;

	}

	/**
	 * Needs a target to have been set; it copies the target's id into targetId and then drops the
	 * reference.
	 */
	protected void releaseTarget()
	{
		targetId = _target.getId();
		_target = null;
	}

	public abstract void execute(T src);

	public abstract EOperationType getType();

	public enum EOperationType
	{
		NORMAL, SKIP, REPLACE, COMBINE, RENAME;
	}
}
