/*
 * Marks a list of day folders, their child folders and the presets under those children with one
 * using state, then saves them in two batch updates. It always reports -1 through onCompleted.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

import com.zallerex.littlereader.data_access_layer.ProviderEntity;
import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.entities.Folder;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.helpers.Common;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class TaskUpdateCourseStatistics extends LongTask {

	private final Common.EUsingState _usingState;

	private final List<Folder> _source;

	private final ProviderFolder _providerFolder = new ProviderFolder();
	private final ProviderPreset _providerPreset = new ProviderPreset();


	public interface ITaskUpdateStatisticsContext extends ITaskContext<Integer> {

	}

	public TaskUpdateCourseStatistics(ExecutorService executorService, ITaskUpdateStatisticsContext context,
									  List<Folder> source, Common.EUsingState usingState)
	{
		super(executorService, context);

		_usingState = usingState;
		_source = source;


	}




	@Override
	public void run() {
		// An empty source skips every query and update, but the callback still fires.
		if (_source.size() > 0) {
            setStatisticsForDays(_source, _usingState);
		}

        getContext().onCompleted(-1);

	}



    /**
     * Days are queried in groups of three parent ids. For 7 days the groups are [0,3), [3,6) and
     * [6,7), giving limits 3, 6 and 7. Each group's days are marked and appended to allDays before
     * their children are loaded. allDays and presets build up across all groups and are written
     * only once, after the loop.
     */
    private void setStatisticsForDays( List<Folder> days, Common.EUsingState usingState) {

        int days_RANGE = 3;

        List<Preset> presets = new LinkedList<Preset>();
        List<Folder> allDays = new LinkedList<Folder>();

        int daysCount = days.size();
        for (int richDaysOffset = 0; richDaysOffset < daysCount; richDaysOffset += days_RANGE) {
            // The last group is cut short at daysCount, so subList never runs past the end.
            int limit = daysCount < richDaysOffset + days_RANGE ? daysCount
                    : richDaysOffset + days_RANGE;
            List<Folder> daysRange = days.subList(richDaysOffset, limit);
            int[] daysIds = new int[daysRange.size()];
            for (int i = 0; i < daysIds.length; i++) {
                Folder day = daysRange.get(i);
                day.getPStatistics().setUsingState(usingState);
                allDays.add(day);
                daysIds[i] = day.getId();
            }
            // allDays is passed as the list that collects activities, so the child folders end up
            // in the same folder update as the days themselves.
            setStatisticsForDaysRange( usingState, allDays, presets, daysIds);

        }

        _providerFolder.updateStatistic(allDays);
        _providerPreset.updateStatistic(presets);

    }

    /**
     * Loads every folder whose parent is one of the given ids and appends it to activities with
     * the state set. It then loads the presets whose parents are those folders and appends them to
     * presets. Presets placed directly under a day are not loaded here.
     */
    private void setStatisticsForDaysRange( Common.EUsingState usingState,
                                               List<Folder> activities, List<Preset> presets, int... parentFoldersId ) {

        List<Folder> folders = _providerFolder.getByParent(
                true,
                ProviderEntity.ESorting.NONE,
                parentFoldersId);

        activities.addAll(folders);

        int[] presetsPresentersIds = new int[folders.size()];
        for (int i = 0; i < folders.size(); i++) {
            Folder folder = folders.get(i);

            folder.getPStatistics().setUsingState(usingState);

            presetsPresentersIds[i] = folder.getId();
        }

        List<Preset> disclosivePresets = _providerPreset.getByParent(true,
                ProviderEntity.ESorting.NONE, presetsPresentersIds);
        for (Preset preset : disclosivePresets) {

            preset.getPStatistics().setUsingState(usingState);

            presets.add(preset);

        }

    }



}
