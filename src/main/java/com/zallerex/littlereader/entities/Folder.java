/*
 * Represents a folder entity whose custom type is its content-base integer, created through static
 * factories that run default initialization before setting the content base, id and state.
 * Statistics are parsed on first request into a cached parameters object, in the extended form
 * when a child profile exists. Here the parameter-string method returns the stored string and the
 * parameter-map method returns an empty map; subclasses such as FolderSemester override them.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.ChildProfileHelper;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IStatisticsSupport;
import com.zallerex.littlereader.entities.interfaces.IStatusSupport;
import com.zallerex.littlereader.entities.parameters.INotifier;
import com.zallerex.littlereader.entities.parameters.ParametersStatistics;
import com.zallerex.littlereader.entities.parameters.ParametersStatisticsEx;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class Folder extends FolderBase
        implements IEntity, INotifier, IStatisticsSupport, IStatusSupport {

    public static final int ProtocolVersion = 1;

    private ParametersStatistics _pStatistics;

    protected Folder() {
        super(Common.EGlobalType.NONE.flag);
    }

    public Folder(FolderBase folderBase) {
        super(folderBase);
    }

    @Override
    public int getCustomType() {
        return getContentBase();
    }

    public static Folder create(Common.EFolderContent folderBaseFactor, int id, EnumSet<Common.EState> state) {
        // build runs initializeDefault first, so the id, content base and state set below are not
        // reset afterwards.
        Folder folder = build(new Folder());
        folder.changeId(id);
        folder.setContentBase(folderBaseFactor.flag);
        folder.setState(state);

        return folder;
    }

    public static Folder create(Common.EFolderContent folderBaseFactor) {
        return create(folderBaseFactor.flag);
    }

    public static Folder create(int folderBaseFactor) {
        Folder folder = build(new Folder());
        folder.setContentBase(folderBaseFactor);

        return folder;
    }

    @Override
    public ParametersStatistics getPStatistics() {
        // The object is built once and cached, and this class never clears it, so a statistics
        // string changed after the first call is not reflected here.
        // ChildProfileHelper.hasProfile() is checked only at that first call.
        if (_pStatistics == null) {
            String statistics = getStatistics();
            _pStatistics = ChildProfileHelper.hasProfile()
                    ? ParametersStatisticsEx.create(this, statistics)
                    : ParametersStatistics.create(this, statistics);
        }
        return _pStatistics;
    }

    @Override
    public String statisticToString() {
        return getPStatistics().getParameters(1, Common.ECompatibility.NONE);
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
    }

    @Override
    public final String getParametersString(Common.ECompatibility compatibilityMode) {
        return getParametersString(1, compatibilityMode);
    }

    protected String getParametersString(int tabs, Common.ECompatibility compatibilityMode) {
        return getStringParameters();
    }

    protected Map<String, String> getParameters(int tabs, Common.ECompatibility compatibilityMode) {
        // Returns a fresh mutable map so that overrides can call super and add their own entries.
        return new HashMap<String, String>();
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public void notifyListeners(Object sender, NotifierArgs args) {
    }

    // region Copy/Clone

    protected void provideCompatibility(
            Map<String, String> parameters, int tabs, Common.ECompatibility compatibilityMode) {
    }

    protected void copyFrom(FolderBase folderBase) {
        setContentBase(folderBase.getContentBase());

        super.copyFrom(folderBase);
    }

    @Override
    protected Folder clone() {
        // Creating with the source's content base gives the clone the right content base before
        // copyFrom runs; copyFrom then sets it once more from the source.
        Folder folder = Folder.create(getContentBase());
        folder.copyFrom(this);
        return folder;
    }

    // endregion Copy/Clone
}
