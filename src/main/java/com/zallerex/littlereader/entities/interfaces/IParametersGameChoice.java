/*
 * Declares the settings of a choice game, extending IParametersPlaybackGame so that getGame is
 * also available. It covers flags for correct answers, wrong answers and questions, a set of
 * constraints, a choice direction, and display modes. It also holds the choice and question
 * counts, a difficulty step, separate play modes for answers and questions, letter case, a grouped
 * font with its group id and size, and four colours.
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.parameters.Groupable;
import com.zallerex.littlereader.entities.parameters.ParametersColor;
import com.zallerex.littlereader.entities.parameters.ParametersFont;

import java.util.EnumSet;

public interface IParametersGameChoice extends IParametersPlaybackGame
{

	void setAllowCorrectAnswer( boolean isCorrect );

	boolean isAllowCorrectAnswer();

	void setAllowWrongAnswer( boolean isWrong );

	boolean isAllowWrongAnswer();

	void setAllowQuestion( boolean isQuestion );

	boolean isAllowQuestion();

	/**
	 * Constraints change as whole EnumSets through add and remove, while isConstraint checks a
	 * single value.
	 */
	void addConstraint( EnumSet<Common.EConstraint> value );

	boolean isConstraint( Common.EConstraint value );

	void removeConstraint( EnumSet<Common.EConstraint> value );

	EnumSet<Common.EConstraint> getConstraints();

	void setChoiceDirection( Common.EChoiceDirection value );

	Common.EChoiceDirection getChoiceDirection();

	/**
	 * Display mode is exposed both as an EnumSet and as an int flag form, but is set only through
	 * the EnumSet.
	 */
	EnumSet<Common.EDisplayMode> getDisplayMode();

	/**
	 * Get DisplayMode enum flag
	 */
	int getDisplayModeFlag();

	void setDisplayMode( EnumSet<Common.EDisplayMode> value );

	void setChoiceCount( Common.EChoicesCount value );

	Common.EChoicesCount getChoiceCount();

	int getQuestionCount();

	void setQuestionCount( int value );

	Common.EDifficultyStep getDifficultyStep();

	void setDifficultyStep( Common.EDifficultyStep value );

	/**
	 * Answer and question modes have only getters; IParametersPlayMode provides its own setters
	 * and copyFrom for changing them.
	 */
	IParametersPlayMode getModeAnswer();

	IParametersPlayMode getModeQuestion();

	Common.ELetterCase getLetterCase();

	void setLetterCase( Common.ELetterCase value );

	Groupable<ParametersFont> getFont();

	int getFontGroupId();

	void setFontGroupId( int value );

	int getFontSize();

	void setFontSize( int value );

	/**
	 * Colours here use the concrete ParametersColor type rather than IParametersColor.
	 */
	ParametersColor getForeColor();

	ParametersColor getBackColor();

	ParametersColor getColorSplit1();

	ParametersColor getColorSplit2();

}
