/*
 * Tracks a child's reading position per course as a list of entries, each holding a course id, a
 * day index and a lesson id, plus the current course id and the list position of its entry.
 * initialize fills the object from a key/value string, and getParameters writes the current id
 * under one key and each entry under a numbered key in list order, so reading it back keeps the
 * same order. getByProfile and setByProfile carry that string in and out of a child profile's
 * external parameters. setSemesterId and setIndex keep the current id and the position in step.
 */
package com.zallerex.littlereader.entities.parameters;

import android.text.TextUtils;

import com.zallerex.littlereader.data_access_layer.ProviderSystem;
import com.zallerex.littlereader.entities.ChildProfile;
import com.zallerex.littlereader.entities.helpers.ChildProfileHelper;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Parameters for child description
 */
public class ParametersChildDescription extends ParametersBase {
    //region Constants
    private static final String KeyDelimiter = ":", PairDelimiter = "|", PointDelimiter = ".";
    //endregion

    //region Entity
    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);
    @Override
    protected ParametersParser getParser() {
        return _parser;
    }
    //endregion

    //region Properties
    private int _semesterId;
    /**
     * Holds at most one entry per course id when filled through setSemesterId, which reuses an
     * existing match before adding.
     */
    private List<Entry> _entries;
    /**
     * Position in _entries of the current entry, or -1 when there is none; readers check it
     * against the list size before using it.
     */
    private int _index;

    /**
     * Entry to set
     */
    public class Entry {
        public final int courseId;
        public int lessonId;
        private int dayIndex;

        public Entry(int courseId, int dayIndex, int lessonId) {
            this.courseId = courseId;
            this.dayIndex = dayIndex;
            this.lessonId = lessonId;
        }

        public int getDayIndex() {
            return dayIndex;
        }

        /**
         * Changing the day sets lessonId to -1, so a lesson chosen for the old day is not kept.
         */
        public void setDayIndex(int value) {
            dayIndex = value;
            lessonId = -1;
        }

        /**
         * Writes "courseId.dayIndex.lessonId", for example "7.2.15", which is the form initialize
         * splits back into three integers.
         */
        @Override
        public String toString() {
            return TextUtils.join(PointDelimiter, new String[]{String.valueOf(courseId), String.valueOf(dayIndex), String.valueOf(lessonId)});
        }
    }

    public int getSemesterId() {
        return _semesterId;
    }

    /**
     * Matches value against courseId; if none matches, it appends Entry(value, 0, 0) and points
     * _index at it, so the returned entry is never null.
     */
    public Entry setSemesterId(int value) {
        _semesterId = value;
        _index = -1;
        for (int i = 0, length = _entries.size(); i < length; i++)
            if (_entries.get(i).courseId == value) {
                _index = i;
                break;
            }
        if (_index < 0) {
            _entries.add(new Entry(value, 0, 0));
            _index = _entries.size() - 1;
        }
        return _entries.get(_index);
    }

    public Entry getEntry() {
        // The bounds check also covers the fresh-object case, where _index keeps its field default
        // of 0 while the list is empty.
        return _index >= 0 && _entries.size() > _index ? _entries.get(_index) : null;
    }

    public int getDayIndex() {
        return _index >= 0 && _entries.size() > _index ? _entries.get(_index).getDayIndex() : -1;
    }
    //endregion

    //region Initialize
    @Override
    protected void initialize(final String parameters) {
        int version = _parser.getParametersVersion(parameters);
        setVersion(version);
        // Resets to defaults first, so a string from a newer protocol still leaves a usable empty
        // list and a current id of -1.
        initializeDefault();

        // Strings written by a newer protocol are skipped, leaving the default empty entries.
        if (getVersion() <= getProtocol()) {
            Map<String, String> pairs = _parser.parseParameters(parameters);
            switch (getVersion()) {
                case 1:
                    //Reading
                    _semesterId = readValue(pairs, ParamCurrentCourse, -1, Integer.class);
                    //Reading courses
                    StringBuilder key = new StringBuilder();
                    key.append(ParamCourse);
                    int keyLength = key.length();
                    int index = 0;
                    key.append(index);
                    _entries = new ArrayList<Entry>();
                    // Reads crs0, crs1, ... and stops at the first missing number, so entries
                    // after a gap are not read.
                    while (pairs.containsKey(key.toString())) {
                        String coursePoints = pairs.get(key.toString());
                        // Empty tokens are dropped, so "7..15" yields two values and that entry is
                        // skipped, though the key counter still advances; non-numeric parts make
                        // parseInt throw.
                        String[] values = StringUtils.split(coursePoints, PointDelimiter);
                        if (values.length == 3) {
                            Entry entry = new Entry(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]));
                            _entries.add(entry);
                        }
                        //Inc
                        key.delete(keyLength, key.length());
                        key.append(++index);
                    }
                    // Runs after all entries are read, because choosing the current entry needs
                    // the whole list.
                    setIndex(_semesterId);
                    break;
            }
        }

    }
    //endregion

    //region Implementation
    @Override
    public String getParameters(int nestedAmount, Common.ECompatibility compatibilityOld) {
        Map<String, String> pairs = new HashMap<String, String>();
        provideCompatibility(pairs, nestedAmount, compatibilityOld);
        //Adding
        setValue(pairs, ParamCurrentCourse, _semesterId);
        //Adding courses
        int count = _entries.size();
        StringBuilder key = new StringBuilder();
        key.append(ParamCourse);
        // Rewrites the key suffix each pass, giving crs0 to crsN-1 with no gaps, which the reading
        // loop needs.
        for (int i = 0; i < count; i++) {
            Entry obj = _entries.get(i);
            key.delete(ParamCourse.length(), key.length());
            key.append(i);
            // This overload passes no default, so every entry is written even when default
            // skipping is on.
            setValue(pairs, key.toString(), obj.toString());
        }
        //Builder
        return ParametersParser.generateString(getProtocol(), pairs, nestedAmount);
    }

    @Override
    protected void initializeDefault() {
        _semesterId = -1;
        _entries = new ArrayList<Entry>();
    }
    //endregion

    //region Static stuff
    private static final String ExternalKey = "CurrentLesson";
    private static final String ParamCurrentCourse = "Course", ParamCourse = "crs";

    /**
     * Get description by current child profile
     *
     * @return Description
     */
    public static ParametersChildDescription getByProfile() {
        ChildProfile current = ChildProfileHelper.getCurrent();
        return getByProfile(current);
    }

    /**
     * Get description by child profile
     *
     * @param profile Child profile
     * @return Description
     */
    public static ParametersChildDescription getByProfile(ChildProfile profile) {
        ParametersChildDescription obj;
        if (profile != null) {
            // An empty external value becomes "", which makes build call initializeDefault instead
            // of parsing.
            ParametersPair externalParameters = profile.getExternal(ExternalKey);
            String value = !externalParameters.isEmpty() ? externalParameters.getValue() : "";
            obj = create(externalParameters.getNotifier(), value);
        } else {
            obj = create(null);
        }
        return obj;
    }

    /**
     * Saves description to current child profile
     *
     * @param description Description to save
     */
    public static void setByProfile(ParametersChildDescription description) {
        ChildProfile current = ChildProfileHelper.getCurrent();
        setByProfile(current, description);
    }

    /**
     * Saves description to child profile
     *
     * @param profile     Child profile
     * @param description Description to save
     */
    public static void setByProfile(ChildProfile profile, ParametersChildDescription description) {
        if (profile == null || description == null)
            return;
        // Serializes at nesting level 3 and replaces the profile's external value under the same
        // key before saving.
        profile.setExternal(ParametersPair.create(null, ExternalKey, description.getParameters(3, Common.ECompatibility.NONE)));

        //Saving to storage
        List<ChildProfile> profiles = new ArrayList<ChildProfile>(1);
        profiles.add(profile);
        // Persists only this one profile through the system provider.
        new ProviderSystem().update(profiles, new ProviderSystem.Binders.UpdateAll());
    }
    //endregion

    /**
     * Set current index by semester Id
     * */
    private void setIndex(int courseId) {
        _index = -1;
        if (_entries.size() > 0) {
            for (int i = 0; i < _entries.size(); i++)
                if (courseId == _entries.get(i).courseId) {
                    _index = i;
                    break;
                }
            // If the saved id matches no entry, falls back to the first entry and overwrites
            // _semesterId, so for a saved id 4 with entries 7 and 9 the current id becomes 7.
            if (_index < 0) {
                _index = 0;
                _semesterId = _entries.get(_index).courseId;
            }
        }
    }

    /**
     * Removes the first entry with this course id and does nothing when there is none.
     */
    public void reset(int courseId){
        int index = -1;
        for(int i = 0; i < _entries.size(); i++){
            if(_entries.get(i).courseId == courseId){
                index = i;
                break;
            }
        }

        if(index >= 0){
            _entries.remove(index);
        }
    }

    @Override
    public ParametersChildDescription clone()  {
        ParametersChildDescription result = create(getNotifier());
        for (Entry entry : _entries) {
            // Builds new Entry objects, so day and lesson changes on the clone do not reach this
            // object's entries.
            result._entries.add(new Entry(entry.courseId, entry.getDayIndex(), entry.lessonId));
        }
        result._semesterId = _semesterId;
        result._index = _index;
        return result;
    }

    public static ParametersChildDescription create(INotifier notifier, String parameters) {
        return build(new ParametersChildDescription(), notifier, parameters);
    }

    public static ParametersChildDescription create(INotifier notifier) {
        return create(notifier, "");
    }

    @Override
    public int getProtocol() {
        return 1;
    }
}
