package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.ChildProfileHelper;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.IStatisticsSupport;
import com.zallerex.littlereader.entities.parameters.INotifier;
import com.zallerex.littlereader.entities.parameters.ParametersStatistics;
import com.zallerex.littlereader.entities.parameters.ParametersStatisticsEx;

import java.util.HashMap;
import java.util.Map;

/**
 * The type Set.
 */
public abstract class Set extends SetBase implements IEntity, INotifier, IStatisticsSupport {
	/**
	 * The E parameters.
	 */
	protected enum EParameters { /**
								   * Options enum value.
								   */
	Options, /**
															 * Type enum value.
															 */
	Type, /**
																	 * Params enum value.
																	 */
	Params};
	/**
	 * Parsed parameter values keyed by EParameters; filled lazily by initializeParameters on first
	 * access and cleared by replaceParameters.
	 */
	private final MembersArray<EParameters> _members;
	/**
	 * Cached statistics wrapper; reset to null whenever the raw statistics string changes so the
	 * next read rebuilds it.
	 */
	private ParametersStatistics _pStatistics;
	
	/**
	 * Instantiates a new Set.
	 *
	 * @param type the type
	 */
	protected Set(final int type) {
		super(type);
		// The init callback runs later, when a member is first read or written, so subclass state
		// must be ready by then, not at construction.
		_members = new MembersArray<>(EParameters.class, new MembersArray.IActionInit<EParameters>(){
			@Override
			public void execute(final MembersArray<EParameters> arr) {
				initializeParameters(arr);
			}
		});
	}
	
	/**
	 * Instantiates a new Set.
	 *
	 * @param source the source
	 */
	protected Set(final SetBase source) {
		super(source);
		_members = new MembersArray<>(EParameters.class, new MembersArray.IActionInit<EParameters>(){
			@Override
			public void execute(final MembersArray<EParameters> arr) {
				initializeParameters(arr);
			}
		});
	}
	
	public boolean delete() {
		return false;
	}
	
	/**
	 * Notify listeners.
	 *
	 * @param sender the sender
	 * @param status the status
	 */
	public void notifyListeners(final Object sender, final INotifier.NotifierArgs status) {
	}
	
	/**
	 * Copy from.
	 *
	 * @param source the source
	 */
	public void copyFrom(final SetBase source) {
		// Title is copied before the base copy so the base class sees the new title while it
		// copies the rest.
		setTitle(source.getTitle());
		super.copyFrom(source);
	}
	
	/**
	 * Reload boolean.
	 *
	 * @return the boolean
	 */
	public boolean reload() {
		return false;
	}
	
	/**
	 * Save int.
	 *
	 * @return the int
	 */
	public int save() {
		return 0;
	}
	
	@Override
	public int getCustomType() {
		return getSetTypeBase();
	}
	
	@Override
	public com.zallerex.littlereader.entities.parameters.ParametersStatistics getPStatistics() {
		return getStat();
	}
	
	@Override
	public String statisticToString() {
		// Statistics are always written with parameters version 1 and no compatibility
		// adjustments.
		return getStat().getParameters(1, Common.ECompatibility.NONE);
	}
	@SuppressWarnings("unchecked")
	protected <T> T getP(final EParameters type) {
		return (T) _members.getCast(type);
	}
	
	protected Boolean isMembersCreated() {
		return _members.isCreated();
	}
	
	
	protected void setP(final EParameters type, final Object value) {
		_members.put(type, value);
	}
	
	@Override
	protected void replaceParameters() {
		// Dropping the parsed members forces the next access to parse the stored string again.
		_members.reset();
	}

	private void initializeParameters(final MembersArray<EParameters> members) {
		// The stored version is recorded even when it is too new to parse, so it can be read back
		// afterwards.
		int protocol = ParametersParser.Default.getParametersVersion(getStringParameters());
		setParametersVersion(protocol);
		// parameters written by a newer protocol are skipped
		if(protocol <= getProtocol()) {
			// Only protocol 1 is understood; any other value not above getProtocol() is rejected
			// instead of being parsed wrongly.
			if(protocol != 1)
				throw new IllegalArgumentException("parameters version");
			initializeByProtocolFirst(ParametersParser.Default.parseParameters(getStringParameters()), members);
		}
		// The raw string is dropped once parsed, so the parsed members become the only copy of the
		// parameters; a string too new to parse is kept.
		if(protocol <= getProtocol())
			removeParameters();
	}
	
	/**
	 * Initialize by protocol first.
	 *
	 * @param options the options
	 * @param members the members
	 */
	protected void initializeByProtocolFirst(final Map<String, String> options, final MembersArray<EParameters> members) {
	}
	
	@Override
	protected void initializeDefault() {
		super.initializeDefault();
	}
	
	@Override
	public void setStatistics(final String value) {
		super.setStatistics(value);
		// Invalidate the cached wrapper so getStat builds it again from the new string.
		_pStatistics = null;
	}
	
	/**
	 * Gets parameters.
	 *
	 * @param version the version
	 * @param compatibility the compatibility
	 * @return the parameters
	 */
	protected Map<String, String> getParameters(final int version, final Common.ECompatibility compatibility) {
		final Map<String, String> p =  new HashMap<>();
		provideCompatibility(p, version, compatibility);
		return p;
	}
	
	/**
	 * Provide compatibility.
	 *
	 * @param o the o
	 * @param protocol the protocol
	 * @param req the req
	 */
	protected void provideCompatibility(final Map<String, String> o, final int protocol, final Common.ECompatibility req) {
	}

	@Override
	public final String getParametersString(final Common.ECompatibility compatibility) {
		// If members were never parsed, or the string was too new to parse, the original string is
		// returned unchanged; re-encoding it would lose unknown keys and newer-protocol data.
		if(isMembersCreated() && getParametersVersion() <= getProtocol())
			return ParametersParser.Default.generateParameters(getProtocol(), getParameters(1, compatibility));
		return getStringParameters();
	}
	
	/**
	 * Create stat parameters statistics.
	 *
	 * @return the parameters statistics
	 */
	protected com.zallerex.littlereader.entities.parameters.ParametersStatistics createStat() {
		com.zallerex.littlereader.entities.parameters.ParametersStatistics res = null;
		// The profile-aware statistics type is picked once per cache fill; a profile switch shows
		// up only after setStatistics resets the cache.
		if(ChildProfileHelper.hasProfile())
			res = ParametersStatisticsEx.create(this, getStatistics());
		else
			res = ParametersStatistics.create(this, getStatistics());
		return res;
	}
	private ParametersStatistics getStat() {
		if(_pStatistics == null)
			_pStatistics = createStat();
		return _pStatistics;
	}
}
