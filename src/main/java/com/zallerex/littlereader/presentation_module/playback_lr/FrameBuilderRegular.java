/*
 * Builds the ordered sequence of presentation frames for one word set and passes each frame to the
 * inherited cache. `execute` resolves the preset, optionally wrapping it in an overrider profile,
 * and calls `generate`. `generate` maps the play mode to a list of sub-modes, loads the words, may
 * prepend a title frame, and then emits word, picture and video frames for each word. A shared
 * `MediaRotator` is moved to each word with `newWord` and then supplies that word's pictures,
 * videos and audio. Every frame passes through `addFrame`, which styles it in `initFrame` from the
 * font and colour holders and the cached pointer settings before caching it.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.app.IntentService;
import android.graphics.Color;
import android.util.Log;

import com.zallerex.littlereader.data_access_layer.ProviderOverrider;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.data_access_layer.ProviderSet;
import com.zallerex.littlereader.entities.Element;
import com.zallerex.littlereader.entities.LRPreset;
import com.zallerex.littlereader.entities.OverriderPreset;
import com.zallerex.littlereader.entities.Word;
import com.zallerex.littlereader.entities.WordContext;
import com.zallerex.littlereader.entities.helpers.Common.EDisplayMode;
import com.zallerex.littlereader.entities.helpers.Common.EElementCategory;
import com.zallerex.littlereader.entities.helpers.Common.ELetterCase;
import com.zallerex.littlereader.entities.helpers.Common.EOverrideVideo;
import com.zallerex.littlereader.entities.helpers.Common.EPlayMode;
import com.zallerex.littlereader.entities.helpers.Common.EPosition;
import com.zallerex.littlereader.entities.helpers.Common.EPresetType;
import com.zallerex.littlereader.entities.helpers.Common.ESlideMode;
import com.zallerex.littlereader.entities.helpers.Common.EWordsOrder;
import com.zallerex.littlereader.entities.interfaces.IParametersPlayback;
import com.zallerex.littlereader.entities.interfaces.IParametersPointer;
import com.zallerex.littlereader.entities.interfaces.IParametersWord;
import com.zallerex.littlereader.entities.interfaces.IPreset;
import com.zallerex.littlereader.entities.parameters.ParametersWord;
import com.zallerex.littlereader.entities.parameters.PlayModesList;
import com.zallerex.littlereader.intents.IntentFrameBuilder;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.zallerex.littlereader.presentation_module.common.PointerSettings;

import java.util.ArrayList;
import java.util.List;

public class FrameBuilderRegular extends FrameBuilder {
    /**
     * Central media source for the whole run: reset at the start of `generate`, moved per word
     * with `newWord`/`update`, and finished with `commit`.
     */
    private final MediaRotator _rotator;
    private final FontsHolder _fontsHolder;
    private final ProviderPreset _providerPreset;
    private final ProviderSet _providerSet;
    private final ColorsHolder _colorsHolder;
    private final ProviderOverrider _providerOverrider;
    /**
     * Built lazily from the first word frame of a run and reused for every later word frame;
     * `generate` nulls it so each run rebuilds it.
     */
    private PointerSettings _pointerSettings;


    public FrameBuilderRegular( IntentService caller ) {
        super( caller, IFrameBuilder.EBuilderType.REGULAR );

        this._rotator = new MediaRotator();
        // The font holder gets the rotator's random helper, so font picks and media shuffling draw
        // from one shared random source.
        this._fontsHolder = new FontsHolder( _rotator.getRandomHelper() );
        this._providerPreset = new ProviderPreset();
        this._providerSet = new ProviderSet();
        this._colorsHolder = new ColorsHolder();
        this._providerOverrider = new ProviderOverrider();
    }


    @Override
    public void execute( IntentFrameBuilder intent ) {
        super.execute( intent );
        beginGenerate();
        int presetId = intent.getPresetId();
        Log.i( "FrameBuilder", "Started generation of frames for preset: " + presetId );

        // Passes `false` as the second argument of `getById`, as the overrider lookup below also
        // does.
        IPreset preset = (LRPreset) _providerPreset.getById( presetId, false );
        int profileId = intent.getProfileId();
        // A positive profile id wraps the stored preset in an `OverriderPreset` whose source is
        // that preset; everything after this reads settings through the wrapper. Zero or a
        // negative id uses the stored preset unchanged.
        if ( profileId > 0 ) {
            OverriderPreset overrider = _providerOverrider.getById( profileId, false );
            overrider.setPresetSource( preset );
            preset = overrider;
        }
        // The preset id is also passed as the set id, so the words loaded are the ones belonging
        // to this preset's lesson or category.
        generate( preset, presetId, intent.isAllowTitle(), intent.getPlayMode() );

        Log.i( "FrameBuilder", "Finished generation of frames for preset: " + presetId );
        endGenerate();
    }


    private void generate( final IPreset preset, int setId, boolean allowTitle, PresentationInfo.EPlayMode playMode ) {
        // Clears all per-run state before any frame is built: rotator position, cached pointer
        // settings, and the font and colour sequences taken from this preset.
        _rotator.reset();
        _pointerSettings = null;
        _fontsHolder.init( preset );
        _colorsHolder.init( preset );

        int cacheSize = getCacheSize();
        IParametersPlayback parameters = preset.getPPlayBack();
        EWordsOrder wordsOrder = parameters.getWordsOrder();

        _rotator.setRotate( parameters.isRotateMedia() );
        _rotator.setKeepVoice( parameters.isKeepVoice() );
        PlayModesList playModes;
        // The forced play modes replace the preset's own sub-modes. MULTISENSORY shows word and
        // media, WORD_FLASH shows words only, PICTURE_FLASH shows pictures only. Any other mode
        // falls back to the sub-modes stored in the preset's playback parameters.
        switch ( playMode ) {
            case MULTISENSORY:
                playModes = PlayModesList.WordMedia;
                break;
            case WORD_FLASH:
                playModes = PlayModesList.Word;
                break;
            case PICTURE_FLASH:
                playModes = PlayModesList.Picture;
                break;
            default:
                playModes = parameters.getPlayMode().getSubModes();
                break;
        }

        List<WordContext> words;
        // Random order hands the provider the rotator's random generator and ordered playback
        // passes `null`. Course presets load words by lesson, and every other preset type loads by
        // category.
        if ( EWordsOrder.RANDOM == wordsOrder ){
            if ( preset.getPresetType() == EPresetType.COURSE )
                words = _providerSet.getWordsByLesson( setId, _rotator.getRandomHelper().getGenerator() );
            else
                words = _providerSet.getWordsByCategory( setId, _rotator.getRandomHelper().getGenerator() );
        } else
            if ( preset.getPresetType() == EPresetType.COURSE )
                words = _providerSet.getWordsByLesson( setId, null );
            else
                words = _providerSet.getWordsByCategory( setId, null );

        // The system title frame is added only when titles are allowed and no loaded word is
        // already marked as a title. It goes in before any word frame and carries no word.
        if ( allowTitle ) {
            boolean hasTitle = false;
            for( WordContext w : words ) {
                if ( w.isTitle() ) {
                    hasTitle = true;
                    break;
                }
            }
            if ( !hasTitle )
                addFrame( new FrameSystem( preset.getName(), setId ), preset, null, false, playMode );
        }

        for ( int i = 0; i < words.size(); i++ ) {
            // Stopping here still reaches `commit` below, so a broken run leaves the rotator
            // committed with the words processed so far.
            if ( isBroken() ) break;
            _fontsHolder.nextSlide();
            WordContext wordContext = words.get( i );
            Word word = wordContext.getWord();
            EPosition position = wordContext.getPosition();
            // From here on, `isExist`, `getCount` and `getNext` on the rotator refer to this
            // word's media.
            _rotator.newWord( word.getId() );

            // Video needs three things together: the preset allows video, the word's slide mode
            // includes VIDEO, and the active modes include MEDIA. Pictures depend only on the
            // word's slide mode.
            boolean allowVideo = preset.getPPlayBack().isAllowVideo() && word.getOptions().getSlideMode().contains( ESlideMode.VIDEO ) && playModes.contains( EPlayMode.MEDIA );
            boolean allowPictures = word.getOptions().getSlideMode().contains( ESlideMode.PICTURES );

            // Первое или последнее слово без картинок и видео показывается только словом.
            List<EPlayMode> localModes = playModes;
            // This applies when a first or last word has no picture or video and WORD is not among
            // the modes. The mode list is then replaced for this word alone by a single WORD
            // entry, so the word still appears instead of yielding no frames.
            if ( ( position == EPosition.FIRST || position == EPosition.LAST )
                      && !playModes.contains( EPlayMode.WORD )
                      && !_rotator.isExist( EElementCategory.PICTURE )
                      && !_rotator.isExist( EElementCategory.VIDEO ) ) {
                localModes = new ArrayList<EPlayMode>();
                localModes.add( EPlayMode.WORD );
            }

            for ( int j = 0; j < localModes.size(); j++ ) {
                EPlayMode playModeLocal = localModes.get( j );
                // `words.size() < cacheSize` is true only for sets of fewer than two words, and
                // then it is true for every frame; the title frame always passes `false`.
                if ( playModeLocal == EPlayMode.WORD )
                    addFrame( getFrameWord( word, preset, i ), preset, word, words.size() < cacheSize, playMode );
                else {
                    // Слово может не иметь фото и ролика, но быть на словах и авио.
                    if ( !_rotator.isExist( EElementCategory.PICTURE ) && !_rotator.isExist( EElementCategory.VIDEO ) ) {
                        // A media mode with nothing to show is dropped. If it is the first or last
                        // entry in the list, only that entry is skipped.
                        if ( j - 1 < 0 || j + 1 >= localModes.size() )
                            continue;
                        // Медиа-режим между двумя словами без медиа: остальные режимы пропускаются.
                        if ( localModes.get( j - 1 ) == EPlayMode.WORD && localModes.get( j + 1 ) == EPlayMode.WORD )
                            break;
                        // If a mode other than WORD sits next to it, only this entry is skipped.
                        // With modes [WORD, MEDIA, WORD] and no media, the loop breaks at MEDIA
                        // instead, so the word is shown once, not twice.
                        continue;
                    }
                    int countPic = _rotator.getCount( EElementCategory.PICTURE );
                    int countVid = _rotator.getCount( EElementCategory.VIDEO );
                    int iters;
                    // A slide count of -1 derives the number of rounds from the media available;
                    // any other value is used as given. With 3 pictures and 2 videos and both
                    // allowed, the smaller count wins, giving 2 rounds and 4 frames. If pictures
                    // are disallowed or there are none, the video count is used. If video is
                    // disallowed or there are none, the picture count is used.
                    if ( preset.getPPlayBack().getSlidesCount() == -1 )
                        if ( !allowPictures || countPic <= 0 )
                            iters = countVid;
                        else
                            if ( !allowVideo || countVid <= 0 )
                                iters = countPic;
                            else
                                if ( countPic > countVid )
                                    iters = countVid;
                                else
                                    iters = countPic;
                    else
                        iters = preset.getPPlayBack().getSlidesCount();

                    // Each round adds at most one picture frame and then at most one video frame,
                    // checking again each time that the rotator still has that category.
                    for ( int iter = 0; iter < iters; iter++ ) {
                        if ( allowPictures && _rotator.isExist( EElementCategory.PICTURE ) )
                            addFrame( getFramePicture( word, preset, i, playModes ), preset, word, words.size() < cacheSize, playMode );

                        if ( allowVideo && _rotator.isExist( EElementCategory.VIDEO ) )
                            addFrame( getFrameVideo( word, preset, i, playModes ), preset, word, words.size() < cacheSize, playMode );
                    }
                }
            }
            // Closes the current word in the rotator before the next word is opened with
            // `newWord`.
            _rotator.update();
        }
        _rotator.commit();
    }


    private FrameWord getFrameWord( Word word, IPreset preset, int pos ) {
        IParametersWord options = preset.getPWord();
        FrameWord frame;
        // A split word frame needs three things: the display mode includes SPLIT, split audio is
        // enabled, and the word actually has split audio.
        if ( options.getDisplayMode().contains( EDisplayMode.SPLIT ) && options.isUseSplitAudio() && _rotator.isExist( EElementCategory.AUDIO_SPLIT ) )
            frame = new FrameWordSplit( word.getTitle(), word.getId() );
        else
            frame = new FrameWord( word.getTitle(), word.getId() );

        if ( preset.getPPlayBack().isAllowAudio() ) {
            EElementCategory category;
            // In split display mode, split audio is preferred and normal audio is the fallback. In
            // other modes the preference is reversed. The final `isExist` check leaves the frame
            // silent when neither category has any elements.
            if ( options.getDisplayMode().contains( EDisplayMode.SPLIT ) ) {
                if ( _rotator.isExist( EElementCategory.AUDIO_SPLIT ) )
                    category = EElementCategory.AUDIO_SPLIT;
                else
                    category = EElementCategory.AUDIO_NORMAL;
            } else if ( _rotator.isExist( EElementCategory.AUDIO_NORMAL ) )
                category = EElementCategory.AUDIO_NORMAL;
            else
                category = EElementCategory.AUDIO_SPLIT;

            if ( _rotator.isExist( category ) ) {
                Element element;
                // A random pick is used only when the word asks for random audio and the rotator
                // has no tag for the category. Otherwise the next element in sequence is taken.
                if ( word.getOptions().isAudioRandom() && !_rotator.isTagExists( category ) )
                    element = _rotator.getRandomNext( category );
                else
                    element = _rotator.getNext( category );
                frame.setSoundFile( element.getFile().getPath() );
            }
        }

        // Support information is generated only after the sound file has been set.
        if ( frame.getFrameType() == EFrameType.EFrameWordSplit )
            frame.generateSupportInfromation();

        // `pos` is the word's index in the list, so the word, picture and video frames of one word
        // all share the same index.
        frame.setIndex( pos );
        frame.setRightToLeft( word.getOptions().isRightToLeft() );
        return frame;
    }


    private FramePicture getFramePicture( Word word, IPreset preset, int pos, PlayModesList playModes ) {
        Element picture = _rotator.getNext( EElementCategory.PICTURE );
        FramePicture frame = new FramePicture( picture.getFile().getPath(), word.getId() );
        frame.setIndex( pos );
        setAudio( word, frame, preset, false, playModes );
        frame.setText( word.getTitle() );
        frame.setRightToLeft( word.getOptions().isRightToLeft() );
        // The word's title is always stored on the frame, but this preset flag decides whether it
        // is shown over pictures; video uses its own flag further down.
        frame.setAllowText( preset.getPPlayBack().isWordWithPicture() );
        return frame;
    }


    private FrameVideo getFrameVideo( Word word, IPreset preset, int pos, PlayModesList playModes ) {
        Element video = _rotator.getNext( EElementCategory.VIDEO );
        FrameVideo frame = new FrameVideo( video.getFile().getPath(), word.getId() );
        frame.setIndex( pos );
        // With override NONE the video keeps its own sound, because no audio is attached.
        if ( word.getOptions().getOverrideVideoSound() != EOverrideVideo.NONE )
            setAudio( word, frame, preset, true, playModes );
        frame.setText( word.getTitle() );
        frame.setRightToLeft( word.getOptions().isRightToLeft() );
        frame.setAllowText( preset.getPPlayBack().isWordWithVideo() );
        return frame;
    }


    /**
     * The sound is picked in a fixed order. Video frames follow the word's override mode. Picture
     * frames use normal audio when the word plays audio instead of pictures or the modes are
     * pictures only, and picture audio otherwise. Split audio is the last fallback.
     */
    private void setAudio( Word word, FrameMedia frame, IPreset preset, boolean isVideo, PlayModesList playModes ) {
        Element sound = null;
        final ParametersWord newWord = word.getOptions();
        IParametersPlayback options = preset.getPPlayBack();
        boolean allowed = false;
        if ( isVideo ) {
            if ( options.isAllowAudio() ) {
                allowed = true;
                EOverrideVideo overrideVideoSound = newWord.getOverrideVideoSound();
                if ( overrideVideoSound == EOverrideVideo.BY_AUDIO )
                    if ( newWord.isAudioRandom() && !_rotator.isTagExists( EElementCategory.AUDIO_NORMAL ) )
                        sound = _rotator.getRandomNext( EElementCategory.AUDIO_NORMAL );
                    else
                        sound = _rotator.getNext( EElementCategory.AUDIO_NORMAL );
                else if ( overrideVideoSound == EOverrideVideo.BY_PIC_AUDIO )
                    if ( newWord.isAudioRandom() && !_rotator.isRotate() )
                        sound = _rotator.getRandomNext( EElementCategory.PICTURE_AUDIO );
                    else
                        sound = _rotator.getNext( EElementCategory.PICTURE_AUDIO );
                else
                    allowed = false;
            }
        }
        else if ( newWord.isAudioInstead() || PlayModesList.Picture.equals( playModes ) ) {
            if ( options.isAllowAudio() ) {
                allowed = true;
                if ( newWord.isAudioRandom() && !_rotator.isTagExists( EElementCategory.AUDIO_NORMAL ) )
                    sound = _rotator.getRandomNext( EElementCategory.AUDIO_NORMAL );
                else
                    sound = _rotator.getNext( EElementCategory.AUDIO_NORMAL );
            }
        } else
        if ( options.isAllowPictureAudio() ) {
            allowed = true;
            sound = _rotator.getNext( EElementCategory.PICTURE_AUDIO );
        }
        // If a branch was allowed to set audio but its call left `sound` null, split audio is
        // tried. It is picked at random unless the rotator has a split-audio tag.
        if ( sound == null && allowed && _rotator.isExist( EElementCategory.AUDIO_SPLIT ) )
            if ( !_rotator.isTagExists( EElementCategory.AUDIO_SPLIT ) )
                sound = _rotator.getRandomNext( EElementCategory.AUDIO_SPLIT );
            else
                sound = _rotator.getNext( EElementCategory.AUDIO_SPLIT );
        // A frame with no sound chosen keeps whatever sound it already had.
        if ( sound != null )
            frame.setSoundFile( sound.getFile().getPath() );
    }


    private void initFrame( FrameLR frame, IPreset preset, Word word, PresentationInfo.EPlayMode playMode ) {
        // A frame with a word is styled from the preset's word parameters. A frame without a word
        // is the title frame and gets fixed upper case, black text on white.
        if ( word != null ) {
            IParametersWord options = preset.getPWord();
            frame.setUseDoubleSpace( options.isDoubleSpace() );
            frame.setDisplayMode( options.getDisplayMode() );
            frame.setLetterCase( options.getLetterCase() );
            frame.setFontSize( options.getFontSize() );
            // Each styled frame advances the font holder, so consecutive frames can get different
            // fonts.
            frame.setFontName( _fontsHolder.nextFont() );
            frame.setForeColor( _colorsHolder.getForeColor() );

            final ColorsHolder.ColorPair pair = _colorsHolder.getColorPair();
            frame.setForeColorSplit1( pair.Split1 );
            frame.setForeColorSplit2( pair.Split2 );

            boolean isWord = frame.getFrameType() == EFrameType.EFrameWord || frame.getFrameType() == EFrameType.EFrameWordSplit;
            // Word frames and media frames take separate background colours from the colour
            // holder.
            frame.setBackColor( isWord ? _colorsHolder.getBackColor() : _colorsHolder.getBackColorMedia() );
            if ( isWord ) {
                if ( _pointerSettings == null ) {
                    IParametersPointer pointer = preset.getPPointer();
                    boolean isVisible;

                    // Forced modes override the preset pointer: always visible in MULTISENSORY,
                    // hidden in the flash modes. Otherwise the preset's `isAllowed` decides.
                    switch ( playMode ) {
                        case MULTISENSORY:
                            isVisible = true;
                            break;
                        case WORD_FLASH:
                        case PICTURE_FLASH:
                            isVisible = false;
                            break;
                        default:
                            isVisible = pointer.isAllowed();
                            break;
                    }

                    // Right-to-left is read from the word that triggers creation. Since the
                    // settings are cached, every later word frame in the run shares that first
                    // word's direction.
                    _pointerSettings = new PointerSettings(
                        isVisible, pointer.getType(), pointer.getSize(),
                        pointer.isExtraClickForAudio(), pointer.isAutoStart(),
                        pointer.isShowForMedia(), pointer.getMovement(), pointer.getAutoDelay(),
                        pointer.getColorEntry(), word.getOptions().isRightToLeft()
                    );
                }
                frame.setPointerSettings( _pointerSettings );
            }
        } else {
            frame.setLetterCase( ELetterCase.UPPER );
            frame.setBackColor( Color.WHITE );
            frame.setForeColor( Color.BLACK );
        }
    }


    /**
     * Styling happens before caching, so frames reach the cache fully configured.
     */
    private void addFrame( FrameLR frame, IPreset preset, Word word, boolean isLastOfBatch, PresentationInfo.EPlayMode playMode ) {
        initFrame( frame, preset, word, playMode );
        addToCache( frame, isLastOfBatch );
    }


    @Override
    protected int getCacheSize() {
        // Fixed at 2; `generate` compares the word count with it to set the last-of-batch flag.
        return 2;
    }
}
