/*
 * Builds a text line from a string map and parses such lines back into a HashMap. Each line starts
 * with a six-character header "vGG.PP", holding the generation and the parameters version,
 * followed by key/value pairs. The static initializer fills two parallel lists of reserved
 * characters and a table of five default parsers, generations 1 to 5, each with its own key and
 * pair separator. The static generateString picks the default parser for a generation, so the
 * header's generation tells parseParameters which separators to read back. Generation does not
 * escape values; escapeText and unescapeText are separate static helpers, and the scanner honours
 * backslash escapes.
 */
package com.zallerex.littlereader.entities.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ParametersParser
{
	/**
	 * Converts each map value to its text form in the generic generateParameters.
	 */
	public interface ActionConvert<T>
	{
		public String execute( T value );
	}

	/**
	 * Header format: generation 2 and parameters version 7 give "v02.07", exactly MinLength
	 * characters, so data always starts at index 6.
	 */
	private static final String VersionString = "v%02d.%02d";

	private static final Character EscapeChar = "\\".charAt( 0 );
	private static final String _escapeChar = EscapeChar.toString();
	private static final String _escapeEscapeChar = EscapeChar.toString() + EscapeChar;
	/**
	 * Header length; getParserVersion reads indices 1-2 of it and getParametersVersion indices
	 * 4-5.
	 */
	private static final int MinLength = 6;
	private static final String DefaultKeyValueDelimiter = "=";
	private static final String DefaultPairDelimiter = ";";

	public static final int CurrentParserVersion = 1;

	private static Map<Integer, ParametersParser> _defaultParsers;
	private static List<String> _systemChars;
	private static List<String> _escapeChars;

	public static ParametersParser Default;

	/**
	 * Runs after the static constants above because of textual order, which matters since
	 * constructors read EscapeChar; Default is built last with '=' and ';'.
	 */
	static
	{
		initializeSystemChars();
		initializeDefaultParsers();
		Default = new ParametersParser();
	}

	/**
	 * The two strings keep the full delimiters; the char fields and one-element arrays hold only
	 * their first characters.
	 */
	private String _keyValueDelimeter;
	private String _pairDelimiter;
	private char _keySeparator;
	private char _pairSeparator;
	private char[] _keySeparatorArray;
	private char[] _pairSeparatorArray;

	public ParametersParser()
	{
		this( DefaultKeyValueDelimiter, DefaultPairDelimiter );
	}

	/**
	 * Only the first character of each delimiter becomes the separator char used in parsing, and
	 * an empty delimiter throws StringIndexOutOfBoundsException from charAt. Generation joins key
	 * and value with the full key/value string but joins pairs with the pair char. A backslash
	 * separator is rejected because the scanner treats backslash as the escape prefix.
	 */
	public ParametersParser( String keyValueDelimiter, String pairDelimiter )
	{
		_keyValueDelimeter = keyValueDelimiter;
		_pairDelimiter = pairDelimiter;
		_keySeparator = keyValueDelimiter.charAt( 0 );
		_pairSeparator = getPairDelimiter().charAt( 0 );

		if ( EscapeChar.equals( _keySeparator ) || EscapeChar.equals( _pairSeparator ) )
			throw new RuntimeException( "One of delimeters or both are equal to EscapeChar." );

		_keySeparatorArray = new char[] { _keySeparator };
		_pairSeparatorArray = new char[] { _pairSeparator };
	}

	public String getKeyValueDelimeter()
	{
		return _keyValueDelimeter;
	}

	public String getPairDelimiter()
	{
		return _pairDelimiter;
	}

	public char[] getKeySeparatorArray()
	{
		return _keySeparatorArray;
	}

	public char[] getPairSeparatorArray()
	{
		return _pairSeparatorArray;
	}

	public char getKeySeparator()
	{
		return _keySeparator;
	}

	public char getPairSeparator()
	{
		return _pairSeparator;
	}

	/**
	 * Index i of _systemChars matches index i of _escapeChars. The ten characters are exactly the
	 * separators of the five default parsers, each paired with a backslash-prefixed form.
	 */
	private static void initializeSystemChars()
	{
		_systemChars = new ArrayList<String>();
		_escapeChars = new ArrayList<String>();

		_systemChars.add( ";" );
		_escapeChars.add( EscapeChar + ";" );

		_systemChars.add( "=" );
		_escapeChars.add( EscapeChar + "=" );

		_systemChars.add( "|" );
		_escapeChars.add( EscapeChar + "|" );

		_systemChars.add( "$" );
		_escapeChars.add( EscapeChar + "$" );

		_systemChars.add( "^" );
		_escapeChars.add( EscapeChar + "^" );

		_systemChars.add( "#" );
		_escapeChars.add( EscapeChar + "#" );

		_systemChars.add( "!" );
		_escapeChars.add( EscapeChar + "!" );

		_systemChars.add( "&" );
		_escapeChars.add( EscapeChar + "&" );

		_systemChars.add( "~" );
		_escapeChars.add( EscapeChar + "~" );

		_systemChars.add( "]" );
		_escapeChars.add( EscapeChar + "]" );
	}

	/**
	 * Keys are generation numbers; parseParameters rejects any header generation above the map
	 * size, 5.
	 */
	private static void initializeDefaultParsers()
	{
		_defaultParsers = new HashMap<Integer, ParametersParser>();

		_defaultParsers.put( 1, new ParametersParser( "=", ";" ) );
		_defaultParsers.put( 2, new ParametersParser( "^", "|" ) );
		_defaultParsers.put( 3, new ParametersParser( "#", "!" ) );
		_defaultParsers.put( 4, new ParametersParser( "&", "$" ) );
		_defaultParsers.put( 5, new ParametersParser( "~", "]" ) );
	}

	/**
	 * Throws for generations other than 1-5; otherwise the chosen parser writes its own generation
	 * into the header.
	 */
	public static String generateString( int parametersVersion, Map<String, String> values, int generation )
	{
		if ( !_defaultParsers.containsKey( generation ) )
			throw new RuntimeException( "Default parsers don't have item with generation = " + generation );

		return _defaultParsers.get( generation ).generateParameters( parametersVersion, values, generation );
	}

	public static <T> String generateString( int parametersVersion, Map<String, T> values, ActionConvert<T> action, int generation )
	{
		if ( !_defaultParsers.containsKey( generation ) )
			throw new RuntimeException( "Default parsers don't have item with generation = " + generation );

		return _defaultParsers.get( generation ).generateParameters( parametersVersion, values, action, generation );
	}

	/**
	 * Backslashes are doubled first so that the escapes added for system characters are not
	 * themselves doubled; e.g. a=b\c becomes a\=b\\c.
	 */
	public static String escapeText( String text )
	{
		if ( text == null || text.isEmpty() )
			return text;

		String result = text.replace( _escapeChar, _escapeEscapeChar );

		for ( int i = 0; i < _systemChars.size(); i++ )
			result = result.replace( _systemChars.get( i ), _escapeChars.get( i ) );

		return result;
	}

	/**
	 * Reverses escapeText in the opposite order: system characters are restored before doubled
	 * backslashes collapse, so a\=b\\c returns to a=b\c.
	 */
	public static String unescapeText( String text )
	{
		if ( text == null || text.isEmpty() )
			return text;

		String result = text;

		for ( int i = 0; i < _systemChars.size(); i++ )
			result = result.replace( _escapeChars.get( i ), _systemChars.get( i ) );

		result = result.replace( _escapeEscapeChar, _escapeChar );

		return result;
	}

	/**
	 * Always writes generation 1 in the header but joins with this instance's delimiters.
	 * parseParameters first tries generation 1's separators and retries with this instance's when
	 * that yields nothing.
	 */
	public String generateParameters( int parametersVersion, Map<String, String> values )
	{
		return generateParameters( parametersVersion, values, 1 );
	}

	private String generateParameters( int parametersVersion, Map<String, String> values, int generation )
	{
		String result;

		String version = String.format( VersionString, generation, parametersVersion );

		String data = "";

		// Pairs follow the map's entry-set order, and StringUtils.join turns a null key or value
		// into empty text. Generations outside 1-10 produce the header alone.
		switch ( generation )
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				String[] strArr = new String[values.size()];
				int i = 0;

				for ( Map.Entry<String, String> kvp : values.entrySet() )
				{
					String v = kvp.getValue();
					strArr[i] = StringUtils.join( new String[] { kvp.getKey(), v }, _keyValueDelimeter );
					i++;
				}

				data = StringUtils.join( strArr, _pairSeparator );
				break;
		}

		result = version + data;

		return result;
	}

	/**
	 * Same as the String overload, except each value is first converted by action.execute.
	 */
	public <T> String generateParameters( int parametersVersion, Map<String, T> values, ActionConvert<T> action, int generation )
	{
		String result;

		String version = String.format( VersionString, generation, parametersVersion );

		String data = "";

		switch ( generation )
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				String[] strArr = new String[values.size()];
				int i = 0;

				for ( Map.Entry<String, T> kvp : values.entrySet() )
				{
					String v = action.execute( kvp.getValue() );
					strArr[i] = StringUtils.join( new String[] { kvp.getKey(), v }, _keyValueDelimeter );
					i++;
				}

				data = StringUtils.join( strArr, _pairSeparator );
				break;
		}

		result = version + data;

		return result;
	}

	/**
	 * Reads the two digits after 'v'; text shorter than the header, non-numeric digits or null all
	 * give 1, so such input is parsed as generation 1.
	 */
	private static int getParserVersion( String parameters )
	{
		int result;

		try
		{
			if ( parameters.length() >= MinLength )
			{
				String lang = parameters.substring( 1, 3 );
				result = Integer.parseInt( lang );
			}
			else
				result = 1;
		}
		catch ( Exception ex )
		{
			result = 1;
		}

		return result;
	}

	/**
	 * Returns the two digits after the dot, e.g. 3 for "v01.03"; gives -1 when the text is null,
	 * shorter than the header or not numeric there.
	 */
	public int getParametersVersion( String parameters )
	{
		try
		{
			int version = -1;

			if ( parameters.length() >= MinLength )
			{
				String numberPart = parameters.substring( 4, 6 );
				version = Integer.parseInt( numberPart, 10 );
			}

			return version;
		}
		catch ( Exception ex )
		{
			return -1;
		}
	}

	private static void parseKeyValue( Map<String, String> result, String[] keyValue )
	{
		parseKeyValue( result, keyValue, keyValue[0] );
	}

	private static void parseKeyValue( Map<String, String> result, String[] keyValue, String key )
	{
		String valueStr = "";

		if ( keyValue.length == 2 )
			valueStr = keyValue[1];
		else if ( keyValue.length > 2 )
		{
			List<String> list = new ArrayList<String>( keyValue.length );
			Collections.addAll( list, keyValue );

			list.remove( 0 );

			valueStr = StringUtils.join( list, "" );
		}

		result.put( key, valueStr );
	}

	/**
	 * If parsing with the header's separators yields an empty map while there is data after the
	 * header, parses again with this instance's own separators.
	 */
	public Map<String, String> parseParameters( String parameters )
	{
		Map<String, String> result = parseParameters( parameters, false );

		if ( result.size() == 0 && parameters.length() > MinLength )
		{
			result = parseParameters( parameters, true );
		}

		return result;
	}

	private Map<String, String> parseParameters( String parameters, boolean ignoreDefault )
	{
		// Header generations above 5 throw; generations absent from the table, such as 0 or a
		// negative number, use this instance's separators.
		int parserVersion = getParserVersion( parameters );

		if ( parserVersion > _defaultParsers.size() )
		{
			String message = String.format( "Parameters Parser  new protocol version (%d)  higher than current (%d)", parserVersion, _defaultParsers.size() );

			throw new IllegalArgumentException( message );
		}

		Map<String, String> result = new HashMap<String, String>();

		char currentPairSeparator;
		char currentKeySeparator;

		if ( !_defaultParsers.containsKey( parserVersion ) || ignoreDefault )
		{
			currentPairSeparator = _pairSeparator;
			currentKeySeparator = _keySeparator;
		}
		else
		{
			currentPairSeparator = _defaultParsers.get( parserVersion )._pairSeparator;
			currentKeySeparator = _defaultParsers.get( parserVersion )._keySeparator;
		}

		// Text of header length or shorter returns an empty map.
		if ( parameters.length() > MinLength )
		{
			try
			{
				char[] arr = parameters.toCharArray();
				int beginIndex = 6;
				String currentKey = "";
				int countKeySeparator = 0;
				boolean escapeCharChecker = false;

				// A backslash arms the escape flag and is skipped, so the next character is taken
				// literally; a second backslash just clears the flag. Keys and values are cut from
				// the raw array, so escape backslashes stay in them.
				for ( int i = 6; i < arr.length; i++ )
				{
					char item = arr[i];

					if ( item == EscapeChar )
					{
						if ( !escapeCharChecker )
						{
							escapeCharChecker = true;
							continue;
						}
						else
							escapeCharChecker = false;
					}

					// The text since the last separator is stored under the current key, replacing
					// any earlier value for it; in "v01.01a=1;b=2" the ';' at index 9 stores a as
					// 1.
					if ( item == currentPairSeparator && !escapeCharChecker )
					{
						String valueStr = new String( arr, beginIndex, i - beginIndex );
						beginIndex = i + 1;

						result.put( currentKey, valueStr );
						countKeySeparator = 0;
					}
					else if ( item == currentKeySeparator && !escapeCharChecker )
					{
						countKeySeparator++;

						if ( countKeySeparator == 1 )
							currentKey = new String( arr, beginIndex, i - beginIndex );

						beginIndex = i + 1;
					}
					else
						escapeCharChecker = false;
				}

				// The final pair has no closing separator and is stored here, e.g. b as 2 in the
				// example above, but only when its key is not already in the map.
				if ( currentKey.length() > 0 )
				{
					if ( !result.containsKey( currentKey ) )
						result.put( currentKey, new String( arr, beginIndex, arr.length - beginIndex ) );
				}
			}
			catch ( Exception ex )
			{
				throw new RuntimeException();
			}
		}

		return result;
	}
}
