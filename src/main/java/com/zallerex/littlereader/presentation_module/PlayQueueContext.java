/*
 * Builds a play queue from a form's preset list and drives the presentation listener. It also
 * derives presentation settings from the user settings and the play mode, and on finish writes
 * usage statistics back through the providers. play() must run first, because it sets the
 * messenger, queue contents, play mode and listener that the other methods read. getPlayItem()
 * moves the cursor through the queue. finish() records statistics for the current item and for all
 * presets, then calls the listener's result().
 */
package com.zallerex.littlereader.presentation_module;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.data_access_layer.ProviderOverrider;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.data_access_layer.ProviderStatus;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.PresetProfile;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersPlayMode;
import com.zallerex.littlereader.entities.interfaces.IPreset;
import com.zallerex.littlereader.entities.parameters.ParametersStatistics;
import com.zallerex.littlereader.entities.parameters.PlayModesList;
import com.zallerex.littlereader.help_classes.DefaultIds;
import com.zallerex.littlereader.help_classes.EPlayDirection;
import com.zallerex.littlereader.help_classes.EPresentationExitReason;
import com.zallerex.littlereader.help_classes.EPresentationFramesTransitionEffect;
import com.zallerex.littlereader.help_classes.EPresentationSettingsMode;
import com.zallerex.littlereader.help_classes.EPresentationSwipeType;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.intents.IntentPlayForm;
import com.zallerex.littlereader.presentation_module.common.IPlayQueueContext;
import com.zallerex.littlereader.presentation_module.common.PlayItem;
import com.zallerex.littlereader.presentation_module.common.PlayItemArgs;
import com.zallerex.littlereader.presentation_module.common.PresentationSettings;
import com.zallerex.littlereader.presentation_module.playback_lr.PlayItemGame;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;

public class PlayQueueContext implements IPlayQueueContext{

    private final PlayQueue _queue = new PlayQueue();
    private IPlayQueueListener _listener;

    private PresentationInfo.EPlayMode _playMode = PresentationInfo.EPlayMode.DEFAULT;

    private Messenger _messenger;

    @Override
    public void save(){
        _queue.save();
    }

    /**
     * Updates the current preset's usage state according to the exit reason. It then saves
     * statistics for every preset in the queue and adjusts the read/unread status counters of the
     * folder chain.
     */
    private void saveStatistics(EPresentationExitReason exitReason){

        IPreset preset;

        PlayItem item = _queue.getCurrent();
        if(item == null){
            Log.e("PlayQueueContext.saveStatistics", "Queue didn't have current item");
            return;
        }

        preset = item.getPreset();
        if (preset != null){ // inter frames или что то пошло не так с интентом.
            ParametersStatistics parameters = preset.getPStatistics();

            // A cancelled or terminated run marks the preset PARTIALLY, but never downgrades one
            // that is already COMPLETE.
            if ( exitReason == EPresentationExitReason.EPresentationExitReasonApplicationTerminated ||
                 exitReason == EPresentationExitReason.EPresentationExitReasonUserCanceled
               ){

                if (parameters.getUsingState()!= Common.EUsingState.COMPLETE){
                    parameters.setUsingState(Common.EUsingState.PARTIALLY);
                }
            }
            else
            if (exitReason == EPresentationExitReason.EPresentationExitReasonPlayingCompleted){
                parameters.incrementCountOfUses();
                parameters.setUsingState(Common.EUsingState.COMPLETE);
            }
        }

        // Collects the presets of all queue items; inter-frame items carry no preset and are
        // skipped.
        List<Preset> list = new ArrayList<>(_queue.countOfIndex());
        for (int i=0; i< _queue.countOfIndex(); i++){
            preset = _queue.get(i).getPreset();
            if(preset != null){
                list.add((Preset)preset);
            }
        }

        if (list.size()>0) {
            ProviderPreset providerPreset = new ProviderPreset();
            providerPreset.updateStatistic(list);

            // перечет статусов "прочитано/не прочитано".
            ProviderStatus providerStatus = new ProviderStatus();
            providerStatus.resetStatus(list);
            // и дальше увеличим статусник.

            Preset firstItem = list.get(0);
            // Treats the first preset's parent folder as the parent of the whole list and lowers
            // its status by the list size.
            providerStatus.increaseStatus(firstItem.getParentId(), Common.EType.FOLDER.ordinal(), -list.size());
            ProviderFolder providerFolder = new ProviderFolder();
            int child = firstItem.getParentId(), parent;

            // Walks up the folder chain until getParentId returns 0 or less. For example, with
            // parent 12 above 5 above 0 and 4 presets, folder 12 gets -4 and folder 5 gets -1.
            do
            {
                parent = providerFolder.getParentId(child);
                if (parent > 0)
                    providerStatus.increaseStatus(parent, Common.EType.FOLDER.ordinal(), -1);
                else
                    break;
                child = parent;
            } while (true);

            if (firstItem.getPresetTypeBase() == Common.EPresetType.COURSE.ordinal())
            {
                try {
                    // отправить message курсу что надо бы обновить статистику.
                    Message msg = new Message();
                    msg.arg1 = firstItem.getParentId();
                    // The receiver identifies this course-statistics update by what=-10, with the
                    // course folder id in arg1.
                    msg.what = -10;
                    _messenger.send(msg);
                } catch (RemoteException e) {
                    Log.e("PlayQueueContext", "Update Course statistics", e);
                }
            }
        }

    }

