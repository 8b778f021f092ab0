/*
 * Keeps an ordered, growable list of imported entities of one kind. The subclass creates each
 * entity through create, and getNew appends it, so callers fill the list one parsed record at a
 * time. Each nested holder binds the element type to a concrete entity class, and some add a sort
 * that orders items by a parent or key id. Iteration, indexing, size and getItems all read the
 * same backing list, so a change made through one is seen by the others.
 */
package com.zallerex.littlereader.import_content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class HolderEntity<T extends AbstractEntity> implements Iterable<T>
{

	/**
	 * Backing list shared with subclasses; getItems hands it out directly, so a caller that
	 * modifies the returned list changes the holder's contents.
	 */
	protected final ArrayList<T> _items;

	protected HolderEntity()
	{
		_items = new ArrayList<T>();
	}

	/**
	 * Creates a blank entity, appends it at the end and returns it so the caller can fill its
	 * values; the new item's index is size() - 1.
	 */
	public T getNew()
	{
		T item = create();
		_items.add(item);
		return item;
	}

	protected abstract T create();

	public List<T> getItems()
	{
		return _items;
	}

	public int size()
	{
		return _items.size();
	}

	@Override
	public Iterator<T> iterator()
	{
		return _items.iterator();
	}

	public void clear()
	{
		_items.clear();
		_items.ensureCapacity(0);
	}

	public T get(int index)
	{
		return _items.get(index);
	}

	public static class HolderFolder extends HolderEntity<EntityFolder>
	{
		@Override
		protected EntityFolder create()
		{
			return new EntityFolder();
		}

		/**
		 * Orders folders by ascending parentId. Collections.sort is stable, so folders with the
		 * same parentId keep the order they were added in; for example, parentIds 3, 1, 3 become
		 * 1, 3, 3 with the two 3s in their original order.
		 */
		public void sort()
		{
			Collections.sort(_items, new Comparator<EntityFolder>() {
				public int compare(EntityFolder lhs, EntityFolder rhs) {
					return lhs.parentId - rhs.parentId;
				};
			});
		}
	}

	public static class HolderSemesters extends HolderEntity<EntityFolderSemester>
	{
		@Override
		protected EntityFolderSemester create()
		{
			return new EntityFolderSemester();
		}
	}

	public static class HolderPreset extends HolderEntity<EntityLRPreset>
	{
		@Override
		protected EntityLRPreset create()
		{
			return new EntityLRPreset();
		}
	}

	public static class HolderWord extends HolderEntity<EntityWord>
	{
		@Override
		protected EntityWord create()
		{
			return new EntityWord();
		}
	}

	public static class HolderElement extends HolderEntity<EntityElement>
	{
		@Override
		protected EntityElement create()
		{
			return new EntityElement();
		}

		/**
		 * Uses the same ascending parentId ordering for elements; ties keep their insertion order.
		 */
		public void sort()
		{
			Collections.sort(_items, new Comparator<EntityElement>() {
				public int compare(EntityElement lhs, EntityElement rhs) {
					return lhs.parentId - rhs.parentId;
				};
			});
		}
	}

	public static class HolderSet extends HolderEntity<EntitySet>
	{
		@Override
		protected EntitySet create()
		{
			return new EntitySet();
		}
	}

	public static class HolderLink extends HolderEntity<EntityLink>
	{
		@Override
		protected EntityLink create()
		{
			return new EntityLink();
		}

		/**
		 * Orders links by ascending keyId instead of parentId; links with the same keyId keep
		 * their insertion order.
		 */
		public void sortByKey()
		{
			Collections.sort(_items, new Comparator<EntityLink>() {
				public int compare(EntityLink lhs, EntityLink rhs) {
					return lhs.keyId - rhs.keyId;
				};
			});
		}
	}

	public static class HolderPresetGame extends HolderEntity<EntityGameProfile>
	{
		@Override
		protected EntityGameProfile create()
		{
			return new EntityGameProfile();
		}
	}

	public static class HolderProfile extends HolderEntity<EntityPresetProfile>
	{
		@Override
		protected EntityPresetProfile create()
		{
			return new EntityPresetProfile();
		}
	}

	public static class HolderGroup extends HolderEntity<EntityGroup>
	{
		@Override
		protected EntityGroup create()
		{
			return new EntityGroup();
		}
	}

	public static class HolderGroupItem extends HolderEntity<EntityGroupItem>
	{
		@Override
		protected EntityGroupItem create()
		{
			return new EntityGroupItem();
		}

		/**
		 * Sorts group items by ascending parentId, keeping insertion order among equal ids.
		 */
		public void sort()
		{
			Collections.sort(_items, new Comparator<EntityGroupItem>() {
				public int compare(EntityGroupItem lhs, EntityGroupItem rhs) {
					return lhs.parentId - rhs.parentId;
				};
			});
		}
	}
}
