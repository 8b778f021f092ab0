package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.parameters.INotifier;

import java.util.HashMap;
import java.util.Map;

/**
 * The type System item.
 */
public class SystemItem extends SystemItemBase implements INotifier {
	/**
	 * The System item version  2.
	 */
	public static final int SystemItemVersion_2 = 1;
	
	/**
	 * Instantiates a new System item.
	 */
	protected SystemItem() {
		// Id -1 marks an item that has not been stored yet; clone replaces it through changeId.
		super(Common.EGlobalType.READER.flag, -1);
	}
	
	/**
	 * Instantiates a new System item.
	 *
	 * @param entityType the entity type
	 */
	public SystemItem(final SystemItemBase entityType) {
		super(entityType);
	}
	
	@Override
	protected void replaceParameters() {
		// Parsed members are thrown away so the next access parses the stored string again.
		_members.reset();
	}
	
	@Override
	protected void initializeDefault() {
		super.initializeDefault();
	}
	
	/**
	 * Gets parameters.
	 *
	 * @param version the version
	 * @param compatibility the compatibility
	 * @return the parameters
	 */
	protected Map<String, String> getParameters(final int version, final Common.ECompatibility compatibility) {
		final Map<String, String> o =  new HashMap<>();
		provideCompatibility(o, version, compatibility);
		return o;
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
	public String getParametersString(final Common.ECompatibility compatibility) {
		// Unlike Set, always re-encodes from members, which forces parsing first if it has not
		// happened.
		return ParametersParser.Default.generateParameters(getProtocol(), getParameters(1, compatibility));
	}
	
	public void copyFrom(final SystemItemBase value) {
		super.copyFrom(value);
	}
	
	@Override
	public SystemItem clone() {
		// create runs the default init, then the id and fields are copied over, so the clone gets
		// the source's identity and data.
		final SystemItem res = SystemItem.create(getSystemType());
		res.changeId(getId());
		res.copyFrom(this);
		return res;
	}

	@SuppressWarnings("unchecked")
	protected <T> T getP(final Class<T> c, final Enum key) {
		// Unchecked cast: the class argument is used only for inference and is never checked at
		// runtime.
		return (T) _members.get(key);
	}

	protected <T> void setP(final Enum key, final T value) {
		_members.set(key, value);
	}

	/**
	 * Members are parsed lazily on first get or set through this callback.
	 */
	private final MembersHash _members =  new MembersHash(new MembersHash.IActionInit() {
		@Override
		public void execute(final Map<Enum, Object> members) {
			initializeParameters(members);
		}
	});
	
	
	private void initializeParameters(final Map<Enum, Object> members) {
		int protocol = ParametersParser.Default.getParametersVersion(getStringParameters());
		setParametersVersion(protocol);
		// parameters written by a newer protocol are skipped
		if(protocol <= getProtocol()) {
			// Only protocol 1 is parsed; a lower or unknown version throws instead of being read
			// wrongly.
			if(protocol != 1)
				throw new IllegalArgumentException("parameters version");
			final Map<String, String> items = ParametersParser.Default.parseParameters(getStringParameters());
			initializeByProtocolFirst(items, members);
		}
		// Raw parameters are dropped after parsing; the members are now the source for saving.
		removeParameters();
	}
	
	/**
	 * Initialize by protocol first.
	 *
	 * @param options the options
	 * @param members the members
	 */
	protected void initializeByProtocolFirst(final Map<String, String> options, final Map<Enum, Object> members) {
	}

	/**
	 * Create system item.
	 *
	 * @param systemType the system type
	 * @return the system item
	 */
	public static SystemItem create(final Common.ESystemItemType systemType) {
		// build runs initializeDefault, so the system type set here overrides any default.
		SystemItem res = build(new SystemItem());
		res.setSystemType(systemType);
		return res;
	}
	
	@Override
	public void notifyListeners(final Object sender, final INotifier.NotifierArgs status) {
	}
}
