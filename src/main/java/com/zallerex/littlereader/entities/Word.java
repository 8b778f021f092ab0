/*
 * Word sets hold a ParametersWord options member, which is parsed from and written back under the
 * "Word" key. Their statistics object is tagged with the WORD custom key, and the title can be
 * read with its "/" separators removed.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.ChildProfileHelper;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.parameters.ParametersBase;
import com.zallerex.littlereader.entities.parameters.ParametersStatistics;
import com.zallerex.littlereader.entities.parameters.ParametersStatisticsEx;
import com.zallerex.littlereader.entities.parameters.ParametersWord;

import java.util.Map;

/**
 * The type Word.
 */
public class Word extends LRSet {
	/**
	 * The Word version.
	 */
	public static final int WordVersion = 1;
	
	/**
	 * Instantiates a new Word.
	 */
	protected Word() {
	}
	
	/**
	 * Instantiates a new Word.
	 *
	 * @param source the source
	 */
	public Word(final SetBase source) {
		super(source);
	}
	
	@Override
	protected void initializeDefault() {
		super.initializeDefault();
		// The WORD ordinal stored here is the value getCustomType reports for words.
		setSetTypeBase(Common.ESetType.WORD.ordinal());
	}
	
	/**
	 * Gets options.
	 *
	 * @return the options
	 */
	public ParametersWord getOptions() {
		return getP(EParameters.Options);
	}
	
	@Override
	public Common.ESetType getSetType() {
		return Common.ESetType.WORD;
	}
	
	/**
	 * Gets title without splits.
	 *
	 * @return the title without splits
	 */
	public String getTitleWithoutSplits() {
		// For example, a title of "ba/na/na" becomes "banana".
		return super.getTitle().replace("/", "");
	}
	
	@Override
	protected Map<String, String> getParameters(final int version, final Common.ECompatibility compatibility) {
		final Map<String, String> params = super.getParameters(version, compatibility);
		// The options are encoded one version below the outer map; with the outer version of 1,
		// they are encoded with 2.
		params.put("Word", ((ParametersBase)getP(EParameters.Options)).getParameters(version + 1, compatibility));
		return params;
	}
	
	@Override
	protected void initializeByProtocolFirst(final Map<String, String> options, final MembersArray<EParameters> members) {
		super.initializeByProtocolFirst(options, members);
		// With no "Word" key, options are created from defaults rather than parsed.
		final ParametersWord params = 
				options.containsKey("Word") ? ParametersWord.create(this, options.get("Word")) : ParametersWord.create(this);
		members.put(EParameters.Options, params);
	}
	
	@Override
	protected ParametersStatistics createStat() {
		ParametersStatistics res = null;
		if(ChildProfileHelper.hasProfile())
			res = ParametersStatisticsEx.create(this, getStatistics());
		else
			res = ParametersStatistics.create(this, getStatistics());
		// Unlike Set.createStat, either statistics variant is tagged here with the WORD key before
		// it is cached by getStat.
		res.setCustomKey(Common.EStatKey.WORD.value);
		return res;
		
	}
	
	/**
	 * Create word.
	 *
	 * @return the word
	 */
	public static Word create() {
		return build(new Word());
	}
}
