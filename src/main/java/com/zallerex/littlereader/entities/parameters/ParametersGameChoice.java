/*
 * Holds the settings of the choice game (question and choice counts, letter case, question and
 * answer play modes, font, colours, answer-feedback flags, display mode, constraints and
 * difficulty step) and converts them to and from a key/value map. fill writes each setting under a
 * short key. parse reads them back, falling back to the matching member of the static _default
 * instance whenever a key is absent. initializeDefault and copyFrom fill the fields from _default
 * or from another choice-game instance. Play modes, font and colours are stored as their own
 * nested parameter strings, while three bit masks (_modes, _displayMode, _constraints) are kept as
 * plain ints behind flag helpers or EnumSets.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersGameChoice;
import com.zallerex.littlereader.entities.interfaces.IParametersPlayMode;
import com.zallerex.littlereader.entities.interfaces.IParametersPlaybackGame;

import java.util.EnumSet;
import java.util.Map;

public class ParametersGameChoice extends ParametersPlaybackGame implements IParametersGameChoice {
    /**
     * Keys under which fill writes and parse reads each setting; renaming one means parse no
     * longer finds values stored under the old key.
     */
    private static final String ParamQuestionCount = "QstCnt";
    private static final String ParamChoiceCount = "ChcCnt";
    private static final String ParamModeQuestion = "ModeQn";
    private static final String ParamModeAnswer = "ModeAr";
    private static final String ParamLetterCase = "LCase";
    private static final String ParamFontGroupId = "FontGroup";
    private static final String ParamFontSize = "FontSize";
    private static final String ParamFont = "Font";
    private static final String ParamBackColor = "BackClr";
    private static final String ParamForeColor = "ForeClr";
    private static final String ParamChoiceDirection = "ChoiceDirection";
    private static final String ParamColorSplit1 = "Split1";
    private static final String ParamColorSplit2 = "Split2";
    private static final String ParamModes = "Modes";
    private static final String ParamDisplayMode = "DispMode";
    private static final String ParamDifficultyStep = "DStep";
    private static final String ParamConstraint = "Constr";
    public static final String PGameChoice = "GameChoice ";

    /**
     * Reference values for parse when a key is absent, for initializeDefault, and for fill as the
     * comparison value. Question count and font size are -1, font group id is 0 and the guid is
     * empty. The constructor also switches on all three answer flags, the normal display mode, the
     * WORDS_ANY constraint and the default split colours.
     */
    private static final ParametersGameChoice _default = new ParametersGameChoice(-1,
            Common.EChoicesCount.TWO, Common.EChoiceDirection.HPRIZONTAL,
            Common.ELetterCase.ORIGINAL, new ParametersPlayMode(Common.EPlayMode.WORD),
            new ParametersPlayMode(Common.EPlayMode.WORD), Groupable.create(null, ParametersFont.Default.clone()), -1, ParametersColor.DefaultBack.clone(),
            ParametersColor.DefaultWord.clone(), 0, "", Common.EDifficultyStep.ONE);

    private int _questionCount;
    private Common.EChoicesCount _choiceCount;
    private Common.ELetterCase _letterCase;
    private ParametersPlayMode _modeQuestion;
    private ParametersPlayMode _modeAnswer;
    private Groupable<ParametersFont> _font;
    private int _fontSize = -1;
    private ParametersColor _backColor;
    private ParametersColor _foreColor;
    private Common.EChoiceDirection _choiceDirection;
    /**
     * Bit mask of EModes: 1 allows the question, 2 the correct answer and 4 the wrong answer, so 7
     * (ALL) enables all three.
     */
    private int _modes;
    private ParametersColor _colorSplit1;
    private ParametersColor _colorSplit2;
    /**
     * Raw bit masks of Common.EDisplayMode and Common.EConstraint flags; the EnumSet getters
     * rebuild a set from them on every call.
     */
    private int _displayMode;
    private int _constraints;
    private int _fontGroupId;
    /**
     * Set only by the constructor and by copyFrom; fill does not write it and parse does not read
     * it, so it does not travel through the parameter string.
     */
    private String _guid;
    private Common.EDifficultyStep _difficultyStep;

    /**
     * Leaves every field except _fontSize at its Java default; create hands this empty instance to
     * build together with the notifier and the string.
     */
    private ParametersGameChoice() {
    }

    /**
     * Being private, it is called only for _default. The mode flags, split colours, display mode
     * and constraints are not parameters here and always start from fixed values.
     */
    private ParametersGameChoice(int questionCount, Common.EChoicesCount choiceCount,
                                 Common.EChoiceDirection choiceDirection,
                                 Common.ELetterCase letterCase, ParametersPlayMode modeQuestion,
                                 ParametersPlayMode modeAnswer, Groupable<ParametersFont> font, int fontSize, ParametersColor backColor,
                                 ParametersColor foreColor, int fontGroupId, String guid, Common.EDifficultyStep difficultyStep) {
        _questionCount = questionCount;
        _choiceCount = choiceCount;
        _letterCase = letterCase;
        _modeQuestion = modeQuestion;
        _modeAnswer = modeAnswer;
        _font = font;
        _fontSize = fontSize;
        _backColor = backColor;
        _foreColor = foreColor;
        _choiceDirection = choiceDirection;
        _modes = EModes.ALL.flag;
        _colorSplit1 = ParametersColor.DefaultSplit1.clone();
        _colorSplit2 = ParametersColor.DefaultSplit2.clone();
        _displayMode = Common.EDisplayMode.NORMAL.flag; // по умолчанию
        _constraints = Common.EConstraint.WORDS_ANY.flag; // по умолчанию
        _fontGroupId = fontGroupId;
        _guid = guid;
        _difficultyStep = difficultyStep;
    }

    public static ParametersGameChoice create(INotifier notifier, String params) {
        return build(new ParametersGameChoice(), notifier, params);
    }

    /**
     * Passes an empty parameter string, so build receives no stored values.
     */
    public static ParametersGameChoice create(INotifier notifier) {
        return create(notifier, "");
    }

    @Override
    public Common.EDifficultyStep getDifficultyStep() {
        return _difficultyStep;
    }

    @Override
    public void setDifficultyStep(Common.EDifficultyStep difficultyStep) {
        _difficultyStep = difficultyStep;
    }

    @Override
    public Common.EChoiceDirection getChoiceDirection() {
        return _choiceDirection;
    }

    @Override
    public void setChoiceDirection(Common.EChoiceDirection choiceDirection) {
        _choiceDirection = choiceDirection;
    }

    @Override
    public Common.EChoicesCount getChoiceCount() {
        return _choiceCount;
    }

    @Override
    public void setChoiceCount(Common.EChoicesCount choiceCount) {
        _choiceCount = choiceCount;
    }

    @Override
    public int getQuestionCount() {
        return _questionCount;
    }

    @Override
    public void setQuestionCount(int questionCount) {
        _questionCount = questionCount;
    }

    @Override
    public Common.ELetterCase getLetterCase() {
        return _letterCase;
    }

    @Override
    public void setLetterCase(Common.ELetterCase letterCase) {
        _letterCase = letterCase;
    }

    @Override
    public IParametersPlayMode getModeQuestion() {
        return _modeQuestion;
    }

    @Override
    public IParametersPlayMode getModeAnswer() {
        return _modeAnswer;
    }

    @Override
    public Groupable<ParametersFont> getFont() {
        return _font;
    }

    @Override
    public int getFontGroupId() {
        return _fontGroupId;
    }

    @Override
    public void setFontGroupId(int fontGroupId) {
        _fontGroupId = fontGroupId;
    }

    @Override
    public int getFontSize() {
        return _fontSize;
    }

    @Override
    public void setFontSize(int fontSize) {
        _fontSize = fontSize;
    }

    @Override
    public ParametersColor getBackColor() {
        return _backColor;
    }

    @Override
    public ParametersColor getForeColor() {
        return _foreColor;
    }

    /**
     * Fixed at CHOICE; copyFrom compares this against the source's game before copying anything.
     */
    @Override
    public Common.EGame getGame() {
        return Common.EGame.CHOICE;
    }

    /**
     * Each allow flag is a single bit of _modes, read through isFlagExists and changed through
     * setFlag.
     */
    @Override
    public boolean isAllowQuestion() {
        return isFlagExists(EModes.ALLOW_QUESTION);
    }

    @Override
    public void setAllowQuestion(boolean allowQuestion) {
        setFlag(EModes.ALLOW_QUESTION, allowQuestion);
    }

    @Override
    public void setAllowCorrectAnswer(boolean allow) {
        setFlag(EModes.ALLOW_CORRECT_ANSWER, allow);
    }

    @Override
    public boolean isAllowCorrectAnswer() {
        return isFlagExists(EModes.ALLOW_CORRECT_ANSWER);
    }

    @Override
    public boolean isAllowWrongAnswer() {
        return isFlagExists(EModes.ALLOW_WRONG_ANSWER);
    }

    @Override
    public void setAllowWrongAnswer(boolean allow) {
        setFlag(EModes.ALLOW_WRONG_ANSWER, allow);
    }

    @Override
    public ParametersColor getColorSplit1() {
        return _colorSplit1;
    }

    @Override
    public ParametersColor getColorSplit2() {
        return _colorSplit2;
    }

    @Override
    public EnumSet<Common.EDisplayMode> getDisplayMode() {
        return Common.EDisplayMode.fromInt(_displayMode);
    }

    @Override
    public void setDisplayMode(EnumSet<Common.EDisplayMode> displayMode) {
        // toInt collapses the set into the int mask that fill writes under DispMode.
        _displayMode = Common.EDisplayMode.toInt(displayMode);
    }

    @Override
    public int getDisplayModeFlag() {
        return _displayMode;
    }

    @Override
    public EnumSet<Common.EConstraint> getConstraints() {
        return Common.EConstraint.fromInt(_constraints);
    }

    /**
     * ORs in every bit of each listed flag; flags already present stay set, and an empty set
     * changes nothing.
     */
    @Override
    public void addConstraint(EnumSet<Common.EConstraint> constraints) {
        for (Common.EConstraint constraint : constraints)
            _constraints |= constraint.flag;
    }

    /**
     * Clears every bit of each listed flag with AND NOT, including any bit it shares with a flag
     * that remains in the mask.
     */
    @Override
    public void removeConstraint(EnumSet<Common.EConstraint> constraints) {
        for (Common.EConstraint constraint : constraints)
            _constraints &= ~(constraint.flag);
    }

    /**
     * True only when every bit of the flag is set, so a flag whose value is 0 always tests true.
     */
    @Override
    public boolean isConstraint(Common.EConstraint constraint) {
        return (_constraints & constraint.flag) == constraint.flag;
    }

    public String getGuid() {
        return _guid;
    }

    /**
     * Writes this game's entries after the base class's. Nested objects are generated with version
     * protocol + 1, so protocol 1 gives version 2 for the play modes, font and colours. Counts,
     * letter case, font group and font size are passed together with their _default values; play
     * modes, font and split colours go in through map.put.
     */
    @Override
    protected void fill(Map<String, String> map, int protocol, Common.ECompatibility compatibility) {
        super.fill(map, protocol, compatibility);
        int version = protocol + 1;

        setValue(map, ParamQuestionCount, _questionCount, _default.getQuestionCount());

        setValue(map, ParamChoiceCount, _choiceCount, _default.getChoiceCount());
        map.put(ParamModeQuestion, _modeQuestion.getParameters(version, compatibility));
        map.put(ParamModeAnswer, _modeAnswer.getParameters(version, compatibility));
        setValue(map, ParamLetterCase, _letterCase, _default.getLetterCase());

        setValue(map, ParamFontGroupId, _fontGroupId, _default.getFontGroupId());

        setValue(map, ParamFontSize, _fontSize, _default.getFontSize());

        map.put(ParamFont, _font.getParameters(version, compatibility));

        setValue(map, ParamBackColor, _backColor.getParameters(version, compatibility));

        setValue(map, ParamForeColor, _foreColor.getParameters(version, compatibility));

        // modes
        setValue(map, ParamChoiceDirection, _choiceDirection);
        setValue(map, ParamModes, _modes);
        map.put(ParamColorSplit1, _colorSplit1.getParameters(version, compatibility));
        map.put(ParamColorSplit2, _colorSplit2.getParameters(version, compatibility));
        setValue(map, ParamDisplayMode, _displayMode);
        setValue(map, ParamConstraint, _constraints);
        setValue(map, ParamDifficultyStep, _difficultyStep);
    }

    /**
     * Reads back what fill wrote, but only for protocol 1; for any other protocol the base class
     * parses its own part and these fields keep their current values. A present object key is
     * rebuilt with this instance's notifier, while an absent one clones the _default member.
     */
    @Override
    protected void parse(Map<String, String> map, int protocol) {
        super.parse(map, protocol);
        if (protocol == 1) {
            _questionCount = readValue(map,
                    ParamQuestionCount, _default.getQuestionCount(),
                    Integer.class);

            _choiceCount = readValue(map,
                    ParamChoiceCount, _default.getChoiceCount(),
                    Common.EChoicesCount.class);

            _letterCase = readValue(map, ParamLetterCase,
                    _default.getLetterCase(), Common.ELetterCase.class);

            _fontGroupId = readValue(map,
                    ParamFontGroupId, _default.getFontGroupId(),
                    Integer.class);

            _fontSize = readValue(map,
                    ParamFontSize, _default.getFontSize(),
                    Integer.class);

            _font = map.containsKey(ParamFont) ? Groupable.create(getNotifier(),
                    map.get(ParamFont), ParametersFont.class) : _default.getFont().clone();
            // getModeQuestion returns the interface type, so the cloned default must be cast back
            // to ParametersPlayMode.
            _modeQuestion = map
                    .containsKey(ParamModeQuestion) ? ParametersPlayMode.create(
                    getNotifier(), map.get(ParamModeQuestion))
                    : (ParametersPlayMode) _default.getModeQuestion().clone();
            _modeAnswer = (ParametersPlayMode) (map.containsKey(ParamModeAnswer) ? ParametersPlayMode.create(
                    getNotifier(), map.get(ParamModeAnswer))
                    : _default.getModeAnswer().clone());
            _backColor = map.containsKey(ParamBackColor) ? ParametersColor
                    .create(getNotifier(), map.get(ParamBackColor))
                    : _default.getBackColor().clone();
            _foreColor = map.containsKey(ParamForeColor) ? ParametersColor
                    .create(getNotifier(), map.get(ParamForeColor))
                    : _default.getForeColor().clone();

            // The masks fall back to the raw int fields of _default, matching the int form that
            // fill writes.
            _modes = readValue(map,
                    ParamModes, _default._modes,
                    Integer.class);

            _displayMode = readValue(map, ParamDisplayMode, _default._displayMode, Integer.class);

            _choiceDirection = readValue(map,
                    ParamChoiceDirection, _default.getChoiceDirection(),
                    Common.EChoiceDirection.class);

            _colorSplit1 = map
                    .containsKey(ParamColorSplit1) ? ParametersColor
                    .create(getNotifier(), map.get(ParamColorSplit1))
                    : _default.getColorSplit1().clone();
            _colorSplit2 = map
                    .containsKey(ParamColorSplit2) ? ParametersColor
                    .create(getNotifier(), map.get(ParamColorSplit2))
                    : _default.getColorSplit2().clone();
            _constraints = readValue(map, ParamConstraint, _default._constraints, Integer.class);

            _difficultyStep = readValue(map, ParamDifficultyStep, _default.getDifficultyStep(), Common.EDifficultyStep.class);
        }
    }

    /**
     * Copies every setting from _default after the base defaults, with notification off; the game
     * check in copyFrom passes because _default is itself a choice game.
     */
    @Override
    protected void initializeDefault() {
        super.initializeDefault();
        copyFrom(_default, false);
    }

    @Override
    public void copyFrom(IParametersPlaybackGame p) {
        copyFrom(p, true);
    }

    /**
     * A source of another game is ignored. A source reporting CHOICE is cast to
     * ParametersGameChoice, so any other class returning that game throws ClassCastException. The
     * notify flag is handed only to the base class.
     */
    @Override
    public void copyFrom(IParametersPlaybackGame p, boolean notify) {
        if (getGame() != p.getGame())
            return;

        super.copyFrom(p, notify);
        ParametersGameChoice source = (ParametersGameChoice) p;

        _questionCount = source.getQuestionCount();
        _choiceCount = source.getChoiceCount();

        _letterCase = source.getLetterCase();

        // An existing play mode is reused and updated in place with notification off; a new one is
        // created only while the field is still null.
        if (_modeQuestion == null)
            _modeQuestion = ParametersPlayMode.create(getNotifier());
        _modeQuestion.copy(source.getModeQuestion(), false);

        if (_modeAnswer == null)
            _modeAnswer = ParametersPlayMode.create(getNotifier());
        _modeAnswer.copy(source.getModeAnswer(), false);

        _fontGroupId = source.getFontGroupId();
        _fontSize = source.getFontSize();
        // The font is cloned and given this instance's notifier, then wrapped in a new Groupable
        // that keeps the source's group type, custom type and group id.
        ParametersFont font = source.getFont().getValue().clone();
        font.setNotifier(getNotifier());
        _font = Groupable.create(getNotifier(),
                source.getFont().getGroupableType(),
                source.getFont().getCustomGroupableType(),
                source.getFont().getGroupId(), font);

        // Colours are recreated from the source's colour value and colour type with this
        // instance's notifier, rather than taken over as objects.
        _backColor = ParametersColor.create(getNotifier(), source
                .getBackColor().getColor(), source.getBackColor()
                .getColorType());
        _foreColor = ParametersColor.create(getNotifier(), source
                .getForeColor().getColor(), source.getForeColor()
                .getColorType());

        _colorSplit1 = ParametersColor.create(getNotifier(), source.getColorSplit1().getColor(),
                source.getColorSplit1().getColorType());
        _colorSplit2 = ParametersColor.create(getNotifier(), source.getColorSplit2().getColor(),
                source.getColorSplit2().getColorType());
        _choiceDirection = source.getChoiceDirection();
        // The masks are copied as raw ints straight from the source's private fields.
        _modes = source._modes;
        _displayMode = source._displayMode;
        _constraints = source._constraints;
        _guid = source.getGuid();
        _difficultyStep = source.getDifficultyStep();
    }

    /**
     * True only when all bits of value are set; for ALL (7) every allow flag must be on, and for
     * NONE (0) it is always true.
     */
    private boolean isFlagExists(EModes value) {
        return (_modes & value.flag) == value.flag;
    }

    /**
     * Returns early when the bit already has the requested state; otherwise sets it with OR or
     * clears it with AND NOT. For example, _modes 7 with ALLOW_WRONG_ANSWER cleared becomes 3.
     */
    private void setFlag(EModes value, boolean setFlag) {
        if ((setFlag && (_modes & value.flag) == value.flag)
                || (!setFlag && (_modes & value.flag) != value.flag))
            return;
        if (setFlag)
            _modes |= value.flag;
        else
            _modes &= ~(value.flag);
    }

    /**
     * ALL is the OR of the three allow flags, 1 | 2 | 4 = 7.
     */
    @Common.EnumInfo(isFlag = true, isInteger = false)
    private enum EModes {
        NONE(0), ALLOW_QUESTION(1), ALLOW_CORRECT_ANSWER(2), ALLOW_WRONG_ANSWER(
                4), ALL(ALLOW_QUESTION.flag | ALLOW_CORRECT_ANSWER.flag
                | ALLOW_WRONG_ANSWER.flag);

        public final int flag;

        EModes(int flag) {
            this.flag = flag;
        }

        /**
         * The result always contains NONE, and every value sharing at least one bit with flags is
         * added, so ALL joins whenever any flag is set. For example, 5 gives NONE, ALLOW_QUESTION,
         * ALLOW_WRONG_ANSWER and ALL.
         */
        public static EnumSet<EModes> fromInt(int flags) {
            EnumSet res = EnumSet.of(NONE);
            for (EModes value : EModes.values()) {
                if ((value.flag & flags) > 0)
                    res.add(value);
            }
            return res;
        }

        /**
         * ORs the flags of the set; an empty set gives 0, and any set containing ALL gives 7.
         */
        public static int toInt(EnumSet<EModes> flags) {
            int res = 0;
            for (EModes value : flags)
                res |= value.flag;
            return res;
        }

        /**
         * Matches only an exact flag value, so a combined mask such as 3 returns null, while 7
         * returns ALL.
         */
        public static EModes getAt(int value) {
            for (EModes item : EModes.values()) {
                if (item.flag == value)
                    return item;
            }
            return null;
        }
    }
}
