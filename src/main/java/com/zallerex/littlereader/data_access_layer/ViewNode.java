/*
 * Wraps an entity as a node in a tree, with a fixed parent link and a child list. It forwards id,
 * name, base type and parent id to the wrapped entity and always reports its own view type as
 * ENTITY.
 */
package com.zallerex.littlereader.data_access_layer;

import com.zallerex.littlereader.data_access_layer.views.IViewNode;
import com.zallerex.littlereader.entities.IEntity;
import com.zallerex.littlereader.entities.helpers.Common;

import java.util.ArrayList;
import java.util.List;

public class ViewNode implements IViewNode {

	private IEntity _item;
	private final ViewNode _parent;
	/**
	 * Stays null until the first child is added, so for a leaf hasSubNodes is false and
	 * getSubNodes returns null.
	 */
	private List<ViewNode> _subNodes;
	
	public ViewNode(IEntity el, ViewNode parent)
	{
		_item = el;
		_parent = parent;
	}

	public boolean hasSubNodes()
	{
		return _subNodes != null;
	}

	public void addSubNode(IEntity p)
	{
		if (_subNodes == null)
			_subNodes = new ArrayList<ViewNode>();

		_subNodes.add(new ViewNode(p, this));
	}

	/**
	 * The node is appended as is; its parent field is final and is not reset to this node.
	 */
	public void addSubNode(ViewNode node)
	{
		if (_subNodes == null)
            _subNodes = new ArrayList<ViewNode>();

        _subNodes.add(node);
	}

	public List<ViewNode> getSubNodes()
	{
		return _subNodes;
	}
	
	public int getId() {
		return _item.getId();
	}

	public String getName() {
		return _item.getName();
	}

	@Override
	public IViewNode.EType getType() {
		return IViewNode.EType.ENTITY;
	}

	public Common.EType getBaseType() {
		return _item.getBaseType();
	}

	public int getParentId() {
		return _item.getParentId();
	}

	/**
	 * Unchecked cast: asking for the wrong T fails where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	public <T extends IEntity> T value() {
		return (T)_item;
	}
	
	public ViewNode getParent() {
		return _parent;
	}
}
