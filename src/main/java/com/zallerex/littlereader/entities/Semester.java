/*
 * Holds a semester's metadata: its identity, name, description, license, revision counters, freeze
 * state, enable/disable mask, course limit settings and a timestamp, along with a list of pack
 * items. getParameters flattens the fields into a map, passing the static Default instance's value
 * as each field's default, and generates a delimited string. initialize parses such a string back,
 * uses Default values for missing keys, and reads the date as UTC text. hasUpdates uses the
 * current, new and frozen revisions to decide whether there is an update to report. copy and clone
 * duplicate the fields and rebuild the pack items.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.parameters.INotifier;
import com.zallerex.littlereader.entities.parameters.ParametersBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;

public class Semester extends ParametersBase {
    /**
     * Shared by all instances through getParser. It is built with the same two characters as the
     * KeyDelimiter and PairDelimiter constants.
     */
    private static final ParametersParser _parser = new ParametersParser("#", "!");
    private static final String PairDelimiter = "!";
    private static final String KeyDelimiter = "#";
    private static final String FieldID = "ID";
    private static final String FieldName = "Name";
    private static final String FieldGuid = "Guid";
    private static final String FieldDescription = "Description";
    private static final String FieldRevision = "Rev";
    private static final String FieldLicense = "Lic";
    private static final String FieldDate = "Date";
    private static final String FieldDateTime = "DateTime";
    private static final String FieldIsFreeze = "IsFreeze";
    private static final String FieldFreezedRevision = "FreezedRev";
    private static final String FieldState = "State";
    private static final String FieldIsCourseNoLimit = "IsCourseNoLimit";
    private static final String FieldCourseLimitDays = "CourseLimitDays";
    private static final String FiledIsRegenerated = "IsRegenerated";
    /**
     * Day, month, year and 24-hour time to the second, separated by spaces. The text carries no
     * zone, so the formatter's time zone decides which instant it means.
     */
    private static final String DateFormat = "dd MM yyyy HH:mm:ss";

    private FolderSemester _ownerFolder;
    private String _id;
    private String _name;
    private String _guid;
    private String _description;
    private int _revision;
    private boolean _isFreezeNotifications;
    /**
     * Update revision that hasUpdates compares with _revision. getParameters does not write it,
     * and copy does not carry it over.
     */
    private int _newRevision;
    /**
     * Revision at which notifications were frozen. hasUpdates suppresses an update only while
     * _newRevision equals this value.
     */
    private int _freezedRevision;
    private String _license;
    private boolean _isActual = true;
    private final List<PackItem> _packItems = new ArrayList<PackItem>();
    /**
     * Bit mask of EState flags, ENABLE unless set otherwise.
     */
    private int _state = EState.ENABLE.flag;
    private boolean _isCourseNoLimit;
    private int _courseLimitDays;
    private boolean _isRegenerated;
    /**
     * Set by the private full constructor, setDateTime, copy and initialize.
     * getDateTimeUniversalString and copy dereference it.
     */
    private Date _dateTime;

    /**
     * Default values for serialization: empty strings, revision 0, course no-limit on, a one-day
     * limit, not regenerated. Its date is the moment the class was initialized.
     */
    private static Semester Default = new Semester("", "", "", "", 0, "", true, 1, false);

    private Semester() {

    }

    /**
     * Unlike the private constructor below, this one leaves _dateTime null.
     */
    Semester(INotifier notifier, String ID, String name, String GUID, String description, int revision, String license, boolean isCourseNoLimit, int courseLimitDays, boolean isRegenerated) {
        _id = ID;
        _name = name;
        _guid = GUID;
        _description = description;
        _revision = revision;
        _license = license;
        _state = EState.ENABLE.flag;
        _isCourseNoLimit = isCourseNoLimit;
        _courseLimitDays = courseLimitDays;
        _isRegenerated = isRegenerated;
    }

    private Semester(String ID, String name, String GUID, String description, int revision, String license, boolean isCourseNoLimit, int courseLimitDays, boolean isRegenerated) {
        _id = ID;
        _name = name;
        _guid = GUID;
        _description = description;
        _revision = revision;
        _license = license;
        _dateTime = new Date();
        _state = EState.ENABLE.flag;
        _isCourseNoLimit = isCourseNoLimit;
        _courseLimitDays = courseLimitDays;
        _isRegenerated = isRegenerated;
    }

    public FolderSemester getOwnerFolder() {
        return _ownerFolder;
    }

    void setOwnerFolder(FolderSemester ownerFolder) {
        _ownerFolder = ownerFolder;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getGuid() { return _guid; }

    public void setGuid(String guid) { _guid = guid; }

    public boolean isRegenerated() { return _isRegenerated; }

    public void setRegenerated(boolean regenerated) { _isRegenerated = regenerated; }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getLicense() {
        return _license;
    }

    public void setLicense(String license) {
        _license = license;
    }

    public int getRevision() {
        return _revision;
    }

    public void setRevision(int revision) {
        _revision = revision;
    }

    public boolean isFreezeNotifications() {
        return _isFreezeNotifications;
    }

    public void setFreezeNotifications(boolean isFreezeNotifications) {
        _isFreezeNotifications = isFreezeNotifications;
    }

    public int getFreezedRevision() {
        return _freezedRevision;
    }

    public void setFreezedRevision(int freezedRevision) {
        _freezedRevision = freezedRevision;
    }

    public int getNewRevision() {
        return _newRevision;
    }

    public void setNewRevision(int newRevision) {
        _newRevision = newRevision;
    }

    public List<PackItem> getPackItems() {
        return _packItems;
    }

    /**
     * Sums the item sizes in an int, so a total past Integer.MAX_VALUE wraps to a negative number.
     */
    public int getPackItemsSize() {
        int size = 0;

        for (PackItem item : _packItems) {
            size += item.getSize();
        }

        return size;
    }

    public boolean isActual() {
        return _isActual;
    }

    public void setActual(boolean isActual) {
        _isActual = isActual;
    }

    public boolean hasUpdates() {
        // Needs at least one pack item and a new revision that differs from the current one. The
        // result is then cleared only when notifications are frozen at exactly the new revision.
        // For example, with revision 3 and new revision 5, a freeze at 5 gives false and a freeze
        // at 4 gives true.
        boolean has = _packItems.size() > 0 && _newRevision != _revision;

        return has && !(_isFreezeNotifications && _newRevision == _freezedRevision);
    }

    public EnumSet<EState> getState() {
        return EState.fromInt(_state);
    }

    public void setState(EnumSet<EState> stateFlag) {
       // Stores the OR of every flag in the set; NONE adds 0.
       _state = EState.toInt(stateFlag);
    }

    @Override
    protected ParametersParser getParser() {
        return _parser;
    }

    public Date getDateTime() {
        return _dateTime;
    }

    public void setDateTime(Date dateTime) {
        // Stores a copy, so later changes to the caller's Date do not affect this semester; a null
        // argument throws NullPointerException.
        _dateTime = (Date) dateTime.clone();
    }

    public boolean isCourseNoLimit() {
        return _isCourseNoLimit;
    }

    public void setCourseNoLimit(boolean isCourseNoLimit) {
        _isCourseNoLimit = isCourseNoLimit;
    }

    public int getCourseLimitDays() {
        return _courseLimitDays;
    }

    public void setCourseLimitDays(int courseLimitDays) {
        _courseLimitDays = courseLimitDays;
    }

    public void setState(boolean isEnabled) {
        // Replaces the whole mask with a single flag: 2 for ENABLE, 1 for DISABLE.
        EState state = (isEnabled ? EState.ENABLE : EState.DISABLE);

        _state = state.flag;
    }

    public void resetFreeze() {
        // Clearing both freeze fields means hasUpdates no longer suppresses any revision.
        _isFreezeNotifications = false;
        _freezedRevision = 0;
    }

    @Override
    public String getParameters(int level, Common.ECompatibility compatibility) {
        HashMap<String, String> map = new HashMap<String, String>();

        provideCompatibility(map, level, compatibility);

        setValue(map, FiledIsRegenerated, isRegenerated(), false);

        setValue(map, FieldID, getId(), Default.getId());
        // Name, description and license go through escapeText here and unescapeText in initialize;
        // ID and GUID are written unchanged.
        setValue(map, FieldName, ParametersParser.escapeText(getName()), Default.getName());
        setValue(map, FieldGuid, getGuid(), Default.getGuid());
        setValue(map, FieldDescription, ParametersParser.escapeText(getDescription()), Default.getDescription());
        setValue(map, FieldLicense, ParametersParser.escapeText(getLicense()), Default.getLicense());
        setValue(map, FieldRevision, getRevision(), Default.getRevision());
        setValue(map, FieldIsFreeze, isFreezeNotifications(), Default.isFreezeNotifications());
        setValue(map, FieldFreezedRevision, getFreezedRevision(), Default.getFreezedRevision());
        // The date is always written as UTC text, with null as its default value.
        setValue(map, FieldDateTime, getDateTimeUniversalString(), null);
        setValue(map, FieldState, _state, Default._state);
        setValue(map, FieldCourseLimitDays, getCourseLimitDays(), Default.getCourseLimitDays());
        setValue(map, FieldIsCourseNoLimit, isCourseNoLimit(), Default.isCourseNoLimit());

        // Writes the string with protocol 1 from getProtocol at the given nesting level.
        return ParametersParser.generateString(getProtocol(), map, level);
    }

    private String getDateTimeUniversalString() {
        SimpleDateFormat formatter = getFormatUTC();

        return formatter.format(getDateTime());
    }

    @Override
    protected void initialize(String parameters) {
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);
        // A string from a protocol newer than 1 stops here: its version is recorded but no field
        // changes.
        if( version > getProtocol() ) {
            return;
        }

        Map<String, String> parametersDic = getParser().parseParameters(parameters);
        // Only version 1 is parsed; any lower version leaves the fields as they were.
        if( version == 1 ) {
            // Each field falls back to its Default value when missing, except IsRegenerated, which
            // falls back to a plain false.
            Boolean isRegenerated = readValue(parametersDic, FiledIsRegenerated, false, Boolean.class);
            String id = readValue(parametersDic, FieldID, Default.getId(), String.class);
            String name = readValue(parametersDic, FieldName, Default.getName(), String.class);
            String guid = readValue(parametersDic, FieldGuid, Default.getGuid(), String.class);
            String description = readValue(parametersDic, FieldDescription, Default.getDescription(), String.class);
            String license = readValue(parametersDic, FieldLicense, Default.getLicense(), String.class);
            int revision = readValue(parametersDic, FieldRevision, Default.getRevision(), Integer.class);
            boolean isFreezeNotifications = readValue(parametersDic, FieldIsFreeze, Default.isFreezeNotifications(), Boolean.class);
            int freezedRevision = readValue(parametersDic, FieldFreezedRevision, Default.getFreezedRevision(), Integer.class);
            int state = readValue(parametersDic, FieldState, Default._state, Integer.class);
            boolean isCourseNoLimit = readValue(parametersDic, FieldIsCourseNoLimit, Default.isCourseNoLimit(), Boolean.class);
            int courseLimitDays = readValue(parametersDic, FieldCourseLimitDays, Default.getCourseLimitDays(), Integer.class);
            // Set when the date cannot be parsed and the current time is used instead; the
            // local-time step below is then skipped.
            boolean isDateAdapted = false;

            _isRegenerated = isRegenerated;
            _id = id;
            _name = ParametersParser.unescapeText(name);
            _guid = guid;
            _description = ParametersParser.unescapeText(description);
            _license = ParametersParser.unescapeText(license);
            _revision = revision;
            _isFreezeNotifications = isFreezeNotifications;
            _freezedRevision = freezedRevision;
            _state = state;
            _isCourseNoLimit = isCourseNoLimit;
            _courseLimitDays = courseLimitDays;

            try {
                SimpleDateFormat format = getFormatUTC();
                // DateTime is read first, and Date is used only when DateTime is absent. With
                // neither key, the empty string fails to parse and the catch block sets the
                // current time.
                if (parametersDic.containsKey(FieldDateTime)) {
                    _dateTime = format.parse(readValue(parametersDic, FieldDateTime, "", String.class));
                } else {
                    _dateTime = format.parse(readValue(parametersDic, FieldDate, "", String.class));
                }
            } catch (Exception ex) {
                _dateTime = new Date();
                isDateAdapted = true;
            }

            // Re-read the parsed UTC time through the local time zone format
            if (!isDateAdapted) {
                SimpleDateFormat fo = getFormatLocal();
                String adaptedString = fo.format(_dateTime);
                try {
                    _dateTime = fo.parse(adaptedString);
                } catch (ParseException e) {
                    // If the local text cannot be parsed back, the current time is used.
                    _dateTime = new Date();
                }
            }
        }
    }

    @Override
    protected void initializeDefault() {
        // Default state is copied from the static Default without notifying listeners.
        copy(Default, false);
    }

    @Override
    public Semester clone() {
        // Builds from the private empty constructor and copies without notifying listeners.
        Semester semester = new Semester();
        semester.copy(this, false);
        return semester;
    }

    void copy(Semester source) {
        // Overload that always notifies listeners after copying.
        copy(source, true);
    }

    void copy(Semester source, boolean notify) {
        // A null source does nothing and sends no notification.
        if( source == null ) {
            return;
        }

        _id = source.getId();
        _name = source.getName();
        _guid = source.getGuid();
        _description = source.getDescription();
        _license = source.getLicense();
        _revision = source.getRevision();
        _isFreezeNotifications = source.isFreezeNotifications();
        _freezedRevision = source.getFreezedRevision();
        // The date is cloned, not shared; a source with a null date throws here.
        _dateTime = (Date) source._dateTime.clone();
        _state = source._state;
        _isCourseNoLimit = source.isCourseNoLimit();
        _courseLimitDays =  source.getCourseLimitDays();
        _isRegenerated = source.isRegenerated();

        // Drops the existing items and rebuilds each source item as a new inner PackItem of this
        // semester. _ownerFolder, _isActual and _newRevision keep their current values.
        _packItems.clear();

        for(PackItem item : source.getPackItems()) {
            PackItem newItem = new PackItem(item.getFileName(), item.getRevision(), item.getDescription(), item.getSize());
            _packItems.add(newItem);
        }

        if (notify) {
            notifyListeners();
        }
    }

    private static SimpleDateFormat getFormatUTC() {
        // Each call creates a new formatter, because SimpleDateFormat instances are not safe to
        // share across threads.
        SimpleDateFormat format = new SimpleDateFormat(DateFormat);
        format.setTimeZone(new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC"));
        return format;
    }

    private static SimpleDateFormat getFormatLocal() {
        SimpleDateFormat format = new SimpleDateFormat(DateFormat);
        // Uses the default time zone as read at call time.
        format.setTimeZone(Calendar.getInstance().getTimeZone());
        return format;
    }

    /**
     * Bit flags; ALL is 3, the OR of DISABLE (1) and ENABLE (2).
     */
    public enum EState {
        NONE(0),
        DISABLE(1),
        ENABLE(2),
        ALL(DISABLE.flag | ENABLE.flag);

        public final int flag;

        EState(int flag) {
            this.flag = flag;
        }

        public static EnumSet<EState> fromInt(int stateInt) {
            // The result always contains NONE, because the set starts with it and NONE's flag 0
            // never passes the test. Any value with bit 1 or 2 also adds ALL. For example, 2 gives
            // NONE, ENABLE and ALL, and 0 gives only NONE.
            EnumSet<EState> stateSet = EnumSet.of(EState.NONE);

            for (EState state : EState.values()) {
                if ((state.flag & stateInt) > 0) {
                    stateSet.add(state);
                }
            }

            return stateSet;
        }

        public static int toInt(EnumSet<EState> stateFlag) {
            int stateInt = 0;

            for (EState state : stateFlag) {
                // For example, ENABLE alone gives 2, and DISABLE with ENABLE gives 3.
                stateInt = stateInt | state.flag;
            }

            return stateInt;
        }
    }

    /**
     * A non-static inner class, so every item is bound to an enclosing Semester. Its fields are
     * final and cannot change after construction.
     */
    public class PackItem implements Comparable {
        private final int _revision;
        private final String _description;
        private final String _fileName;
        private final int _size;

        public PackItem(String fileName, int revision, String description, int size) {
            _revision = revision;
            _description = description;
            _fileName = fileName;
            _size = size;
        }

        public String getFileName() {
            return  _fileName;
        }

        public int getRevision() {
            return _revision;
        }

        public String getDescription() {
            return _description;
        }

        public int getSize() {
            return _size;
        }

        @Override
        public int compareTo(Object other) {
            // Orders by revision through subtraction: revision 4 against 7 gives -3. Any argument
            // that is not a PackItem, null included, gives -1, so this item counts as smaller.
            PackItem item = (other instanceof PackItem ? (PackItem) other : null);

            return (item != null ? getRevision() - item.getRevision() : -1);
        }
    }

    @Override
    public int getProtocol() {
        return 1;
    }

    public static Semester create(INotifier notifier, String id) {
        // Passes a new empty semester to build, together with the notifier and id.
        return build(new Semester(), notifier, id);
    }
}
