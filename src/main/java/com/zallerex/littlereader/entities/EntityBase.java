/*
 * Base entity holding a name, sort key, raw parameter string, creation and modification dates, an
 * arbitrary tag object, owner and guid. Dates are stored as yyyy-MM-dd HH:mm:ss strings in the
 * zone set by getFormatUTC. Date values are parsed lazily and replaced by the current time when
 * parsing fails. Subclasses that parse the raw string override replaceParameters, which
 * initializeStringParameters calls after every change, and getParametersString, which regenerates
 * the string.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.SimpleTimeZone;

public abstract class EntityBase extends ItemBase {

    protected static final String DateFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * Version used by initializeDefault to build the empty parameter string; Element overwrites it
     * with the version read from the string.
     */
    private int _parametersVersion = 1;
    private int _sortKey;
    private String _name;
    private String _stringParameters;
    private String _dateCreationString;
    private String _dateLastModifiedString;
    private Date _dateLastModified;
    private Date _dateCreation;
    private Object _tag;

    protected Common.EOwner _owner;
    protected String _guid;

    public void initializeStringParameters(String value) {
        initializeStringParameters(value, false);
    }

    public void initializeStringParameters(String value, boolean replace) {
        EnumSet<Common.EState> state = getState();
        // SYSTEM-state entities keep their raw string unless replace is true, yet
        // replaceParameters runs either way.
        if (replace || !state.contains(Common.EState.SYSTEM)) {
            _stringParameters = value;
        }
        replaceParameters();
    }

    public final void setStringParameters(String value) {
        _stringParameters = value;
    }

    public String getName() {
        return _name;
    }

    public final void setName(String value) {
        _name = value;
    }

    public String getDateLastModifiedString() {
        return _dateLastModifiedString;
    }

    public String getDateCreationString() {
        return _dateCreationString;
    }

    public void setDateLastModifiedString(String value) {
        // An equal string is a no-op; a string that fails to parse is overwritten with the current
        // time, so the stored value may differ from the one passed.
        if (_dateLastModifiedString.equals(value)) return;
        _dateLastModifiedString = value;
        SimpleDateFormat format = getFormatUTC();
        try {
            _dateLastModified = format.parse(_dateLastModifiedString);
        } catch (ParseException ex) {
            recoverDateLastModified();
        }
    }

    public Date getDateLastModified() {
        // The cached Date is formatted and parsed again in the local zone, giving a Date to whole
        // seconds; an unparseable stored string is replaced by the current time.
        SimpleDateFormat format = getFormatLocal();
        try {
            if (_dateLastModified == null) {
                _dateLastModified = getFormatUTC().parse(_dateLastModifiedString);
            }
            return format.parse(format.format(_dateLastModified));
        } catch (ParseException ex) {
            return recoverDateLastModified();
        }
    }

    public void setDateLastModified(Date value) {
        SimpleDateFormat format = getFormatUTC();
        try {
            // Formatting and then parsing drops sub-second precision, so 12:00:00.750 is stored as
            // 12:00:00.
            _dateLastModifiedString = format.format(value);
            _dateLastModified = format.parse(_dateLastModifiedString);
        } catch (ParseException ex) {
            recoverDateLastModified();
        }
    }

    protected void setDateLastModifiedSilently(Date value) {
        SimpleDateFormat format = getFormatUTC();
        try {
            _dateLastModifiedString = format.format(value);
            _dateLastModified = format.parse(_dateLastModifiedString);
        } catch (ParseException ex) {
            recoverDateLastModified();
        }
    }

    /**
     * Resets both the string and the Date to the current time; the nested catch only guards
     * parsing a string the same format just produced.
     */
    private Date recoverDateLastModified() {
        SimpleDateFormat format = getFormatUTC();
        _dateLastModifiedString = format.format(new Date());
        try {
            _dateLastModified = format.parse(_dateLastModifiedString);
        } catch (ParseException f) {
            _dateLastModified = new Date();
        }
        return _dateLastModified;
    }

    private Date recoverDateCreation() {
        SimpleDateFormat format = getFormatUTC();
        _dateCreationString = format.format(new Date());
        try {
            _dateCreation = format.parse(_dateCreationString);
        } catch (ParseException f) {
            _dateCreation = new Date();
        }
        return _dateCreation;
    }

    /**
     * A new formatter is built on each call, so no formatter instance is shared between callers.
     */
    private static SimpleDateFormat getFormatUTC() {
        SimpleDateFormat format = new SimpleDateFormat(DateFormat);
        format.setTimeZone(new SimpleTimeZone(2, "UTC"));
        return format;
    }

    private static SimpleDateFormat getFormatLocal() {
        SimpleDateFormat format = new SimpleDateFormat(DateFormat);
        format.setTimeZone(Calendar.getInstance().getTimeZone());
        return format;
    }

    public Date getDateCreation() {
        SimpleDateFormat format = getFormatLocal();
        try {
            if (_dateCreation == null) {
                _dateCreation = getFormatUTC().parse(_dateCreationString);
            }
            return format.parse(format.format(_dateCreation));
        } catch (ParseException ex) {
            return recoverDateCreation();
        }
    }

    public int getSortKey() {
        return _sortKey;
    }

    public void setSortKey(int value) {
        _sortKey = value;
    }

    protected int getParametersVersion() {
        return _parametersVersion;
    }

    protected void setParametersVersion(int version) {
        _parametersVersion = version;
    }

    public Object getTag() {
        return _tag;
    }

    public void setTag(Object tag) {
        _tag = tag;
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
        _sortKey = 1;
        _name = "";
        // The empty parameter string is generated for the current parameters version, and the
        // modification date starts equal to the creation date.
        _stringParameters = ParametersParser.Default.generateParameters(_parametersVersion, new HashMap<String, String>());
        _dateCreationString = getFormatUTC().format(new Date());
        _dateLastModifiedString = _dateCreationString;
        _guid = "";
        _owner = Common.EOwner.OTHER;
    }

    public abstract int getProtocol();

    protected EntityBase(int mask) {
        super(mask);
    }

    protected EntityBase(int id, int version, int sortKey, int typeId, String name, String str, String dateCreation, String dateLastModified, int state, String tagKey) {
        super(id, version, state, typeId, tagKey);
        _sortKey = sortKey;
        _name = name;
        _stringParameters = str;
        _dateCreationString = dateCreation;
        _dateLastModifiedString = dateLastModified;
    }

    protected EntityBase(EntityBase e) {
        // The copy starts from the source's global type mask, then initialize copies the fields.
        // Parsed Date caches are not copied; they are rebuilt from the strings on first read.
        super(Common.EGlobalType.toInt(e.getGlobalType()));
        initialize(e);
    }

    private void initialize(EntityBase e) {
        setId(e.getId());
        setVersion(e.getVersion());
        _sortKey = e.getSortKey();
        _state = e._state;
        // setTagKey is overridable; ElementBase makes it a no-op, so elements do not take the
        // source's key here.
        setTagKey(e.getTagKey());
        _name = e.getName();
        _stringParameters = e._stringParameters;
        _dateCreationString = e._dateCreationString;
        _dateLastModifiedString = e._dateLastModifiedString;
        setIsDeleted(e.isDeleted());
    }

    protected void replaceParameters() {
    }

    protected void removeParameters() {
        // Element calls this once its members hold the parsed data, which leaves the members as
        // the only source.
        _stringParameters = "";
    }

    public final String getParametersString() {
        return getParametersString(Common.ECompatibility.NONE);
    }

    /**
     * Element overrides this to regenerate the string from parsed members; here the raw string is
     * returned.
     */
    protected String getParametersString(Common.ECompatibility compatibility) {
        return _stringParameters;
    }

    protected String getStringParameters() {
        return _stringParameters;
    }

    protected void copyFrom(EntityBase eSource) {
        setSortKey(eSource.getSortKey());
        _state = eSource._state;
        setName(eSource.getName());
        // The source's date passes through its local round trip and is stored again at
        // whole-second precision.
        setDateLastModified(eSource.getDateLastModified());
        setVersion(eSource.getVersion());
        _tag = eSource.getTag();
        setTagKey(eSource.getTagKey());
        // As the last step, the source's generated string becomes this entity's raw string and
        // replaceParameters resets any parsed members, subject to the SYSTEM rule in
        // initializeStringParameters.
        initializeStringParameters(eSource.getParametersString());
    }

    public void changeId(int value) {
        setId(value);
    }

    public void resetParameters(int parametersVersion) {
        // Unlike initializeStringParameters, this does not call replaceParameters, so a subclass's
        // parsed members are left as they were.
        _stringParameters = ParametersParser.generateString(parametersVersion, new HashMap<String, String>(), 1);
    }
}