    /**
     * When not prefetching, the item being left is counted as one more use and marked COMPLETE,
     * and the cursor then moves one step. Any direction other than forward moves backward. Because
     * moves are clamped, going forward from the last item returns that item again. Prefetching
     * returns the current item without moving.
     */
    @Override
    public PlayItem getPlayItem(PlayItemArgs args, boolean isPreFetch){
        PlayItem item;

        if (!isPreFetch){
            if (_queue.getIndex() >= 0){
                IPreset preset = _queue.getCurrent().getPreset();
                if (preset != null){ // inter frames или что то пошло не так с интентом.
                    ParametersStatistics parameters = preset.getPStatistics();
                    parameters.incrementCountOfUses();
                    parameters.setUsingState(Common.EUsingState.COMPLETE);
                }
            }
            _queue.moveWithStep((args.getDirection()== EPlayDirection.EPlayDirectionForward)?1:-1);
        }

        item = _queue.getCurrent();
        item.setStartDirection(args.getDirection());
        return item;
    }

    @Override
    public PlayItem getPlayItem(PlayItemArgs args){
        return getPlayItem(args, false);
    }

    @Override
    public PresentationSettings getPresentationSettings(IPlayQueueListener listener, EPresentationSettingsMode mode) {

        PresentationSettings settings = new PresentationSettings();
        EPresentationFramesTransitionEffect transitionEffect = EPresentationFramesTransitionEffect.fromInt( SettingsHelper.getSettingsUser().getTransitionEffect());

        switch (_playMode){
            case PICTURE_FLASH:
                transitionEffect = EPresentationFramesTransitionEffect.EPresentationFramesTransitionEffectNone;
                settings.setShowWordsWithPicture(false);
                settings.setPlayPronunciationInstead(true);
                break;
            case WORD_FLASH:
                transitionEffect = EPresentationFramesTransitionEffect.EPresentationFramesTransitionEffectNone;
                break;
            case DEFAULT:
                PlayItem item;
                // Before the first move the index is -1, so the first queued item is used instead.
                if(_queue.getIndex()<0) {
                    item = _queue.get(0);
                }
                else {
                    item = _queue.getCurrent();
                }
                if(item != null) {
                    IPreset preset = item.getPreset();
                    if(preset != null) {
                        PresetProfile presetProfile = null;
                        // A stored profile for a preset with a positive id replaces the preset and
                        // keeps the original as its source.
                        if (preset.getId() > 0) {
                            ProviderOverrider providerOverrider = new ProviderOverrider();
                            presetProfile = providerOverrider.getProfile(preset.getId(), false);
                        }
                        if (presetProfile != null) {
                            presetProfile.setPresetSource(preset);
                            preset = presetProfile;
                        }

                        PresentationInfo.EPlayMode playMode = PresentationInfo.EPlayMode.DEFAULT;
                        IParametersPlayMode playMode1 = preset.getPPlayBack().getPlayMode();
                        if (playMode1.equals(PlayModesList.Word))
                            playMode = PresentationInfo.EPlayMode.WORD_FLASH;
                        else if (playMode1.equals(PlayModesList.Picture))
                            playMode = PresentationInfo.EPlayMode.PICTURE_FLASH;
                        // A Word or Picture playback mode on the preset only turns the transition
                        // off; _playMode and the mode reported in the settings stay DEFAULT.
                        if (playMode == PresentationInfo.EPlayMode.PICTURE_FLASH || playMode == PresentationInfo.EPlayMode.WORD_FLASH) {
                            transitionEffect = EPresentationFramesTransitionEffect.EPresentationFramesTransitionEffectNone;
                        }
                    }
                }
                break;

        }


        settings.setShowWordsWithVideo(false);

        Common.EAutoforwardSettingsType autoforwardSettingsType;
        autoforwardSettingsType = Common.EAutoforwardSettingsType.fromInt( SettingsHelper.getSettingsUser().getPlaybackAutoforwardAlways() );
        // DEFAULT keeps whatever the settings object already holds; ALWAYSON gives true and any
        // other value gives false.
        if (autoforwardSettingsType != Common.EAutoforwardSettingsType.DEFAULT ){
            settings.setAllowAutoforward( autoforwardSettingsType == Common.EAutoforwardSettingsType.ALWAYSON ? true : false);
        }

        Common.EPointerSettingsType pointerSettingsType;
        pointerSettingsType = Common.EPointerSettingsType.fromInt( SettingsHelper.getSettingsUser().getPointerSetting() );
        if (pointerSettingsType != Common.EPointerSettingsType.DEFAULT ){
            settings.setAllowPointer( pointerSettingsType == Common.EPointerSettingsType.ALWAYSON ? true : false);
        }

        // The stored delay is scaled by 10, so a setting of 15 becomes 150.
        settings.setAutoForwardDelay(SettingsHelper.getSettingsUser().getAutoForwardDelay() * 10);
        settings.setAllowTapToSwipeAfterAudioFinished(SettingsHelper.getSettingsUser().isTransitionTapToSwipe());
        settings.setFramesTransitionEffect(transitionEffect);
        settings.setFramesTransitionMinTime(200);
        settings.setFramesTransitionSpeedMultiplier(SettingsHelper.getSettingsUser().getTransitionSpeedMultiplier());
        settings.setFramesTransitionSpeedMultiplierMax(500);
        settings.setSwipeType(EPresentationSwipeType.fromInt(SettingsHelper.getSettingsUser().getTransitionSwipeType()));
        settings.setAllowGestures(true);
        settings.setMode(EPresentationSettingsMode.EPresentationSettingsModeNormal);
        settings.setPlayMode(_playMode);
        return settings;

    }

