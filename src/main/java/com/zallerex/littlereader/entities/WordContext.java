package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersLink;
import com.zallerex.littlereader.entities.parameters.ParametersLinkTitle;

/**
 * The type Word context.
 */
public class WordContext {
	private final LRLinkPreset _link;
	private final Word _word;
	private Common.EPosition _position;
	
	/**
	 * Instantiates a new Word context.
	 *
	 * @param word the word
	 */
	public WordContext(final Word word) {
		this(word, null);
	}
	
	/**
	 * Instantiates a new Word context.
	 *
	 * @param word the word
	 * @param link the link
	 */
	public WordContext(final Word word, final LRLinkPreset link) {
		_word = word;
		_link = link;
	}
	
	/**
	 * Gets word.
	 *
	 * @return the word
	 */
	public Word getWord() {
		return _word;
	}
	
	/**
	 * Gets sort key.
	 *
	 * @return the sort key
	 */
	public int getSortKey() {
		// Throws NullPointerException when the context was built without a link.
		return _link.getSortKey();
	}
	
	/**
	 * Gets link.
	 *
	 * @return the link
	 */
	public IParametersLink getLink() {
		return _link != null ? _link.getParams() : null;
	}
	
	/**
	 * Is title boolean.
	 *
	 * @return the boolean
	 */
	public boolean isTitle() {
		// Only title links count; no link means the word is not treated as a title.
		return _link != null && _link.getParams().getParamType() == IParametersLink.EParamType.LINK_TITLE;
	}
	
	/**
	 * Gets position.
	 *
	 * @return the position
	 */
	public Common.EPosition getPosition() {
		// Computed once and cached; later link or option changes are not picked up.
		if(_position == null) {
			if(_link != null && _link.getParams().getParamType() == IParametersLink.EParamType.LINK_TITLE) {
				// A title link's own position takes precedence over the word's options.
				_position = ((ParametersLinkTitle)_link.getParams()).getPosition();
			} else {
				_position = _word.getOptions().getPosition();
			}
		}
		return _position;
	}
}
