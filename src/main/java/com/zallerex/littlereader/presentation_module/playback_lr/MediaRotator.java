/*
 * Serves the media elements of one word per category and keeps their order turning over between
 * plays. newWord loads the word's elements whose files exist, getNext and getRandomNext hand them
 * out, update gathers each moved category into a pool with fresh sort keys, and commit saves that
 * pool through the element provider. With keep-voice on, the first element handed out in each
 * audio category records its file tag, and later requests in that category prefer an element with
 * the same tag. reset turns keep-voice off and empties the pool and tags.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import com.zallerex.littlereader.data_access_layer.ProviderElement;
import com.zallerex.littlereader.data_access_layer.ProviderEntity;
import com.zallerex.littlereader.entities.Element;
import com.zallerex.littlereader.entities.LRElement;
import com.zallerex.littlereader.entities.helpers.Common.EElementCategory;
import com.zallerex.littlereader.help_classes.RandomHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import static com.zallerex.littlereader.entities.helpers.Common.EElementCategory.AUDIO_NORMAL;
import static com.zallerex.littlereader.entities.helpers.Common.EElementCategory.AUDIO_SPLIT;
import static com.zallerex.littlereader.entities.helpers.Common.EElementCategory.PICTURE;
import static com.zallerex.littlereader.entities.helpers.Common.EElementCategory.PICTURE_AUDIO;
import static com.zallerex.littlereader.entities.helpers.Common.EElementCategory.VIDEO;

public class MediaRotator
{
    /**
     * One list per category, filled by newWord in the provider's sort-key order.
     */
    private final Map<EElementCategory, List<Element>> _mediaHolder;
    /**
     * Holds a key only for the two audio categories: a null value means no tag recorded yet, and
     * categories without a key never take part in tag matching.
     */
    private final Map<EElementCategory, String> _mediaTags;
    /**
     * Position of the element getNext returns next when rotating; update uses it as the new start
     * of the list.
     */
    private final Map<EElementCategory, Integer> _indexes;
    /**
     * Elements with new sort keys waiting for commit; it grows with each update until reset.
     */
    private final List<Element> _elementsPool;
    private final ProviderElement _provider;
    private final RandomHelper _randomHelper;

    private Boolean _isRotate;
    private boolean _isKeepVoice;

    public MediaRotator()
    {
        _mediaHolder = new HashMap<EElementCategory, List<Element>>();
        _indexes = new HashMap<EElementCategory, Integer>();

        _randomHelper = new RandomHelper();

        _mediaTags = new HashMap<EElementCategory, String>();
        _mediaTags.put(AUDIO_NORMAL, null);
        _mediaTags.put(AUDIO_SPLIT, null);

        _provider = new ProviderElement();

        // Every category except NONE gets an empty list and index 0, so loaded elements must
        // belong to one of those.
        for (EElementCategory category : EElementCategory.values())
        {
            if(category != EElementCategory.NONE)
            {
                _mediaHolder.put(category, new ArrayList<Element>());

                _indexes.put(category, 0);
            }
        }

        _elementsPool = new LinkedList<Element>();
    }

    public RandomHelper getRandomHelper()
    {
        return _randomHelper;
    }

    public Boolean isRotate()
    {
        return  _isRotate;
    }

    public void setRotate(Boolean state)
    {
        _isRotate = state;
    }

    public boolean isKeepVoice()
    {
        return _isKeepVoice;
    }

    public void setKeepVoice(boolean state)
    {
        _isKeepVoice = state;
    }

    /**
     * Clears lists and indexes but keeps tags and pool, so a voice recorded for one word carries
     * on to the next.
     */
    private void clear()
    {
        for (EElementCategory category : EElementCategory.values())
        {
            if(category != EElementCategory.NONE)
            {
                _mediaHolder.get(category).clear();

                _indexes.put(category, 0);
            }
        }
    }

    public void newWord(int wordId)
    {
        clear();

        List<LRElement> elements = _provider.getByParentId(wordId, false, ProviderEntity.ESorting.BY_SORT_KEY);

        for (LRElement element : elements)
        {
            if(element.getFile().isExists())
            {
                _mediaHolder.get(element.getCategory()).add(element);
            }
        }
    }

    /**
     * Returns null when the category holds nothing. Without rotation, categories other than
     * PICTURE and VIDEO always return their first element, though the stored index still moves on.
     */
    public Element getNext(EElementCategory category)
    {
        Element element = null;

        // A tag match wins and moves the category's index onto the match without advancing it.
        if(isKeepVoice() && isTagExists(category))
        {
            element = getByTag(category);
        }

        if(element == null)
        {
            List<Element> list = _mediaHolder.get(category);

            int listSize = list.size();
            if(listSize > 0)
            {
                int index = 0;

                if(isRotate() || category == EElementCategory.PICTURE || category == EElementCategory.VIDEO)
                {
                    index  = _indexes.get(category);
                }

                element = list.get(index);

                checkTag(category, element);

                // Wraps at the end: in a list of 3, index 2 returns the third element and stores
                // 0.
                index++;
                if(index == listSize)
                {
                    index = 0;
                }
                _indexes.put(category, index);
            }
        }

        return element;
    }

    /**
     * Picks without touching the index, but can still record the tag.
     */
    public Element getRandomNext(EElementCategory category)
    {
        Element element = _randomHelper.getItem(_mediaHolder.get(category));

        checkTag(category, element);

        return element;
    }

    private void checkTag(EElementCategory category, Element element)
    {
        // Records once per tag-tracked category while keep-voice is on; a null element or one
        // without a tag stores an empty string, which still counts as recorded.
        if(isKeepVoice() && _mediaTags.containsKey(category) && _mediaTags.get(category) == null)
        {
            String tag =
                    element == null ?
                            "" :
                            element.getFile().getTag() != null ?
                                    element.getFile().getTag() :
                                    "";

            _mediaTags.put(category, tag);
        }
    }

    /**
     * Linear search for the first element whose tag equals the recorded one; null if none matches.
     */
    private Element getByTag(EElementCategory category)
    {
        Element finded = null;

        String tag = _mediaTags.get(category);
        List<Element> list = _mediaHolder.get(category);

        for (int i = 0; i < list.size(); i++)
        {
            Element element = list.get(i);

            String elementTag = element.getFile().getTag();
            if(elementTag != null && elementTag.equals(tag))
            {
                finded = element;

                _indexes.put(category, i);

                break;
            }
        }

        return finded;
    }

    public boolean isTagExists(EElementCategory category)
    {
        return _mediaTags.containsKey(category) && _mediaTags.get(category) != null;
    }

    private void clearTags()
    {
        _mediaTags.put(AUDIO_NORMAL, null);
        _mediaTags.put(AUDIO_SPLIT, null);
    }

    public void reset()
    {
        _isKeepVoice = false;

        _elementsPool.clear();

        clearTags();
    }

    /**
     * Returns the list turned so the next element comes first, renumbered from 1: [A,B,C] with
     * index 1 gives B=1, C=2, A=3. Index 0 returns an empty list, so an unmoved category adds
     * nothing. Sort keys are set on the same element objects the holder keeps.
     */
    private List<Element> update(EElementCategory category)
    {
        List<Element> list = new ArrayList<Element>();
        List<Element> realList = _mediaHolder.get(category);

        int index = _indexes.get(category);
        if(index > 0)
        {
            list.addAll(realList.subList(index, realList.size()));
            list.addAll(realList.subList(0, index));
        }

        int sortKey = 1;
        for (Element element : list)
        {
            element.setSortKey(sortKey++);
        }

        return list;
    }

    /**
     * Does nothing unless rotation is on; run before commit so the pool holds the new order.
     */
    public void update()
    {
        if(!isRotate())
        {
            return;
        }

        _elementsPool.addAll(update(AUDIO_NORMAL));
        _elementsPool.addAll(update(AUDIO_SPLIT));
        _elementsPool.addAll(update(PICTURE));
        _elementsPool.addAll(update(PICTURE_AUDIO));
        _elementsPool.addAll(update(VIDEO));
    }

    /**
     * Saves the pool's sort keys; the pool is not emptied, so a second commit writes the same
     * elements again.
     */
    public void commit()
    {
        _provider.update(_elementsPool, _provider.new BinderSortKey());
    }

    /**
     * Only categories other than NONE have a list.
     */
    public int getCount(EElementCategory category)
    {
        return _mediaHolder.get(category).size();
    }

    public boolean isExist(EElementCategory category)
    {
        return getCount(category) > 0;
    }
}
