/*
 * Extends the single statistics record into one record per child profile, held in a map keyed by
 * profile id. The inherited getters, setters and actions are redirected to the record of the
 * profile ChildProfileHelper reports as current, and that record is created on first use.
 * Version-1 strings hold one record and are read into the current profile's slot, while version-2
 * strings hold one nested child entry per profile. optimizeStatistics drops records whose profile
 * no longer exists, and setCustomKey pushes the custom key to every record so that each can build
 * its custom statistics.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.ChildProfileHelper;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.ICustomStatistics;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParametersStatisticsEx extends ParametersStatistics
{
    /**
     * Prefix of the numbered keys (cps1, cps2, ...) under which child entries are saved.
     */
    private static final String TStatisticItem = "cps";

    protected ParametersStatisticsEx() {}

    public static ParametersStatisticsEx create(INotifier notifier, String parameters)
    {
        return build(new ParametersStatisticsEx(), notifier, parameters);
    }

	public int getProtocol()
    {
        return 2;
    }

    // fields
    private final Map<Integer, ParametersChildStatistics> _statisticByProfile = new HashMap<Integer, ParametersChildStatistics>();
    public Map<Integer, ParametersChildStatistics> getStatisticByProfile()
    {
        return _statisticByProfile;
    }

    // actions
    public boolean optimizeStatistics(boolean force)
    {
        // Keys are collected first and removed in a second loop, because removing from the map
        // while iterating its keySet would throw ConcurrentModificationException. The method
        // always returns true.
        List<Integer> statisticsToRemove = new ArrayList<Integer>();

        Map<Integer, ParametersChildStatistics> statisticsSource = getStatisticByProfile();
        Set<Integer> profiles = ChildProfileHelper.getAllIds();

        for (Integer itemKey : statisticsSource.keySet())
            if (!profiles.contains(itemKey))
                statisticsToRemove.add(itemKey);

        for (Integer itemKey : statisticsToRemove)
            statisticsSource.remove(itemKey);

        return true;
    }

    private ParametersStatistics getCurrentStatistic()
    {
        return getStatisticByProfile(ChildProfileHelper.getCurrentProfileId());
    }

    public ParametersStatistics getStatisticByProfile(int profileId)
    {
        // A missing profile gets a fresh record that carries this object's custom key, so its
        // custom statistics are built with the same key as the others.
        if (!_statisticByProfile.containsKey(profileId))
        {
            ParametersChildStatistics childStatistics = ParametersChildStatistics.create(getNotifier(), profileId, ParametersStatistics.create(getNotifier()));
            childStatistics.getStatistics().setCustomKey(getCustomKey());

            _statisticByProfile.put(profileId, childStatistics);
            return childStatistics.getStatistics();
        }

        return _statisticByProfile.get(profileId).getStatistics();
    }

    public int getCountOfUses()
    {
        return getCurrentStatistic().getCountOfUses();
    }

    public void setCountOfUses(int value)
    {
        getCurrentStatistic().setCountOfUses(value);
    }

    public Common.EUsingState getUsingState()
    {
        return getCurrentStatistic().getUsingState();
    }

    public void setUsingState(Common.EUsingState value)
    {
        getCurrentStatistic().setUsingState(value);
    }

    public Date getDate()
    {
        return getCurrentStatistic().getDate();
    }

    public void setDate(Date value)
    {
        getCurrentStatistic().setDate(value);
    }

    public Common.EUsingState getUsingResult()
    {
        return getCurrentStatistic().getUsingResult();
    }

    @Override
    public void copy(ParametersStatistics source)
    {
        // Unlike the base class, the one-argument copy passes true for notification.
        copy(source, true);
    }

    @Override
    public void copy(ParametersStatistics source, boolean isNotify)
    {
        if(source == null) return;

        // Only a source of exactly this class is copied; a plain ParametersStatistics or a
        // subclass leaves this object unchanged.
        if(source.getClass() == ParametersStatisticsEx.class)
        {
            _statisticByProfile.clear();

            for(Map.Entry<Integer, ParametersChildStatistics> i : ((ParametersStatisticsEx) source)._statisticByProfile.entrySet())
            {
                // Each profile record is rebuilt as a new ParametersStatistics filled through
                // copy, so the two objects share no child records.
                ParametersStatistics stat = ParametersStatistics.create(getNotifier());
                stat.copy(i.getValue().getStatistics());

                _statisticByProfile.put(i.getKey(), ParametersChildStatistics.create(getNotifier(), i.getKey(), stat));
            }
        }
    }

    // actions
    @Override
    public void incrementCountOfUses()
    {
        getCurrentStatistic().incrementCountOfUses();
    }

    @Override
    public void incrementCountOfUses(boolean isDateUpdate)
    {
        getCurrentStatistic().incrementCountOfUses(isDateUpdate);
    }

    @Override
    public void updateDate() { getCurrentStatistic().updateDate(); }

    @Override
    protected void initialize(String parameters)
    {
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);

        if (getProtocol() < version) return;

        Map<String, String> result = null;

        switch (version)
        {
            case 1:
            {
                // A version-1 string is one plain record, so it is parsed whole as
                // ParametersStatistics and stored under the current profile.
                int profileId = ChildProfileHelper.getCurrentProfileId();

                ParametersStatistics statistic = ParametersStatistics.create(getNotifier(), parameters);
                ParametersChildStatistics childStatistics = ParametersChildStatistics.create(getNotifier(), profileId, statistic);
                _statisticByProfile.put(profileId, childStatistics);
            }
            break;

            case 2:
            {
                result = getParser().parseParameters(parameters);

                // The numbers in the cps keys are ignored; each value is parsed as a child entry
                // and filed under the child id it carries, so a later entry with the same id
                // replaces an earlier one.
                for (String value: result.values())
                {
                    ParametersChildStatistics child = ParametersChildStatistics.create(getNotifier(), value);
                    _statisticByProfile.put(child.getChildId(), child);
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void initializeDefault()
    {
        // A fresh object starts with one empty record for the current profile only.
        ParametersStatistics statistic = ParametersStatistics.create(getNotifier());
        int profileId = ChildProfileHelper.getCurrentProfileId();

        ParametersChildStatistics statisticEx = ParametersChildStatistics.create(getNotifier(), profileId, statistic);
        _statisticByProfile.put(profileId, statisticEx);
    }

    @Override
    public String getParameters(int offset, Common.ECompatibility compatibility)
    {
        Map<String, String> result = new HashMap<String, String>();
        provideCompatibility(result, offset, compatibility);

        // Numbering follows HashMap iteration order, not profile id: profiles 5 and 9 may be
        // written as cps1 and cps2 in either order, which initialize tolerates because it keys
        // records by the id inside each entry.
        int index = 1;
        for (Map.Entry<Integer, ParametersChildStatistics> i : getStatisticByProfile().entrySet())
        {
            result.put(TStatisticItem + index, i.getValue().getParameters(offset + 1, compatibility));
            ++index;
        }

        return ParametersParser.generateString(getProtocol(), result, offset);
    }

    @Override
    public void setCustomKey(int key)
    {
        // The key is also stored on this object, so records created later through
        // getStatisticByProfile pick it up.
        super.setCustomKey(key);
        for (Map.Entry<Integer, ParametersChildStatistics> i: getStatisticByProfile().entrySet())
            i.getValue().getStatistics().setCustomKey(key);
    }

    @Override
    public <T extends ICustomStatistics> T getCustom()
    {
        // Custom statistics are kept per profile, so this returns the current profile's object,
        // not one shared across profiles.
        return getCurrentStatistic().getCustom();
    }

    @Override
    public void resetCustom()
    {
        getCurrentStatistic().resetCustom();
    }
}
