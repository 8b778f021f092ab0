package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

/**
 * The type Set title.
 */
public class SetTitle extends Word {
	
	/**
	 * Instantiates a new Set title.
	 */
	public SetTitle() {
	}
	
	/**
	 * Instantiates a new Set title.
	 *
	 * @param source the source
	 */
	public SetTitle(final SetBase source) {
		super(source);
	}
	
	@Override
	protected void initializeDefault() {
		super.initializeDefault();
		// Overrides the WORD type set by Word.initializeDefault, since that call runs first.
		setSetTypeBase(Common.ESetType.TITLE.ordinal());
	}
	
	/**
	 * Create set title.
	 *
	 * @return the set title
	 */
	public static SetTitle create() {
		// Built like a Word but saved as TITLE by its set type.
		return build(new SetTitle());
	}
	
}
