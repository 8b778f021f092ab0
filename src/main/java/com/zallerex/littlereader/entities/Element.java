/*
 * Base for elements whose structured parameters, starting with a file descriptor, are parsed from
 * the raw parameter string into a MembersArray and written back as a string. The array is given
 * initializeParameters as its init callback, which reads the string's version. Version 1 is parsed
 * and the raw string is cleared, a version above getProtocol is left raw, and any other version
 * throws. replaceParameters resets the array after a new raw string is set.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.parameters.INotifier;
import com.zallerex.littlereader.entities.parameters.ParametersFile;

import java.util.HashMap;
import java.util.Map;

public abstract class Element extends ElementBase implements IEntity, INotifier {

    protected enum EParameters {
        File
    }

    private MembersArray<EParameters> _members = new MembersArray<EParameters>(EParameters.class, new MembersArray.IActionInit<EParameters>() {
        @Override
        public void execute(MembersArray<EParameters> members) {
            initializeParameters(members);
        }
    });

    @Override
    public void notifyListeners(Object sender, NotifierArgs notifierArgs) {

    }


    protected Element(int mask) {
        super(mask);
    }

    protected Element(ElementBase e) {
        super(e);
    }

    public ParametersFile getFile() {
        return getP(EParameters.File);
    }

    @Override
    public int getCustomType() {
        return getCategoryBase();
    }

    public boolean reload() {
        return false;
    }

    protected <T> T getP(EParameters type) {
        // Unchecked cast: the caller's expected type decides T, so a mismatch fails where the
        // value is used.
        return (T) _members.getCast(type);
    }

    protected void setP(EParameters type, Object value) {
        _members.put(type, value);
    }

    @Override
    protected void replaceParameters() {
        // Resets the members array; initializeStringParameters calls this after the raw string
        // changes.
        _members.reset();
    }

    public boolean hasParent() {
        // Parent ids of 0 or below, including the default -1, mean no parent.
        return getParentId() > 0;
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
    }

    private void initializeParameters(MembersArray<EParameters> members) {
        int protocol = ParametersParser.Default.getParametersVersion(getStringParameters());
        setParametersVersion(protocol);
        // With ElementBase's protocol of 1, a version 2 string is skipped and kept raw, while
        // version 0 reaches the default branch and throws.
        if (protocol <= getProtocol()) {
            switch (protocol) {
                case 1:
                    initializeByProtocolFirst(ParametersParser.Default.parseParameters(getStringParameters()), members);
                    break;
                default:
                    throw new IllegalArgumentException("parameters version");
            }
        }
        // After parsing, members hold the data and the raw string is cleared; a string too new to
        // parse is kept.
        if (protocol <= getProtocol())
            removeParameters();
    }

    protected void initializeByProtocolFirst(Map<String, String> p, MembersArray<EParameters> members) {
        ParametersFile file;
        // A missing File key yields a file descriptor created for this element instead of leaving
        // the slot empty.
        if (p.containsKey("File")) {
            file = ParametersFile.create(this, p.get("File"));
        } else {
            file = ParametersFile.create(this);
        }
        members.put(EParameters.File, file);
    }

    //параметры
    @Override
    public final String getParametersString(Common.ECompatibility compatibility) {
        return getParametersString(1, compatibility);
    }

    public final String getParametersString(int level, Common.ECompatibility compatibility) {
        // If members were never created, or the string was too new to parse, the raw string is
        // still current, so it is returned as-is without a parse.
        if (_members.isCreated() && getParametersVersion() <= getProtocol()) {
            return ParametersParser.Default.generateParameters(getProtocol(), getParameters(level, compatibility));
        } else {
            return getStringParameters();
        }
    }

    protected Map<String, String> getParameters(int level, Common.ECompatibility compatibility) {
        Map<String, String> p = new HashMap<String, String>();
        provideCompatibility(p, level, compatibility);
        //file params
        p.put("File", getFile().getParameters(level + 1, compatibility));
        return p;
    }

    protected void provideCompatibility(final Map<String, String> p, int level, Common.ECompatibility compatibility) {

    }

    public void copyFrom(ElementBase eSource) {
        // Category and parent type are copied first. super.copyFrom then copies the parent id,
        // statistics and entity fields, and last re-seeds the raw string from the source's
        // generated string, which resets the members.
        setCategoryBase(eSource.getCategoryBase());
        setParentTypeBase(eSource.getParentTypeBase());
        super.copyFrom(eSource);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Element) {
            // Equality goes by id only; hashCode matches it, so hash collections agree.
            return ((Element) other).getId() == getId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getHashCode();
    }

    public int getHashCode() {
        return getId();
    }

    @Override
    public String toString() {
        return getFile().getName();
    }

    public int save() {
        return 0;
    }

    public boolean delete() {
        return false;
    }
}
