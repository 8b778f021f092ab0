/*
 * Audio sets keep two parsed members: an EType and a parameters object built for that type by
 * FactorySetAudio. Both are filled from the parsed options map when parameters are first read, and
 * are written back into the map when the set is serialized.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersSetAudio;
import com.zallerex.littlereader.entities.parameters.FactorySetAudio;
import com.zallerex.littlereader.entities.parameters.ParametersBase;

import java.util.Map;

/**
 * The type Set audio.
 */
public class SetAudio extends LRSet implements IEntity {
	/**
	 * The enum E type.
	 */
	public enum EType { /**
						 * None e type.
						 */
	NONE, /**
											 * Game e type.
											 */
	GAME};
	
	/**
	 * Instantiates a new Set audio.
	 */
	protected SetAudio() {
	}

	/**
	 * Instantiates a new Set audio.
	 *
	 * @param source the source
	 */
	public SetAudio(final SetBase source) {
		super(source);
	}

		@Override
		public Common.ESetType getSetType() {
		return Common.ESetType.AUDIO;
	}
	
	/**
	 * Gets type.
	 *
	 * @return the type
	 */
	public EType getType() {
		return getP(EParameters.Type);
	}
		private static final String ParamType = "Type";
	/**
	 * The Param params.
	 */
	private static final String ParamParams = "Params";
	
	@Override
	protected Map<String, String> getParameters(final int version, final Common.ECompatibility compatibility) {
		final Map<String, String> p = super.getParameters(version, compatibility);
		if(isMembersCreated()) {
			p.put(ParamType, String.valueOf(((EType)getP(EParameters.Type)).ordinal()));
			// The nested parameters are encoded one version deeper; Set.getParametersString passes
			// 1, so they are encoded with 2.
			p.put(ParamParams, ((ParametersBase)getP(EParameters.Params)).getParameters(version + 1, compatibility));
		}
		return p;
	}
	
	@Override
	protected void initializeByProtocolFirst(final Map<String, String> options, final MembersArray<EParameters> members) {
		super.initializeByProtocolFirst(options, members);
		EType type;
		if(options.containsKey(ParamType)) {
			// For example, "0" gives NONE and "1" gives GAME; any other number is outside values()
			// and throws.
			type = EType.values()[Integer.parseInt(options.get(ParamType))];
		} else {
			type = EType.NONE;
		}
		members.put(EParameters.Type, type);
		// With no Params key, the factory gets an empty string together with the chosen type.
		final IParametersSetAudio params = FactorySetAudio.create(this, options.containsKey(ParamParams) ? options.get(ParamParams) : "", type);
		members.put(EParameters.Params, params);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends IParametersSetAudio> T getParams() {
		return (T) getP(EParameters.Params);
	}
	
	/**
	 * Change params.
	 *
	 * @param value the value
	 */
	public void changeParams(final EType value) {
		setP(EParameters.Type, value);
		// The existing params object is discarded, and a fresh one is built from the new type
		// alone.
		final IParametersSetAudio p = FactorySetAudio.create(this, value);
		setP(EParameters.Params, p);
	}
	
	@Override
	protected void initializeDefault() {
		super.initializeDefault();
		setSetTypeBase(Common.ESetType.AUDIO.ordinal());
	}
	
	/**
	 * Create set audio.
	 *
	 * @return the set audio
	 */
	public static SetAudio create() {
		return build(new SetAudio());
	}
}
