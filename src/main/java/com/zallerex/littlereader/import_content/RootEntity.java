/*
 * Loads one export XML file lazily, by node kind. Each kind (folders, words, links and so on) gets
 * its own holder, filled the first time it is requested by a full SAX pass over the file. During
 * that pass the parser reports every element to add, which keeps only elements of the kind being
 * loaded and turns each attribute into an entity value. Holders are kept through soft references,
 * so once the garbage collector drops one, the next request reparses the file for that kind. Each
 * entry's isObsolete flag marks kinds already loaded, so later passes ignore their elements.
 */
package com.zallerex.littlereader.import_content;

import android.util.Log;

import com.zallerex.littlereader.import_content.HolderEntity.HolderElement;
import com.zallerex.littlereader.import_content.HolderEntity.HolderFolder;
import com.zallerex.littlereader.import_content.HolderEntity.HolderGroup;
import com.zallerex.littlereader.import_content.HolderEntity.HolderGroupItem;
import com.zallerex.littlereader.import_content.HolderEntity.HolderLink;
import com.zallerex.littlereader.import_content.HolderEntity.HolderPreset;
import com.zallerex.littlereader.import_content.HolderEntity.HolderPresetGame;
import com.zallerex.littlereader.import_content.HolderEntity.HolderProfile;
import com.zallerex.littlereader.import_content.HolderEntity.HolderSemesters;
import com.zallerex.littlereader.import_content.HolderEntity.HolderSet;
import com.zallerex.littlereader.import_content.HolderEntity.HolderWord;
import com.zallerex.littlereader.import_content.XmlParserStructure.INodeHandler;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class RootEntity implements INodeHandler
{
	/**
	 * Element names are matched exactly, case included, so an element must be spelled like Set,
	 * Links or GroupItem to be collected.
	 */
	private static final String NODE_FOLDER = "FOLDER", NODE_SEMESTER = "SEMESTER", NODE_PRESET = "PRESET", NODE_ELEMENT = "ELEMENT"
			, NODE_WORD = "WORD", NODE_SET = "Set", NODE_LINK = "Links", NODE_PRESET_GAMES = "GAMEPROFILES"
			, NODE_PRESET_PROFILES = "PRESETPROFILES", NODE_GROUP = "GROUPS", NODE_GROUP_ITEM = "GroupItem";

	/**
	 * One cache entry per known element name; add ignores any element whose name is not a key
	 * here.
	 */
	private final Map<String, EntryHolder> _entries;

	private final String _filePath;

	@SuppressWarnings("unchecked")
	public RootEntity(final String filePath)
	{
		_filePath = filePath;
		_entries = new HashMap<String, EntryHolder>();
		_entries.put(NODE_FOLDER, new EntryHolder());
		_entries.put(NODE_SEMESTER, new EntryHolder());
		_entries.put(NODE_PRESET, new EntryHolder());
		_entries.put(NODE_WORD, new EntryHolder());
		_entries.put(NODE_ELEMENT, new EntryHolder());
		_entries.put(NODE_SET, new EntryHolder());
		_entries.put(NODE_LINK, new EntryHolder());
		_entries.put(NODE_PRESET_GAMES, new EntryHolder());
		_entries.put(NODE_PRESET_PROFILES, new EntryHolder());
		_entries.put(NODE_GROUP, new EntryHolder());
		_entries.put(NODE_GROUP_ITEM, new EntryHolder());
	}

	@SuppressWarnings("unchecked")
	private void parse(final String anotherNode)
	{
		try
		{
			BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(_filePath));
			for (EntryHolder eh : _entries.values())
				if (!eh.isObsolete && eh.holder == null)
					eh.holder = new SoftReference<HolderEntity>(createByNode(anotherNode));

			new XmlParserStructure().parseAll(inputStream, this);

			inputStream.close();
		}
		catch (Exception e)
		{
			Log.e(RootEntity.class.getSimpleName(), "parse", e);
		}
	}

	/**
	 * Called once per XML start element. It skips unknown names, kinds marked obsolete, and kinds
	 * whose soft reference is empty because they were never requested or were collected. Otherwise
	 * it appends a new entity and passes it each attribute as a name/value pair.
	 */
	public void add(final String nodeName, final Attributes attrs)
	{
		EntryHolder holder = _entries.get(nodeName);
		if (holder == null || holder.isObsolete)
			return;

		HolderEntity<? extends AbstractEntity> items = holder.holder.get();
		if (holder.holder.get() == null)
			return;

		AbstractEntity item = items.getNew();
		for (int i = 0, len = attrs.getLength(); i < len; i++)
			item.addValue(attrs.getLocalName(i), attrs.getValue(i));
	}

	public HolderPreset getPresets()
	{
		return (HolderPreset) get(NODE_PRESET);
	}

	public HolderFolder getFolders()
	{
		return (HolderFolder) get(NODE_FOLDER);
	}

	public HolderSemesters getSemesters()
	{
		return (HolderSemesters) get(NODE_SEMESTER);
	}

	public HolderWord getWords()
	{
		return (HolderWord) get(NODE_WORD);
	}

	public HolderElement getElements()
	{
		return (HolderElement) get(NODE_ELEMENT);
	}

	public HolderSet getSets()
	{
		return (HolderSet) get(NODE_SET);
	}

	public HolderPresetGame getGames()
	{
		return (HolderPresetGame) get(NODE_PRESET_GAMES);
	}

	public HolderProfile getProfiles()
	{
		return (HolderProfile) get(NODE_PRESET_PROFILES);
	}

	public HolderGroup getGroups()
	{
		return (HolderGroup) get(NODE_GROUP);
	}

	public HolderGroupItem getGroupsItems()
	{
		return (HolderGroupItem) get(NODE_GROUP_ITEM);
	}

	public HolderLink getLinks()
	{
		return getLinks(false);
	}

	public HolderLink getLinks(boolean openedLonger)
	{
		return (HolderLink) get(NODE_LINK, openedLonger);
	}

	private HolderEntity<? extends AbstractEntity> get(final String nodeName)
	{
		return get(nodeName, false);
	}

	/**
	 * Returns the cached holder while its soft reference still holds it. Otherwise it builds an
	 * empty holder, caches it and reparses the file to fill it. For example, calling getWords and
	 * then getFolders reads the file twice, once per kind, and a later getWords reuses the first
	 * result unless it was collected.
	 */
	private HolderEntity<? extends AbstractEntity> get(final String nodeName, final boolean openedLonger)
	{
		EntryHolder holder = _entries.get(nodeName);
		HolderEntity items = holder.holder.get();
		if (items == null)
		{
			items = createByNode(nodeName);
			holder.holder = new SoftReference<HolderEntity>(items);
			// The entry is active during this parse; afterwards it is always
			// marked obsolete again, so later parses for other nodes skip it.
			holder.isObsolete = false;
			parse(nodeName);
			holder.isObsolete = true;
		}

		return items;
	}

	/**
	 * Maps an element name to a new empty holder of the matching type, or returns null for any
	 * name it does not know.
	 */
	@SuppressWarnings("rawtypes")
	private HolderEntity createByNode(final String nodeName)
	{
		if (nodeName.equals(NODE_FOLDER))
		{
			return new HolderFolder();
		}
		else if (nodeName.equals(NODE_SEMESTER))
		{
			return new HolderSemesters();
		}
		else if (nodeName.equals(NODE_PRESET))
		{
			return new HolderPreset();
		}
		else if (nodeName.equals(NODE_WORD))
		{
			return new HolderWord();
		}
		else if (nodeName.equals(NODE_ELEMENT))
		{
			return new HolderElement();
		}
		else if (nodeName.equals(NODE_SET))
		{
			return new HolderSet();
		}
		else if (nodeName.equals(NODE_LINK))
		{
			return new HolderLink();
		}
		else if (nodeName.equals(NODE_PRESET_PROFILES))
		{
			return new HolderProfile();
		}
		else if (nodeName.equals(NODE_PRESET_GAMES))
		{
			return new HolderPresetGame();
		}
		else if (nodeName.equals(NODE_GROUP))
		{
			return new HolderGroup();
		}
		else if (nodeName.equals(NODE_GROUP_ITEM))
		{
			return new HolderGroupItem();
		}
		else
			return null;
	}

	/**
	 * Per-kind cache slot. Its soft reference starts empty, so add ignores the kind until get
	 * installs a holder.
	 */
	private static class EntryHolder
	{
		private SoftReference<HolderEntity> holder;
		private boolean isObsolete;

		public EntryHolder()
		{
			holder = new SoftReference<HolderEntity>(null);
		}
	}

}
