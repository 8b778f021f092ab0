/*
 * Builds, on a background worker thread, the ordered list of playback frames for one preset. It
 * loads the preset and its words, then walks the words and emits word, picture and video frames
 * for each play sub-mode. A MediaRotator picks the media for each word between newWord and commit,
 * and the font and color holders style each frame. Bound clients get this instance through the
 * binder and read frames by index while generation runs; the frame list is guarded by
 * synchronizing on the service. One FBGeneratedCache broadcast tells clients that the first frames
 * exist, and FBFinishedGeneration follows once the whole run ends.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.data_access_layer.ProviderSet;
import com.zallerex.littlereader.entities.Element;
import com.zallerex.littlereader.entities.LRPreset;
import com.zallerex.littlereader.entities.Word;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersPlayback;
import com.zallerex.littlereader.entities.interfaces.IParametersPointer;
import com.zallerex.littlereader.entities.interfaces.IParametersWord;
import com.zallerex.littlereader.entities.interfaces.IPreset;
import com.zallerex.littlereader.entities.parameters.ParametersWord;
import com.zallerex.littlereader.entities.parameters.PlayModesList;
import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.zallerex.littlereader.presentation_module.common.FrameBase;
import com.zallerex.littlereader.presentation_module.common.PointerSettings;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class FrameBuilderService extends IntentService {
    /**
     * Frames in generation order. A new list replaces this one at the start of every run, so
     * indices always refer to the current run.
     */
    private ArrayList<FrameBase> _generatedFrames;
    /**
     * When the list first holds exactly this many frames, the cache broadcast goes out so playback
     * can start before generation finishes.
     */
    private final int CountOfCacheFrames = 2;
    /**
     * Keeps FBGeneratedCache to one broadcast per run; only onHandleIntent clears it again, after
     * the finished broadcast.
     */
    private boolean _isGeneratedMessageAlreadySent;
    private boolean _isBusy;
    private boolean _needStopGenerate;
    private final MediaRotator _rotator;
    private final FontsHolder _fontsHolder;
    private final ProviderSet _providerSet;
    private final ProviderPreset _providerPreset;
    /**
     * Built lazily from the preset when the first word frame is initialised, then shared by every
     * word frame of the run; generate resets it to null.
     */
    private PointerSettings _pointerSettings;
    private final ColorsHolder _colorsHolder;

    public FrameBuilderService() {
        super("FrameBuilderService");
        _rotator = new MediaRotator();
        // The font holder draws from the rotator's random helper, so font and media choices share
        // one random source.
        _fontsHolder = new FontsHolder(_rotator.getRandomHelper());
        _providerPreset = new ProviderPreset();
        _providerSet = new ProviderSet();
        _colorsHolder = new ColorsHolder();
    }
    /**
     * Lets a bound client get this service instance and call the frame getters from its own thread
     * while onHandleIntent runs on the worker thread.
     */
    IBinder mBinder = new FrameBuilderBinder();
    public class FrameBuilderBinder extends Binder {
        public FrameBuilderService getServerInstance() {
            return FrameBuilderService.this;
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }



    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, which handles queued intents one at a time.
        // Only intents whose IsLaunchGenerate extra is true start a run, using the PresetId extra.
        _isBusy = true;
        _needStopGenerate = false;
        Bundle extras = intent.getExtras();

        if (extras.getBoolean("IsLaunchGenerate"))
        {
            generateFrames(extras.getInt("PresetId"));
            sendBroadcast(new Intent("FBFinishedGeneration"));
            // Cleared only after the finished broadcast, so the next run can send its own cache
            // broadcast.
            _isGeneratedMessageAlreadySent = false;
        }
        _isBusy = false;

    }
    public void stopPreviousGeneration()
    {
        _needStopGenerate = true;
    }




    /**
     * Returns true on every path. Callers that read frames see an empty new list until generate
     * adds the first frame.
     */
    public boolean generateFrames(int presetId) {
        Log.i("FrameBuilder", "Started generation of frames for preset: " + presetId);
        // Swapped under the same lock the getters use, so a reader sees either the old list or the
        // new one.
        synchronized (this) {
            _generatedFrames = new ArrayList<>();
        }
        generate(presetId);
        Log.i("FrameBuilder", "Finished generation of frames for preset: " + presetId);
        // Covers runs that produce fewer than CountOfCacheFrames frames, for example a single
        // frame, because addFrame only broadcasts when the size reaches exactly 2. If the cache
        // broadcast was already sent, this call does nothing.
        sendMessageAboutGenerate();
        _isBusy = false;
        return true;
    }

    private void generate(int presetId) {
        // Clears rotator and pointer state so nothing carries over from a previous preset.
        _rotator.reset();
        _pointerSettings = null;
        LRPreset preset = (LRPreset)_providerPreset.getById(presetId, false);
        _fontsHolder.init(preset);
        _colorsHolder.init(preset);
        IParametersPlayback playback = preset.getPPlayBack();

        Common.EWordsOrder wOrder = playback.getWordsOrder();
        _rotator.setRotate(playback.isRotateMedia());
        _rotator.setKeepVoice(playback.isKeepVoice());
        List<Word> words = new ArrayList<>();
        // The second argument to getWords is true only for RANDOM word order.
        if (wOrder == Common.EWordsOrder.RANDOM) {
            words = _providerSet.getWords(presetId, true);
        } else {
            words = _providerSet.getWords(presetId, false);
        }
        // Per word: advance the font slide, open the word in the rotator, emit frames for each
        // sub-mode, then commit the rotator.
        for(int w = 0; w < words.size(); w++) {
            _fontsHolder.nextSlide();
            Word word = words.get(w);
            Common.EPosition pos = word.getOptions().getPosition();
            // Read again for each word because the block below may replace it with a WORD-only
            // list for this word alone.
            List<Common.EPlayMode> subModes = preset.getPPlayBack().getPlayMode().getSubModes();
            _rotator.newWord(word.getId());

            // Video needs the preset's allow flag, the VIDEO slide mode on the word and a MEDIA
            // sub-mode; pictures need only the PICTURES slide mode.
            boolean isVideoAllowed = preset.getPPlayBack().isAllowVideo() && word.getOptions().getSlideMode().contains(Common.ESlideMode.VIDEO) && subModes.contains(Common.EPlayMode.MEDIA);
            boolean isImagesAllowed = word.getOptions().getSlideMode().contains(Common.ESlideMode.PICTURES);
            // A first or last word with no WORD sub-mode and no pictures or videos would emit no
            // frame at all, so it gets a single word frame instead.
            if ((pos == Common.EPosition.FIRST || pos == Common.EPosition.LAST) && !subModes.contains(Common.EPlayMode.WORD) && !_rotator.isExist(Common.EElementCategory.PICTURE) && !_rotator.isExist(Common.EElementCategory.VIDEO)) {
                subModes = new ArrayList<>();
                subModes.add(Common.EPlayMode.WORD);
            }
            // Every sub-mode other than WORD is handled as media.
            for(int m = 0; m < subModes.size(); m++) {
                if (subModes.get(m) == Common.EPlayMode.WORD) {
                    addFrame(getFrameWord(word, preset, w), preset, word);
                } else if (!_rotator.isExist(Common.EElementCategory.PICTURE) && !_rotator.isExist(Common.EElementCategory.VIDEO)) {
                    if (m - 1 >= 0 && m + 1 < subModes.size() && subModes.get(m - 1) == Common.EPlayMode.WORD && subModes.get(m + 1) == Common.EPlayMode.WORD) {
                        break;
                    }
                    continue;
                } else {
                    int countPics = _rotator.getCount(Common.EElementCategory.PICTURE);
                    int countVideos = _rotator.getCount(Common.EElementCategory.VIDEO);
                    int countMedia = preset.getPPlayBack().getSlidesCount();
                    // -1 means the slide count follows the available media
                    if (countMedia == -1) {
                        // Picks the picture count when pictures exist and are allowed, and videos
                        // are absent, disallowed or at least as many; otherwise it picks the video
                        // count. Example: 3 pictures and 5 allowed videos give 3; 4 pictures and 2
                        // allowed videos give 2; 0 pictures give the video count.
                        if (countPics > 0 && isImagesAllowed && (countVideos <= 0 || !isVideoAllowed || countPics <= countVideos)) {
                            countMedia = countPics;
                        } else {
                            countMedia = countVideos;
                        }
                    }
                    // Each pass can add one picture frame and then one video frame, so the two
                    // kinds interleave. Availability is checked again on each pass.
                    for (int x = 0; x < countMedia; x++) {
                        if (isImagesAllowed && _rotator.isExist(Common.EElementCategory.PICTURE)) {
                            addFrame(getFramePicture(word, preset, w), preset, word);
                        }
                        if (isVideoAllowed && _rotator.isExist(Common.EElementCategory.VIDEO)) {
                            addFrame(getFrameVideo(word, preset, w), preset, word);
                        }
                    }
                }
            }
            // Closes this word in the rotator after all its frames are built.
            _rotator.commit();
        }
    }

    /**
     * SPLIT display mode selects the split word frame; any other mode selects the plain one.
     */
    private FrameWord getFrameWord(Word word, IPreset preset, int index) {
        EnumSet<Common.EDisplayMode> modes = preset.getPWord().getDisplayMode();
        FrameWord frame = null;
        if (modes.contains(Common.EDisplayMode.SPLIT)) {
            frame = new FrameWordSplit(word.getTitle(), word.getId());
        } else {
            frame = new FrameWord(word.getTitle(), word.getId());
        }
        if (preset.getPPlayBack().isAllowAudio()) {
            // Prefers the audio category that matches the display mode and falls back to the other
            // one. If neither exists in the rotator, the frame gets no sound.
            Common.EElementCategory aCategory = null;
            if (modes.contains(Common.EDisplayMode.SPLIT)) {
                if (_rotator.isExist(Common.EElementCategory.AUDIO_SPLIT)) {
                    aCategory = Common.EElementCategory.AUDIO_SPLIT;
                } else {
                    aCategory = Common.EElementCategory.AUDIO_NORMAL;
                }
            } else {
                if (_rotator.isExist(Common.EElementCategory.AUDIO_NORMAL)) {
                    aCategory = Common.EElementCategory.AUDIO_NORMAL;
                } else {
                    aCategory = Common.EElementCategory.AUDIO_SPLIT;
                }
            }

            if (_rotator.isExist(aCategory)) {
                Element audio = null;
                // Takes a random pick only when the word asks for random audio and the rotator has
                // no tag for this category; otherwise it takes the next one in sequence.
                if (word.getOptions().isAudioRandom() && !_rotator.isTagExists(aCategory)) {
                    audio = _rotator.getRandomNext(aCategory);
                } else {
                    audio = _rotator.getNext(aCategory);
                }
                frame.setSoundFile(audio.getFile().getPath());
            }
        }

        // Runs after the sound file is set, just before the index and text direction are applied.
        if (frame.getFrameType() == EFrameType.EFrameWordSplit) {
            ((FrameWordSplit)frame).generateSupportInfromation();
        }
        frame.setIndex(index);
        frame.setRightToLeft(word.getOptions().isRightToLeft());
        return frame;
    }

    private FramePicture getFramePicture(Word word, IPreset preset, int index) {
        // The caller has already checked isExist for PICTURE before asking for the next one.
        Element pic = _rotator.getNext(Common.EElementCategory.PICTURE);
        FramePicture frame = new FramePicture(pic.getFile().getPath(), word.getId());
        frame.setIndex(index);
        setAudio(word, frame, preset, false);
        frame.setText(word.getTitle());
        frame.setRightToLeft(word.getOptions().isRightToLeft());

        return frame;
    }

    private FrameVideo getFrameVideo(Word word, IPreset preset, int index) {
        Element video = _rotator.getNext(Common.EElementCategory.VIDEO);
        FrameVideo frame = new FrameVideo(video.getFile().getPath(), word.getId());
        frame.setIndex(index);
        // A video keeps its own sound unless the word sets an override, in which case setAudio
        // supplies the replacement.
        if (word.getOptions().getOverrideVideoSound() != Common.EOverrideVideo.NONE) {
            this.setAudio(word, frame, preset, true);
        }
        frame.setText(word.getTitle());
        frame.setRightToLeft(word.getOptions().isRightToLeft());
        return frame;
    }

    private void setAudio(Word word, FrameMedia frame, IPreset preset, boolean forVideo) {
        // Set when audio is deliberately not wanted for this frame, so the split-audio fallback
        // below does not run.
        boolean flag = false;
        ParametersWord options = word.getOptions();

        IParametersPlayback playbackPreset = preset.getPPlayBack();
        Element aFile = null;
        if (forVideo) {
            if (playbackPreset.isAllowAudio()) {
                Common.EOverrideVideo overrideType = options.getOverrideVideoSound();
                if (overrideType == Common.EOverrideVideo.BY_AUDIO) {
                    if (options.isAudioRandom() && !_rotator.isTagExists(Common.EElementCategory.AUDIO_NORMAL)) {
                        aFile = _rotator.getRandomNext(Common.EElementCategory.AUDIO_NORMAL);
                    } else {
                        aFile = _rotator.getNext(Common.EElementCategory.AUDIO_NORMAL);
                    }
                } else if (overrideType == Common.EOverrideVideo.BY_PIC_AUDIO) {
                    // For picture audio the random pick depends on rotation being off, not on a
                    // tag check.
                    if (options.isAudioRandom() && !_rotator.isRotate()) {
                        aFile = _rotator.getRandomNext(Common.EElementCategory.PICTURE_AUDIO);
                    } else {
                        aFile = _rotator.getNext(Common.EElementCategory.PICTURE_AUDIO);
                    }
                } else {
                    flag = true;
                }
            } else {
                flag = true;
            }
        } else {
            // A picture frame takes normal audio instead of picture audio when the word asks for
            // it, or when the play mode is Picture with forced audio. Even then the preset must
            // allow audio.
            if (options.isAudioInstead() || (playbackPreset.getPlayMode().equals(PlayModesList.Picture) && playbackPreset.isForceAudio())) {
                if (playbackPreset.isAllowAudio()) {
                    if (options.isAudioRandom() && !_rotator.isTagExists(Common.EElementCategory.AUDIO_NORMAL)) {
                        aFile = _rotator.getRandomNext(Common.EElementCategory.AUDIO_NORMAL);
                    } else {
                        aFile = _rotator.getNext(Common.EElementCategory.AUDIO_NORMAL);
                    }
                } else {
                    flag = true;
                }
            } else if (playbackPreset.isAllowPictureAudio()) {
                aFile = _rotator.getNext(Common.EElementCategory.PICTURE_AUDIO);
            } else {
                flag = true;
            }
        }
        // fall back to split audio when audio is allowed but none was picked
        if ((aFile == null) && !flag && _rotator.isExist(Common.EElementCategory.AUDIO_SPLIT)) {
            // With no split-audio tag the pick is random; otherwise it is sequential.
            if (!_rotator.isTagExists(Common.EElementCategory.AUDIO_SPLIT)) {
                aFile = _rotator.getRandomNext(Common.EElementCategory.AUDIO_SPLIT);
            } else {
                aFile = _rotator.getNext(Common.EElementCategory.AUDIO_SPLIT);
            }
        }
        if (aFile != null) {
            frame.setSoundFile(aFile.getFile().getPath());
        }
    }

    /**
     * Applies the word preset's spacing, display mode, case and size, plus the next font and
     * current colors. Word frames get the word background and media frames get the media
     * background.
     */
    private void initFrame(FrameLR frame, IPreset preset, Word word) {
        IParametersWord wordPreset = preset.getPWord();
        frame.setUseDoubleSpace(wordPreset.isDoubleSpace());
        frame.setDisplayMode(wordPreset.getDisplayMode());
        frame.setLetterCase(wordPreset.getLetterCase());
        frame.setFontSize(wordPreset.getFontSize());
        frame.setFontName(_fontsHolder.nextFont());

        frame.setForeColor(_colorsHolder.getForeColor());
        ColorsHolder.ColorPair colorPair = _colorsHolder.getColorPair();
        frame.setForeColorSplit1(colorPair.Split1);
        frame.setForeColorSplit2(colorPair.Split2);

        boolean isWord = (frame.getFrameType() == EFrameType.EFrameWord) || (frame.getFrameType() == EFrameType.EFrameWordSplit);
        int backColor = isWord ? _colorsHolder.getBackColor() : _colorsHolder.getBackColorMedia();
        frame.setBackColor(backColor);



        if (isWord) {
            // Built once per run from the first word frame, so its right-to-left setting comes
            // from that first word.
            if (_pointerSettings == null) {
                IParametersPointer pointerPreset = preset.getPPointer();
                _pointerSettings = new PointerSettings(pointerPreset.isAllowed(),
                        pointerPreset.getType(),
                        pointerPreset.getSize(),
                        pointerPreset.isExtraClickForAudio(),
                        pointerPreset.isAutoStart(),
                        pointerPreset.isShowForMedia(),
                        pointerPreset.getMovement(),
                        pointerPreset.getAutoDelay(),
                        pointerPreset.getColorEntry(),
                        word.getOptions().isRightToLeft());
            }

            frame.setPointerSettings(_pointerSettings);
        }
    }

    private void addFrame(FrameLR frame) {
        synchronized (this) {
            _generatedFrames.add(frame);
            if (_generatedFrames.size() == CountOfCacheFrames) {
                sendMessageAboutGenerate();
            }
        }
    }
    /**
     * Styling and adding happen under the lock so a reader never gets a frame that is not yet
     * initialised. The cache broadcast fires when the size reaches exactly CountOfCacheFrames.
     */
    private void addFrame(FrameLR frame, IPreset preset, Word word) {
        synchronized (this) {
            initFrame(frame, preset, word);
            _generatedFrames.add(frame);
            if (_generatedFrames.size() == CountOfCacheFrames) {
                sendMessageAboutGenerate();
            }
        }
    }
    private void sendMessageAboutGenerate() {
        // After the first call in a run, every later call returns here.
        if (_isGeneratedMessageAlreadySent) {
            return;
        }
        _isGeneratedMessageAlreadySent = true;
        Log.i("FrameBuilder", "Generated cache frames");
        sendBroadcast(new Intent("FBGeneratedCache"));
    }
    public FrameBase getGeneratedFrame(int countId) {
        synchronized (this) {
            // Throws when no run has started or the requested frame has not been generated yet,
            // which lets a reader tell a missing frame apart from a built one.
            if(_generatedFrames == null || countId >= _generatedFrames.size())
                throw new IllegalArgumentException();
            return _generatedFrames.get(countId);
        }
    }

    public ArrayList<FrameBase> getGeneratedFrames() {
        return _generatedFrames;
    }
    public int getGeneratedFramesSize() {
        // Synchronized so the size is read consistently with the list swap in generateFrames.
        synchronized (this) {
            return _generatedFrames.size();
        }
    }

    public boolean isBusy() {
        return _isBusy;
    }

    private void generateTest() {
    }

}
