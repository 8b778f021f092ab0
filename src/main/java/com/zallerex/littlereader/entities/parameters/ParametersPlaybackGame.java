/*
 * Abstract base for the parameters of a playback game, using the same ':' and '|' string format as
 * ParametersPlayback. initialize and getParameters do the version check and the map handling, then
 * pass the key map to the parse and fill hooks, which do nothing here. Subclasses supply getGame
 * and override those hooks and copyFrom.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.IParametersPlaybackGame;

import java.util.HashMap;
import java.util.Map;

public abstract class ParametersPlaybackGame extends ParametersBase implements IParametersPlaybackGame
{
	private final static String KeyDelimiter = ":";
	private final static String PairDelimiter = "|";
	private final static ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);

	@Override
	protected ParametersParser getParser()
	{
		return _parser;
	}

	@Override
	protected void initialize(String parametersString)
	{
		int protocol = getParser().getParametersVersion(parametersString);
		setVersion(protocol);
		// A string newer than protocol 1 has its version recorded but is not parsed; otherwise
		// parse receives the map along with that version.
		if (protocol > getProtocol())
			return;
		Map<String, String> parameters = this.getParser().parseParameters(parametersString);
		this.parse(parameters, protocol);
	}

	protected void parse(Map<String, String> parameters, int protocol)
	{
		// при необходимости переопределяется
	}

	@Override
	protected void initializeDefault()
	{
		// ничего не надо
	}

	@Override
	public abstract Common.EGame getGame();

	@Override
	public String getParameters(int scores, Common.ECompatibility compatibility)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		// provideCompatibility writes first, so any key that fill later puts into the map replaces
		// a compatibility key of the same name.
		this.provideCompatibility(parameters, scores, compatibility);
		this.fill(parameters, scores, compatibility);
		return ParametersParser.generateString(getProtocol(), parameters, scores);
	}

	protected void fill(Map<String, String> parameters, int scores, Common.ECompatibility compatibility)
	{
		// при необходимости переопределяется
	}

	public void copyFrom(IParametersPlaybackGame game)
	{
		copyFrom(game, true);
	}

	public void copyFrom(IParametersPlaybackGame game, boolean notify)
	{
		// Listeners are notified here, before any copying that an override does after calling
		// super.
		if (notify)
			this.notifyListeners();
		// при необходимости переопределяется
	}

	@Override
	public int getProtocol()
	{
		return 1;
	}
}