    /**
     * An empty preset list returns early and leaves the previous queue, play mode and listener in
     * place.
     */
    @Override
    public void play(IPlayQueueListener listener, IntentPlayForm form) {
        _messenger = form.getMessenger();
        List<PresetInfo> listPresetInfo = form.getPresetInfo();
        int gameId = form.getGameId();
        if (listPresetInfo.size() == 0) {
            return;
        }

        _queue.clear();
        PlayItem item;
        for (int i = 0; i < listPresetInfo.size(); ++i) {
            PresetInfo presetInfo = listPresetInfo.get(i);
            // A type-specific item is built only when gameId is 0 or less and differs from
            // DEFAULT_GAME_ID. Otherwise every preset becomes a game item that carries that
            // gameId.
            if (gameId != DefaultIds.DEFAULT_GAME_ID && gameId <= 0) {
                if (presetInfo.isGame()) {
                    // A game preset gets -1 as its game id.
                    item = new PlayItemGame(PresentationCommon.getKeyTypeGame(), presetInfo.getId(), -1); // в этом случае мы будем играть в назначенную игру.
                } else {
                    item = new PlayItem(PresentationCommon.getKeyTypeLR(), presetInfo.getId());

                    if (presetInfo.isCourse()) {
                        item.setAllowTitle(false);
                    }
                }
            } else {

                item = new PlayItemGame(PresentationCommon.getKeyTypeGame(), presetInfo.getId(), gameId); // если игра назначенная не явно

            }

            // Records the preset's position in the form list; inter-frame items get 0.
            item.setInfo(i);
            _queue.add(item);

            // An inter-frame follows each course preset except a course that is the last entry in
            // the list.
            if (presetInfo.isCourse() && ((i + 1) < listPresetInfo.size())) {

                item = new PlayItem(PresentationCommon.getKeyTypeInterFrame(), -1);
                item.setInfo(0);
                _queue.add(item);

            }

        }

        // Numbering runs after all inserts, so the inter-frames count in each item's position and
        // total.
        _queue.update();
        _playMode = form.getPlayMode();
        _listener = listener;
        // The listener is initialized before run(); an InvalidObjectException from run() is logged
        // and not rethrown.
        _listener.init();
        try {
            _listener.run();
        } catch (InvalidObjectException e) {
            Log.e( "PlayQueueContext - play", e.getMessage());
        }
    }

    @Override
    public void finish(EPresentationExitReason exitReason){

        // Statistics are written before result() so the listener sees the updated data.
        saveStatistics(exitReason);
        if (_listener !=null){
            _listener.result();
        }

    }

    public interface IPlayQueueListener {
        void init();
        void run() throws InvalidObjectException;
        void result();
    }
}
