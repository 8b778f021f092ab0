/*
 * Holds one game frame: a set of choice sub-frames with one answer, plus game sounds, question and
 * answer modes, allow flags and a difficulty step. Each added sub-frame takes its font,
 * background, letter case and display mode from the game frame. Its fore colors come from the
 * per-position lists when an entry exists for its position, otherwise from the game's own colors,
 * so the color lists must be set before sub-frames are added. getInteractiveMedia adds the game's
 * sounds and the answer's media to the base list.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import com.zallerex.littlereader.entities.Word;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersPlayMode;
import com.zallerex.littlereader.entities.parameters.ParametersStatWordGame;
import com.zallerex.littlereader.presentation_module.common.EFrameType;

import java.util.ArrayList;
import java.util.List;

public class FrameGame extends FrameLR {
    /**
     * Order of addition is the position used to look up per-position colors.
     */
    private final List<FrameLR> _frames = new ArrayList<FrameLR>();
    private String[] _soundWrong;
    private String[] _soundAskQuestion;
    private final Word _wordBase;
    private final ParametersStatWordGame _statGame;
    private String _soundApplause;
    private String _soundAskWord;
    private IParametersPlayMode _modeQuestion;
    private IParametersPlayMode _modeAnswer;
    private boolean _isAllowCorrectAnswer;
    private boolean _isAllowQuestion;
    private boolean _isAllowWrongAnswer;
    private boolean _isAllowDefaultAudios;
    private int _layout;
    /**
     * Styled like the sub-frame that has the same entity ID, so the answer matches that choice's
     * colors.
     */
    private FrameLR _answer;
    private boolean _isPreviouslyPlayed;
    private Common.EDifficultyStep _difficultyStep;
    /**
     * Positions past the end of either color list fall back to the game frame's own colors.
     */
    private List<Integer> _foreColorsSingle;
    private List<ColorsHolder.ColorPair> _foreColorsSplit;
    public boolean isPreviouslyPlayed() {
        return _isPreviouslyPlayed;
    }

    public void setPreviouslyPlayed(boolean _isPreviouslyPlayed) {
        this._isPreviouslyPlayed = _isPreviouslyPlayed;
    }

    public FrameGame(Word wordBase, ParametersStatWordGame statGame) {
        _wordBase = wordBase;
        _statGame = statGame;
    }

    @Override
    public EFrameType getFrameType() {
        return EFrameType.EFrameGame;
    }

    public int getLayout() {
        return _layout;
    }

    public void setLayout(int layout) {
        this._layout = layout;
    }

    public void setSoundAskQuestion(String[] soundAskQuestion) {
        _soundAskQuestion = soundAskQuestion;
    }
    public void setSoundAskWord(String soundAskWord) {
        _soundAskWord = soundAskWord;
    }

    public void setSoundWrong(String[] soundWrong) {
        this._soundWrong = soundWrong;
    }

    public void setSoundApplause(String soundApplause) {
        _soundApplause = soundApplause;
    }

    public void addSubFrame(FrameLR frame) {
        // The position is the list size before the add, so the nth added frame takes the nth color
        // entry.
        initSubFrame(frame, _frames.size());
        _frames.add(frame);
    }
    private void initSubFrame(FrameLR frame, int index) {
        frame.setFontSize(get_fontSize());
        frame.setFontName(getFontName());
        frame.setBackColor(getBackColor());
        // Example: with two split pairs, positions 0 and 1 use those pairs and position 2 uses the
        // game's split colors. Single colors follow the same rule.
        if ((_foreColorsSplit != null) && (index < _foreColorsSplit.size())) {
            ColorsHolder.ColorPair colorPair = _foreColorsSplit.get(index);
            frame.setForeColorSplit1(colorPair.Split1);
            frame.setForeColorSplit2(colorPair.Split2);
        } else {
            frame.setForeColorSplit1(getForeColorSplit1());
            frame.setForeColorSplit2(getForeColorSplit2());
        }
        if ((_foreColorsSingle != null) && (index < _foreColorsSingle.size())) {
            frame.setForeColor(_foreColorsSingle.get(index));
        } else {
            frame.setForeColor(getForeColor());
        }
        frame.setLetterCase(getLetterCase());
        frame.setDisplayMode(getDisplayMode());
    }
    public FrameLR getSubFrame(int index) {
        // Returns null for an out-of-range index instead of throwing.
        return ((index < 0) || (index >= _frames.size()))
                ? null
                : _frames.get(index);

    }

    public void setAnswer(FrameLR frame) {
        int index = 0;
        // Uses the first sub-frame with a matching entity ID. If none matches, the index stays 0
        // and the answer gets the colors of position 0.
        for(int c = 0; c < _frames.size(); c ++) {
            if (_frames.get(c).get_entityID() == frame.get_entityID()) {
                index = c;
                break;
            }
        }
        initSubFrame(frame, index);
        _answer = frame;
    }

    public FrameLR getAnswer() {
        return _answer;
    }

    /**
     * Replaces an existing sub-frame, so the index must already be in range; List.set throws
     * IndexOutOfBoundsException otherwise.
     */
    public void putAnswer(FrameLR frame, int index) {
        initSubFrame(frame, index);
        _frames.set(index, frame);
    }

    public String getSoundApplause() {
        return _soundApplause;
    }

    public String[] getSoundWrong() {
        return _soundWrong;
    }

    public String getSoundAskWord() {
        return _soundAskWord;
    }

    public String[] getSoundAskQuestion() {
        return _soundAskQuestion;
    }

    public IParametersPlayMode getModeQuestion() {
        return _modeQuestion;
    }

    public void setModeQuestion(IParametersPlayMode _modeQuestion) {
        this._modeQuestion = _modeQuestion;
    }

    public IParametersPlayMode getModeAnswer() {
        return _modeAnswer;
    }

    public void setModeAnswer(IParametersPlayMode _modeAnswer) {
        this._modeAnswer = _modeAnswer;
    }

    public boolean isAllowCorrectAnswer() {
        return _isAllowCorrectAnswer;
    }

    public void setAllowCorrectAnswer(boolean allowCorrectAnswer) {
        this._isAllowCorrectAnswer = allowCorrectAnswer;
    }

    public boolean isAllowQuestion() {
        return _isAllowQuestion;
    }

    public void setAllowQuestion(boolean allowQuestion) {
        this._isAllowQuestion = allowQuestion;
    }

    public boolean isAllowWrongAnswer() {
        return _isAllowWrongAnswer;
    }

    public void setAllowWrongAnswer(boolean allowWrongAnswer) {
        this._isAllowWrongAnswer = allowWrongAnswer;
    }

    public Common.EDifficultyStep getDifficultyStep() {
        return _difficultyStep;
    }

    public void setDifficultyStep(Common.EDifficultyStep difficultyStep) {
        this._difficultyStep = difficultyStep;
    }

    public Word getWordBase() {
        return _wordBase;
    }

    public ParametersStatWordGame getStatGame() {
        return _statGame;
    }

    @Override
    public ArrayList<String> getInteractiveMedia() {
        // Appends, in order, the ask-question sounds, the applause, the ask-word sound and the
        // answer's media, skipping each one that is null.
        ArrayList<String> interactiveMedia = super.getInteractiveMedia();
        if (_soundAskQuestion != null) {
            for (String s : _soundAskQuestion) {
                interactiveMedia.add(s);
            }
        }
        if (_soundApplause != null) {
            interactiveMedia.add(_soundApplause);
        }
        if (_soundAskWord != null) {
            interactiveMedia.add(_soundAskWord);
        }
        if (_answer != null) {
            interactiveMedia.addAll(_answer.getInteractiveMedia());
        }
        return interactiveMedia;
    }

    public void setForeColorsSingle(List<Integer> colors) {
        this._foreColorsSingle = colors;
    }

    public void setForeColorsSplit(List<ColorsHolder.ColorPair> colors) {
        this._foreColorsSplit = colors;
    }
}
