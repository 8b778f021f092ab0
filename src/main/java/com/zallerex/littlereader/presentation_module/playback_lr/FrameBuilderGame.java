/*
 * Builds the frame queue for a word-choice game: execute picks the game preset, and generate turns
 * the parent preset's words into frames passed to addToCache in display order. That order is
 * FIRST-position titles, then one FrameGame per question word, then LAST-position titles. Each
 * game frame gets a grid layout chosen from the word's statistics, other words drawn from a pool
 * weighted by statistic index, the question in a random cell, a separate answer frame, and sounds
 * picked at random. filterWords loads each word's media into _cacheMedia once per run, and
 * generate reads it back, so filtering must come before any game frame is built.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.app.IntentService;
import android.graphics.Color;
import android.util.Log;

import com.zallerex.littlereader.data_access_layer.ProviderElement;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.data_access_layer.ProviderSet;
import com.zallerex.littlereader.entities.LRElement;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.PresetGame;
import com.zallerex.littlereader.entities.SetAudio;
import com.zallerex.littlereader.entities.Word;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.ILRPreset;
import com.zallerex.littlereader.entities.interfaces.IParametersGameChoice;
import com.zallerex.littlereader.entities.interfaces.IParametersPlayMode;
import com.zallerex.littlereader.entities.interfaces.IParametersSetAudioGame;
import com.zallerex.littlereader.entities.interfaces.IParametersStatisticWord;
import com.zallerex.littlereader.entities.parameters.ParametersStatWordGame;
import com.zallerex.littlereader.entities.parameters.PlayModesList;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.RandomHelper;
import com.zallerex.littlereader.intents.IntentFrameBuilder;
import com.zallerex.littlereaderandroid.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FrameBuilderGame extends FrameBuilder {

    // region  PRIVATE   MEMBERS
    private static final List<Common.EChoicesCount> _levels;

    private static final int MAX_QUESTION_SOUNDS = 5;
    private static final int MAX_WRONG_SOUNDS = 5;
    /**
     * Question count that means every filtered word is asked exactly once instead of drawing a
     * fixed number.
     */
    private static final int DEFAULT_QUESTION_COUNT = -1;

    private final ProviderPreset _providerPreset = new ProviderPreset();
    private final ProviderSet _providerSet = new ProviderSet();
    private final ProviderElement _providerElement = new ProviderElement();
    private final RandomHelper _randomHelper = new RandomHelper();
    /**
     * Shares the builder's RandomHelper, so font choices come from the same generator as word,
     * layout and sound choices.
     */
    private final FontsHolder _fontsHolder = new FontsHolder(_randomHelper);
    private final ColorsHolder _colorsHolder = new ColorsHolder();

    /**
     * Word id mapped to media category value mapped to that word's elements; the inner map holds
     * the AUDIO_NORMAL, PICTURE and PICTURE_AUDIO lists requested in filterWords.
     */
    private final Map<Integer, Map<Integer, List<LRElement>>> _cacheMedia = new HashMap<>();
    // endregion

    @Override
    protected int getCacheSize() {
        return 1;
    }

    protected FrameBuilderGame(IntentService intentService) {
        super(intentService, IFrameBuilder.EBuilderType.GAME);
    }

    @Override
    public void execute(IntentFrameBuilder builderIntent) {
        super.execute(builderIntent);
        // beginGenerate runs before any addToCache below and is paired with endGenerate at the
        // end, even when no game preset is found.
        beginGenerate();
        // Cleared for each run so media loaded for a previous preset's words is not reused.
        _cacheMedia.clear();

        int presetId = builderIntent.getPresetId();

        Log.i("FrameBuilder", "Started generation of frames for preset: " + presetId);

        ILRPreset game = null;
        int gameId = builderIntent.getGameId();
        // An explicit game id wins; otherwise the first GAME sub-preset of the parent is used, and
        // failing that the first GAME preset of all.
        if (gameId > 0) {
            game = (ILRPreset) _providerPreset.getById(gameId, false);
        } else {
            List games = _providerPreset.getSubPresets(presetId, false, Common.EPresetType.GAME, 1);
            if (games.size() > 0) {
                game = (ILRPreset) games.get(0);
            }

            if (game == null) {
                games = _providerPreset.getByType(Common.EPresetType.GAME, false);
                if (games.size() > 0) {
                    game = (ILRPreset) games.get(0);
                }
            }
        }

        // A preset fetched by id may be of another type, so frames are built only for a real game;
        // otherwise nothing is queued between begin and end.
        if (game != null && game.getPresetType() == Common.EPresetType.GAME) {
            generate((PresetGame) game, presetId);
        }

        Log.i("FrameBuilder", "Finished generation of frames for preset: " + presetId);
        endGenerate();
    }

    private void generate(PresetGame presetGame, int pParentId) {
        // The parent's base type decides how its titles are split into FIRST and LAST positions.
        Preset parent = _providerPreset.getById(pParentId, true);
        Map<Common.EPosition, List<Word>> titlesOrdered = _providerSet.getTitlesOrdered(pParentId, parent.getPresetTypeBase());

        List<Word> words = titlesOrdered.get(Common.EPosition.FIRST);
        // Title words are queued as system frames ahead of all game frames.
        if (words.size() > 0) {

            for (Word w : words) {
                FrameSystem frameSystem = new FrameSystem(w.getTitleWithoutSplits(), w.getId());
                initSystem(frameSystem, w);
                addToCache(frameSystem);
            }
        }

        words = _providerSet.getWords(pParentId, false);
        int size = words.size();
        // With no words at all, the queue holds one message frame saying no suitable frames exist.
        if (size == 0) {
            FrameSystem frameSystem = new FrameSystem(
                    ContextHelper.getApplicationContext().getString(R.string.little_reader_does_not_have_appropriate_frames_for_chosen_settings),
                    -1);
            initSystem(frameSystem, null);
            addToCache(frameSystem);
        } else {

            words = filterWords(words, presetGame);
            size = words.size();
            // A choice frame needs the answer plus at least one other word, so fewer than two
            // usable words also produces only the message frame.
            if (size < 2) {
                FrameSystem frameSystem = new FrameSystem(
                        ContextHelper.getApplicationContext().getString(R.string.little_reader_does_not_have_appropriate_frames_for_chosen_settings),
                        -1);
                initSystem(frameSystem, null);
                addToCache(frameSystem);
            } else {

                // The answer list may hold repeats when a fixed question count exceeds the word
                // count.
                List<Word> answers = getAnswers(words, presetGame);
                List gameSounds = _providerSet.getAudios(presetGame.getId(), false);
                // Elements of each game audio set, keyed by the set's id and read in the sound
                // loop below.
                Map<Integer, List<LRElement>> mapAudio = _providerElement.getByParents(gameSounds, false);

                IParametersGameChoice options = (IParametersGameChoice) presetGame.getGamePlayback();
                // Fonts and colours are reset from the game options on each run before initFrame
                // draws from them.
                _fontsHolder.init(options);
                _colorsHolder.init(options);

                // The weighted pool is built once and shared by all frames; getWordsForFrame
                // reshuffles it each time.
                int[] indexes = getWeighedIndexes(options, words);
                IParametersPlayMode questionMode = options.getModeQuestion();
                IParametersPlayMode answerMode = options.getModeAnswer();

                String imagePath;
                FrameGame frame;
                int word_id;
                int layoutCount;

                for (Word w : answers) {
                    ParametersStatWordGame wordStat = getWordStat(w, options.getModeQuestion());
                    frame = new FrameGame(w, wordStat);

                    Layout layout = getLayout(options, wordStat);
                    // The requested layout is shrunk when it has more cells than there are usable
                    // words.
                    layout = validateLayout(layout, words);
                    initFrame(frame, options, layout);
                    word_id = w.getId();

                    layoutCount = layout.getLayoutNumber();
                    // Either every word in random order, or layoutCount other words excluding the
                    // question word.
                    List<Word> wordsPerFrame = getWordsForFrame(word_id, layoutCount, words, indexes);

                    // Picture lookups rely on filterWords having cached each word and, because
                    // pictures are required in this mode, on the picture list not being empty.
                    if (questionMode.equals(PlayModesList.Word)) {
                        for (Word iWord : wordsPerFrame) {
                            FrameWord iFrameWord = new FrameWord(iWord.getTitle(), iWord.getId());
                            frame.addSubFrame(iFrameWord);
                        }
                    } else if (questionMode.equals(PlayModesList.Picture)) {
                        for (Word iWord : wordsPerFrame) {
                            LRElement e = _randomHelper.getItem(_cacheMedia.get(iWord.getId()).get(Common.EElementCategory.PICTURE.value));
                            imagePath = e.getFile().getPath();
                            frame.addSubFrame(new FramePicture(imagePath, iWord.getId()));
                        }
                    }

                    // When the frame already shows every word, the correct one is among them
                    boolean correctIsWord = layoutCount == words.size();
                    FrameLR rightAnswerFrame = null;
                    // When a picture answer is wanted but the question word has no pictures, the
                    // answer falls back to a word frame; filterWords only checks pictures for
                    // picture-based question modes.
                    boolean needWordAnswer = questionMode.equals(PlayModesList.Word) &&
                            (answerMode.equals(PlayModesList.Picture) || answerMode.equals(PlayModesList.PictureWord)) &&
                            _cacheMedia.get(w.getId()).get(Common.EElementCategory.PICTURE.value).size() == 0;

                    // Here the cells hold only other words, because getWordsForFrame skipped the
                    // question word's id, so the question is placed at a random position from 0 to
                    // layoutCount minus one.
                    if (!correctIsWord) {
                        FrameLR questionFrame = null;
                        if (questionMode.equals(PlayModesList.Word)) {
                            questionFrame = new FrameWord(w.getTitle(), w.getId());
                        } else if (questionMode.equals(PlayModesList.Picture)) {
                            LRElement e = _randomHelper.getItem(_cacheMedia.get(w.getId()).get(Common.EElementCategory.PICTURE.value));
                            imagePath = e.getFile().getPath();
                            questionFrame = new FramePicture(imagePath, w.getId());
                        }

                        frame.putAnswer(questionFrame, _randomHelper.getGenerator().nextInt(layoutCount));
                    }

                    // Picture answers carry the title as text, which is shown only in PictureWord
                    // mode; Word mode and the missing-picture fallback give a plain word frame.
                    if (!answerMode.equals(PlayModesList.Word) && !needWordAnswer) {
                        if (answerMode.equals(PlayModesList.Picture) || answerMode.equals(PlayModesList.PictureWord)) {
                            LRElement e = _randomHelper.getItem(_cacheMedia.get(w.getId()).get(Common.EElementCategory.PICTURE.value));
                            imagePath = e.getFile().getPath();
                            FramePicture framePicture = new FramePicture(imagePath, w.getId());
                            framePicture.setText(w.getTitle());
                            framePicture.setAllowText(answerMode.equals(PlayModesList.PictureWord));
                            rightAnswerFrame = framePicture;
                        }
                    } else {
                        rightAnswerFrame = new FrameWord(w.getTitle(), w.getId());
                    }

                    if (rightAnswerFrame != null) {
                        frame.setAnswer(rightAnswerFrame);
                        // The answer frame always gets a white background, whatever colours
                        // initFrame chose for the game frame.
                        rightAnswerFrame.setBackColor(Color.WHITE);
                    }

                    // Each game audio set contributes at most one kind of sound, picked by its
                    // audio type and enabled by the matching option; sets with no elements are
                    // skipped.
                    for (SetAudio s : (List<SetAudio>) gameSounds) {
                        IParametersSetAudioGame properties = (IParametersSetAudioGame) s.getParams();
                        List<LRElement> parentElements = mapAudio.get(s.getId());

                        if (parentElements.size() > 0) {
                            String[] wrongPaths;
                            switch (properties.getAudioType()) {
                                case QUESTION:
                                    if (options.isAllowQuestion()) {
                                        LRElement element = _randomHelper.getItem(parentElements);
                                        // Only one randomly chosen question sound is used, even
                                        // though the setter takes an array.
                                        frame.setSoundAskQuestion(new String[]{ element.getFile().getPath()});
                                    }
                                    break;
                                case CORRECT_ANSWER:
                                    if (options.isAllowCorrectAnswer()) {
                                        frame.setSoundApplause(_randomHelper.getItem(parentElements).getFile().getPath());
                                    }
                                    break;
                                case WRONG_ANSWER:
                                    if (options.isAllowWrongAnswer()) {
                                        // Capped at MAX_WRONG_SOUNDS; for example, 8 wrong-answer
                                        // elements give 5 paths, while 3 give 3.
                                        int size_ = Math.min(parentElements.size(), MAX_WRONG_SOUNDS);
                                        wrongPaths = new String[size_];
                                        int[] idxs = _randomHelper.getRandomIndexer(size_);

                                        for (int i = 0; i < size_; i++) {
                                            wrongPaths[i] = parentElements.get(idxs[i]).getFile().getPath();
                                        }

                                        frame.setSoundWrong(wrongPaths);
                                    }
                                    break;
                            }
                        }
                    }

                    // filterWords kept only words with normal audio, so this list is expected to
                    // be non-empty here.
                    List<LRElement> wordSounds = _cacheMedia.get(w.getId()).get(Common.EElementCategory.AUDIO_NORMAL.value);
                    if (wordSounds.size() > 0) {
                        frame.setSoundAskWord(_randomHelper.getItem(wordSounds).getFile().getPath());
                    }

                    if (rightAnswerFrame != null) {

                        // When either mode shows pictures, the answer's sound prefers audio tied
                        // to the picture and falls back to the word's normal audio.
                        boolean fromPicture = (answerMode.equals(PlayModesList.Picture) || answerMode.equals(PlayModesList.PictureWord)) ||
                                questionMode.equals(PlayModesList.Picture) || questionMode.equals(PlayModesList.PictureWord);

                        if (fromPicture) {

                            List<LRElement> pictureSounds = _cacheMedia.get(w.getId()).get(Common.EElementCategory.PICTURE_AUDIO.value);
                            if (pictureSounds.size() != 0) {
                                rightAnswerFrame.setSoundFile(_randomHelper.getItem(pictureSounds).getFile().getPath());
                            } else {
                                if (wordSounds.size() > 0) {
                                    rightAnswerFrame.setSoundFile(_randomHelper.getItem(wordSounds).getFile().getPath());
                                }
                            }
                        } else {
                            if (wordSounds.size() > 0) {
                                rightAnswerFrame.setSoundFile(_randomHelper.getItem(wordSounds).getFile().getPath());
                            }
                        }
                    }

                    addToCache(frame);
                }

                // LAST-position titles follow the game frames, but only on this branch where
                // enough words existed.
                words = titlesOrdered.get(Common.EPosition.LAST);
                if (words.size() > 0) {

                    for (Word w : words) {
                        FrameSystem frameSystem = new FrameSystem(w.getTitleWithoutSplits(), w.getId());
                        initSystem(frameSystem, w);
                        addToCache(frameSystem);
                    }
                }
            }
        }
    }

    /**
     * Picks the words shown in one frame's cells. When the layout count equals the word count, it
     * returns a random order of all words, the question word included. Otherwise it shuffles the
     * weighted pool and walks it, taking each distinct word position once and skipping the
     * question word. It stops after collecting layoutCount words, so words with heavier weight are
     * more likely to be picked.
     */
    private List<Word> getWordsForFrame(int pWordId, int pLayoutCount, List<Word> words, int[] indexes) {
        List<Word> returnWords = new ArrayList<>(pLayoutCount);
        Word w;
        int index;
        int size = words.size();
        // The full-grid case that the correctIsWord check in generate relies on to skip placing
        // the question separately.
        if (pLayoutCount == size) {
            int[] idxs = _randomHelper.getRandomIndexer(pLayoutCount);
            for (int i = 0; i < idxs.length; i++) {
                returnWords.add(words.get(idxs[i]));
            }

        } else {
            int lCount = pLayoutCount;
            _randomHelper.shuffleArray(indexes);
            // Tracks positions already seen, because the weighted pool repeats positions.
            Set<Integer> indexesCache = new HashSet<>(pLayoutCount);
            int i = 0;
            while (lCount > 0) {
                index = indexes[i];
                if (indexesCache.add(index)) {
                    w = words.get(index);
                    if (w.getId() != pWordId) {
                        returnWords.add(w);
                        lCount--;
                    }
                }

                i++;
            }
        }

        return returnWords;
    }

    /**
     * Keeps only ANY-position words that have normal audio, and also pictures when the question
     * mode is Picture or PictureWord. Each kept or rejected word's media is loaded into
     * _cacheMedia as a side effect, which generate later reads for every filtered word.
     */
    private List<Word> filterWords(List<Word> unfiltered, PresetGame pGame) {
        List<Word> filtered = new ArrayList<>(unfiltered.size());
        IParametersGameChoice options = (IParametersGameChoice) pGame.getGamePlayback();
        boolean needPictures = (options.getModeQuestion().equals(PlayModesList.Picture) || options.getModeQuestion().equals(PlayModesList.PictureWord));

        for (Word w : unfiltered) {
            // Words with any other position are dropped, so title words never become questions.
            if (w.getOptions().getPosition() == Common.EPosition.ANY) {

                Map<Integer, List<LRElement>> map;
                // A word listed twice is fetched only once; the second visit reuses the cached
                // map.
                if (!_cacheMedia.containsKey(w.getId())) {
                    map = _providerElement.getByParentId(w.getId(), false, Common.EElementCategory.AUDIO_NORMAL,
                            Common.EElementCategory.PICTURE, Common.EElementCategory.PICTURE_AUDIO);
                    _cacheMedia.put(w.getId(), map);
                } else {
                    map = _cacheMedia.get(w.getId());
                }

                if (map.get(Common.EElementCategory.AUDIO_NORMAL.value).size() == 0) {
                    continue;
                }

                if (needPictures && map.get(Common.EElementCategory.PICTURE.value).size() == 0) {
                    continue;
                }

                filtered.add(w);
            }
        }

        return filtered;
    }

    /**
     * Returns the question words in random order. With the default count, each word appears once.
     * Otherwise it draws questCount words by walking the index array in passes. Each pass is
     * reshuffled, so a word repeats only after every word has been used in that pass. For example,
     * 3 words and 7 questions give two full passes plus one extra word.
     */
    public List<Word> getAnswers(List<Word> pAll, PresetGame pGame) {
        IParametersGameChoice gamePlayback = (IParametersGameChoice) pGame.getGamePlayback();

        List<Word> returnWords = new ArrayList<>();
        int questCount = gamePlayback.getQuestionCount();
        if (questCount == DEFAULT_QUESTION_COUNT) {
            returnWords.addAll(pAll);
        } else {
            int usedCount = questCount;
            int[] indexes = _randomHelper.getIndexer(pAll.size());
            int index;
            // Starting at the size forces a shuffle before the first draw.
            int i = pAll.size();

            while (usedCount > 0) {
                if (pAll.size() == i) {
                    i = 0;
                    _randomHelper.shuffleArray(indexes);
                }

                index = indexes[i];
                returnWords.add(pAll.get(index));
                i++;
                usedCount--;
            }

        }

        // The final shuffle also mixes the pass-ordered draws from the fixed-count branch.
        Collections.shuffle(returnWords, _randomHelper.getGenerator());
        return returnWords;
    }

    // Builds a pool of word positions in which each position appears several times, by its statistic index
    public int[] getWeighedIndexes(IParametersGameChoice pOptions, List<Word> pWords) {
        List<Integer> weighed = new ArrayList<>();
        int[] statIndexes = new int[pWords.size()];
        // maxIndex starts at 1 and rises to the highest statistic index. Every word's index is
        // recorded in statIndexes.
        float maxIndex = 1;

        for (int i = 0; i < pWords.size(); i++) {
            int index = getIndex(pOptions, pWords.get(i));
            statIndexes[i] = index;
            if (index > maxIndex) {
                maxIndex = index;
            }
        }

        for (int i = 0; i < pWords.size(); i++) {
            int index = statIndexes[i];

            // A word at index 1 is treated as index 2 when the maximum exceeds 2, which halves its
            // weight compared with an index-0 word.
            if (index == 1 && maxIndex > 2) {
                index = 2;
            }

            if (index == 0) {
                index = 1;
            }

            // Weight is maxIndex divided by the word's adjusted index, rounded half-even. For
            // example, with indexes 0, 1, 4 and 8 (max 8), the weights are 8, 4, 2 and 1. With max
            // 5, index 2 gives 2.5, which rounds to 2. Any index from 0 up to the max yields at
            // least one entry.
            BigDecimal bd = new BigDecimal(maxIndex / index);
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_EVEN);
            index = bd.intValue();

            for (int k = 0; k < index; k++) {
                weighed.add(i);
            }
        }

        int[] retIndexes = new int[weighed.size()];
        for (int i = 0; i < weighed.size(); i++) {
            retIndexes[i] = weighed.get(i);
        }

        return retIndexes;
    }

    /**
     * Picture question mode reads the pictures statistic; every other mode reads the text
     * statistic.
     */
    private int getIndex(IParametersGameChoice pOptions, Word pWord) {
        IParametersStatisticWord statistic = (IParametersStatisticWord) pWord.getPStatistics().getCustom();

        int index = 1;
        if (pOptions.getModeQuestion().equals(PlayModesList.Picture)) {
            index = statistic.getPictures().getIndex();
        } else {
            index = statistic.getText().getIndex();
        }

        return index;
    }

    /**
     * Maps the configured choice count to a grid, resolving AUTO from the word's statistic first.
     * The choice direction picks between the mirrored two-, six- and eight-cell layouts. Counts
     * with no case fall back to Layout1x2.
     */
    private static Layout getLayout(IParametersGameChoice pOptions, ParametersStatWordGame pStatistic) {
        Layout layout = null;
        Common.EChoiceDirection choiceType = pOptions.getChoiceDirection();
        Common.EChoicesCount choiceCount = pOptions.getChoiceCount();

        if (choiceCount == Common.EChoicesCount.AUTO) {
            choiceCount = getAutoLayout(pStatistic);
        }

        switch (choiceCount) {
            case TWO:
                layout = choiceType == Common.EChoiceDirection.HPRIZONTAL ? Layout.Layout2x1 : Layout.Layout1x2;
                break;
            case FOUR:
                layout = Layout.Layout2x2;
                break;
            case SIX:
                layout = choiceType == Common.EChoiceDirection.HPRIZONTAL ? Layout.Layout3x2 : Layout.Layout2x3;
                break;
            case EIGHT:
                layout = choiceType == Common.EChoiceDirection.HPRIZONTAL ? Layout.Layout4x2 : Layout.Layout2x4;
                break;
            case NINE:
                layout = Layout.Layout3x3;
                break;
            default:
                layout = Layout.Layout1x2;
                break;

        }

        return layout;
    }

    /**
     * Highest statistic index that getAutoLayout accepts: one less than the difficulty-step MAX
     * value times the number of levels; set in the static block.
     */
    public static final int MAX_DIFFICULTY_STEP_INDEX;

    /**
     * Clamps the statistic index, then divides by the difficulty-step MAX value to get a level.
     * With that value written as M, indexes 0 to M-1 give TWO, M to 2M-1 give FOUR, and so on up
     * to NINE. A result outside the list, such as from a large negative index, gives TWO.
     */
    private static Common.EChoicesCount getAutoLayout(ParametersStatWordGame pStatistic) {
        int index = pStatistic.getIndex();
        index = index > MAX_DIFFICULTY_STEP_INDEX ? MAX_DIFFICULTY_STEP_INDEX : index;
        index = index / Common.EDifficultyStep.MAX.value;
        return index < _levels.size() && index >= 0 ? _levels.get(index) : Common.EChoicesCount.TWO;
    }

    /**
     * Picture statistics take precedence when the play mode contains PICTURE, then text for WORD,
     * and video otherwise.
     */
    private ParametersStatWordGame getWordStat(Word w, IParametersPlayMode pPlayMode) {
        IParametersStatisticWord statistic = (IParametersStatisticWord) w.getPStatistics().getCustom();
        ParametersStatWordGame stat = pPlayMode.contains(Common.EPlayMode.PICTURE) ?
                statistic.getPictures() : pPlayMode.contains(Common.EPlayMode.WORD) ?
                statistic.getText() : statistic.getVideo();
        return stat;
    }

    /**
     * When the grid has more cells than there are words, the loop stops at the first count not
     * above the word count, which is the word count itself. It then picks the largest of
     * Layout4x2, Layout3x2 and Layout2x2 that fits, else Layout1x2. For example, a 6-cell layout
     * with 5 words becomes Layout2x2, and 9 cells with 8 words becomes Layout4x2.
     */
    private Layout validateLayout(Layout pLayout, List<Word> pWords) {
        int num = pLayout.getRows() * pLayout.getColumns();
        int i;

        if (num > pWords.size()) {
            for (i = pLayout.getRows() * pLayout.getColumns(); i > 0; i--) {
                if (i <= pWords.size()) {

                    pLayout = Layout.Layout1x2;

                    if (Layout.Layout4x2.getRows() * Layout.Layout4x2.getColumns() <= i) {
                        pLayout = Layout.Layout4x2;
                        break;
                    }

                    if (Layout.Layout3x2.getRows() * Layout.Layout3x2.getColumns() <= i) {
                        pLayout = Layout.Layout3x2;
                        break;
                    }

                    if (Layout.Layout2x2.getRows() * Layout.Layout2x2.getColumns() <= i) {
                        pLayout = Layout.Layout2x2;
                        break;
                    }

                    break;
                }
            }
        }

        return pLayout;
    }

    /**
     * Copies modes and display settings from the options onto the frame and draws its colours and
     * font from the holders.
     */
    private void initFrame(FrameGame frame, IParametersGameChoice pOptions, Layout pLayout) {
        frame.setLayout(pLayout.getLayoutNumber());
        frame.setModeAnswer(pOptions.getModeAnswer());
        frame.setModeQuestion(pOptions.getModeQuestion());
        frame.setLetterCase(pOptions.getLetterCase());
        frame.setDisplayMode(pOptions.getDisplayMode());

        frame.setBackColor(_colorsHolder.getBackColor());

        // In split display, RANDOM_PART gives each cell its own split colour pair, one per layout
        // number; otherwise one pair is used for the whole frame.
        if (pOptions.getDisplayMode().contains(Common.EDisplayMode.SPLIT)) {
            if (pOptions.getColorSplit1().getColorType() == Common.EColorType.RANDOM_PART) {
                int pLayoutNumber = pLayout.getLayoutNumber();
                List<ColorsHolder.ColorPair> pairs = new ArrayList<>(pLayoutNumber);
                for (int k = 0; k < pLayoutNumber; k++) {
                    pairs.add(_colorsHolder.getColorPair());
                }

                frame.setForeColorsSplit(pairs);
            } else {
                ColorsHolder.ColorPair pair = _colorsHolder.getColorPair();
                frame.setForeColorSplit1(pair.Split1);
                frame.setForeColorSplit2(pair.Split2);
            }

        } else {
            // The same per-cell versus whole-frame choice applies to single foreground colours.
            if (pOptions.getForeColor().getColorType() == Common.EColorType.RANDOM_PART) {

                int pLayoutNumber = pLayout.getLayoutNumber();
                List<Integer> colors = new ArrayList<>(pLayoutNumber);
                for (int k = 0; k < pLayoutNumber; k++) {
                    colors.add(_colorsHolder.getForeColor());
                }

                frame.setForeColorsSingle(colors);

            } else {
                frame.setForeColor(_colorsHolder.getForeColor());
            }
        }

        // Each frame takes the next font from the holder, so fonts vary from frame to frame.
        frame.setFontName(_fontsHolder.nextFont());
        frame.setFontSize(pOptions.getFontSize());

        frame.setAllowQuestion(pOptions.isAllowQuestion());
        frame.setAllowCorrectAnswer(pOptions.isAllowCorrectAnswer());
        frame.setAllowWrongAnswer(pOptions.isAllowWrongAnswer());

        frame.setDifficultyStep(pOptions.getDifficultyStep());
    }

    /**
     * System frames use fixed red text on white in original letter case. This method loads the
     * word's normal audio straight from the provider, not from _cacheMedia, because title words
     * are never filtered.
     */
    private void initSystem(FrameSystem pFrame, Word pWord) {
        pFrame.setLetterCase(Common.ELetterCase.ORIGINAL);
        pFrame.setForeColor(Color.RED);
        pFrame.setBackColor(Color.WHITE);

        if (pWord != null) {
            Map<Integer, List<LRElement>> map = _providerElement.getByParentId(pWord.getId(), false, Common.EElementCategory.AUDIO_NORMAL);
            List<LRElement> elements = map.get(Common.EElementCategory.AUDIO_NORMAL.value);

            if (elements.size() > 0) {
                pFrame.setSoundFile(_randomHelper.getItem(elements).getFile().getPath());
            }

            pFrame.setRightToLeft(pWord.getOptions().isRightToLeft());
        } else {
            // Message frames have no word or sound, so they get a fixed duration of 4000.
            pFrame.setDuration(4000);
        }
    }

    static {

        // _levels must be filled before MAX_DIFFICULTY_STEP_INDEX is computed, because that value
        // uses the list size.
        _levels = new ArrayList<>();
        _levels.add(Common.EChoicesCount.TWO);
        _levels.add(Common.EChoicesCount.FOUR);
        _levels.add(Common.EChoicesCount.SIX);
        _levels.add(Common.EChoicesCount.EIGHT);
        _levels.add(Common.EChoicesCount.NINE);

        MAX_DIFFICULTY_STEP_INDEX = Common.EDifficultyStep.MAX.value * _levels.size() - 1;
    }
}
