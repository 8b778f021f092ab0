/*
 * Extends the folder with one parsed member, a Semester, kept in a MembersArray keyed by
 * EParameters whose init action parses the stored parameter string. Parsing reads the version
 * first. For version 1 the string is split into a key-value map, and its Sem entry becomes the
 * Semester, owned by this folder; a missing entry gives an empty Semester with no owner. Once
 * parsed, the stored string is removed, while a newer version leaves it untouched and creates no
 * member. The folder also carries a display name and an arbitrary tag object, and its content base
 * defaults to COURSE.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FolderSemester
        extends Folder {
    /**
     * Key under which the semester's own parameter text is stored in the folder's parameter map.
     */
    private static final String TSemester = "Sem";
    private enum EParameters {Semester,}

    private String _nameLocal;
    private Object _tagFolder;

    private final MembersArray<EParameters> _members = new MembersArray<EParameters>(
            EParameters.class,
            new MembersArray.IActionInit<EParameters>() {
                public void execute(MembersArray<EParameters> members) {
                    initializeParameters(members);
                }
            });

    protected FolderSemester() {
        super();
    }

    public FolderSemester(FolderBase folderBase) {
        super(folderBase);
    }

    public static FolderSemester create() {
        return build(new FolderSemester());
    }

    // region Properties

    private void initializeParameters(MembersArray<EParameters> members) {
        // Из параметров считываем версию и вызываем нужный метод заполнения
        int parametersVersion = ParametersParser.Default.getParametersVersion(getStringParameters());
        // Stored before dispatch so that getParametersString and initializeByProtocolFirst can
        // compare against it.
        setParametersVersion(parametersVersion);
        if (parametersVersion <= getProtocol()) {
            switch (parametersVersion) {
                case 1: {
                    Map<String, String> parameters = ParametersParser.Default.parseParameters(getStringParameters());
                    initializeByProtocolFirst(parameters, members);
                }
                break;
                default: {
                    // Reached for any version at or below the protocol other than 1, for example
                    // 0.
                    throw new IllegalArgumentException("parameters version");
                }
            }
        }
        // Runs after the members have been filled; a string too new to parse is kept.
        if (parametersVersion <= getProtocol())
            removeParameters();
    }

    // region InitializeParametersSupporter

    protected <T> T getP(EParameters name) {
        return _members.getCast(name);
    }

    protected <T> void setP(EParameters name, T value) {
        _members.put(name, value);
    }

    @Override
    protected void replaceParameters() {
        _members.reset();
    }

    @Override
    protected String getParametersString(int tabs, Common.ECompatibility compatibilityMode) {
        // Until the members are created, or while the string is too new to parse, the stored
        // string is returned unchanged, so an untouched folder round-trips its original text.
        if (_members.isCreated() && getParametersVersion() <= getProtocol())
            return super.getParametersString(tabs, compatibilityMode);
        else
            return getStringParameters();
    }

    @Override
    protected Map<String, String> getParameters(int tabs, Common.ECompatibility compatibilityMode) {
        Map<String, String> parameters = super.getParameters(tabs, compatibilityMode);

        // The semester writes its own parameters one tab deeper, and that text becomes the Sem
        // value.
        parameters.put(TSemester, getSemester().getParameters(tabs + 1, compatibilityMode));

        return parameters;
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();

        // Runs after Folder's defaults, so a semester folder built through create starts with
        // COURSE content unless it is changed later.
        setContentBase(Common.EFolderContent.COURSE.flag);
    }

    protected void initializeByProtocolFirst(
            Map<String, String> parameters, MembersArray<EParameters> members) {
        // Repeats the version check, so an override or a direct call with another version leaves
        // the members unfilled.
        if (getParametersVersion() == 1) {
            final boolean isParent = parameters.containsKey(TSemester);
            if (isParent) {
                Semester s = Semester.create(this, parameters.get(TSemester));
                s.setOwnerFolder(this);
                members.put(EParameters.Semester, s);
            } else {
                // Without a Sem entry, the Semester gets no folder and empty text, but a Semester
                // is still stored after version-1 parsing.
                members.put(EParameters.Semester, Semester.create(null, StringUtils.EMPTY));
            }
        }
    }
    // endregion InitializeParametersSupporter

    public Object getTagFolder() {
        return _tagFolder;
    }

    public void setTagFolder(Object tagFolder) {
        _tagFolder = tagFolder;
    }

    // region Semester
    public String getNameLocal() {
        return _nameLocal;
    }

    public void setNameLocal(String nameLocal) {
        _nameLocal = nameLocal;
    }

    public Semester getSemester() {
        return getP(EParameters.Semester);
    }

    // endregion Semester
    // endregion Properties

    //region override

    @Override
    public Common.EFolderType getFolderType() {
        return Common.EFolderType.SEMESTER;
    }

    /**
     * Для отображения
     * */
    @Override
    public String toString() {
        // Falls back to the entity name when the local name is null, empty or whitespace only.
        return StringUtils.isNotBlank(getNameLocal()) ? getNameLocal() : super.toString();
    }
    //endregion override
}
