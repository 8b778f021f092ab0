/*
 * Preset for a playback game. Its state holds a game type and a game-specific parameter object,
 * both kept in the base member array. initializeByProtocolFirst builds them from a string map,
 * where GameFactory turns the nested "Game" string into the parameter object for the chosen type.
 * getParameters writes the two entries back under the same keys, with the game parameters nested
 * one level deeper. The preset also keeps a list of source entity ids, and isEqualsSettings
 * compares the choice settings of two games field by field.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.ILRPreset;
import com.zallerex.littlereader.entities.interfaces.IParametersGameChoice;
import com.zallerex.littlereader.entities.interfaces.IParametersPlaybackGame;
import com.zallerex.littlereader.entities.parameters.GameFactory;
import com.zallerex.littlereader.entities.parameters.ParametersFont;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PresetGame extends Preset implements IEntity, ILRPreset {
    public static final String KeyType = "LRPlaybackGame";

    public static final int ProtocolVersion = 1;

    /**
     * getParameters writes these map keys and initializeByProtocolFirst reads them.
     */
    private static final String ParamGame = "Game";
    private static final String ParamGameType = "GameT";

    /**
     * Ids of source entities. Items are only appended or cleared, duplicates are kept, and callers
     * see the list read-only through getSource.
     */
    private final List<Integer> _source = new ArrayList<>();

    protected PresetGame() {
        // A new game starts with the READER global type flag.
        super(Common.EGlobalType.READER.flag);
    }

    public PresetGame(PresetBase presetBase) {
        super(presetBase);
    }

    @Override
    public Common.EPresetType getPresetType() {
        return Common.EPresetType.GAME;
    }

    public Common.EGame getGameType() {
        // Casts whatever getP holds for GameType; initializeByProtocolFirst stores an EGame there.
        return (Common.EGame)getP(EParameters.GameType);
    }

    public List<Integer> getSource() {
        return Collections.unmodifiableList(_source);
    }

    @SuppressWarnings("unchecked")
    public<T extends IParametersPlaybackGame> T getGamePlayback() {
        // Unchecked cast: the caller chooses T, so a mismatch with the stored parameters shows up
        // as a ClassCastException where the result is used.
        return (T)getP(EParameters.Game);
    }

    @Override
    protected Preset clonePreset() {
        PresetGame presetGame = new PresetGame();

        presetGame.copyFrom(this);

        return presetGame;
    }

    @Override
    protected void initializeByProtocolFirst(Map<String, String> parameters, MembersArray<EParameters> baseMembers) {
        super.initializeByProtocolFirst(parameters, baseMembers);

        // With no GameT entry the game type defaults to CHOICE.
        Common.EGame game = Common.EGame.CHOICE;

        if( parameters.containsKey(ParamGameType) ) {
            // GameT is read as an EGame ordinal in text form. A non-numeric value throws
            // NumberFormatException, and an out-of-range number throws
            // ArrayIndexOutOfBoundsException.
            game = Common.EGame.values()[Integer.parseInt(parameters.get(ParamGameType))];
        }

        baseMembers.put(EParameters.GameType, game);

        // A missing Game entry reaches GameFactory as an empty string, not null.
        String parametersGame = (parameters.containsKey(ParamGame) ? parameters.get(ParamGame) : "");

        IParametersPlaybackGame parametersProfile = GameFactory.create(this, parametersGame, game);
        baseMembers.put(EParameters.Game, parametersProfile);
    }

    @Override
    protected Map<String, String> getParameters(int level, Common.ECompatibility compatibility) {
        Map<String, String> map = super.getParameters(level, compatibility);

        map.put(ParamGameType, String.valueOf((Object) getP(EParameters.GameType)));
        // The game parameters serialize themselves one nesting level deeper and are stored in this
        // map as a single string value.
        map.put(ParamGame, getBase(EParameters.Game).getParameters(level + 1, compatibility));

        return map;
    }

    public void addSource(IEntity entity) {
        // A null entity is ignored; otherwise only its id is kept.
        if( entity == null ) {
            return;
        }

        _source.add(entity.getId());
    }

    public void addSource(int id) {
        _source.add(id);
    }

    /**
     * Returns true only when every listed setting matches: the question and choice counts, the
     * question and answer mode strings, letter case, the display mode flag, the value and type of
     * each of the four colors, choice direction, and the font. Both games are read as
     * IParametersGameChoice.
     */
    public boolean isEqualsSettings(PresetGame presetGame) {
        IParametersGameChoice myGame = getGamePlayback();
        IParametersGameChoice otherGame = presetGame.getGamePlayback();

        // Mode strings are compared by their text.
        if( (myGame.getQuestionCount() != otherGame.getQuestionCount())
                || !Objects.equals(myGame.getModeQuestion().getModeString(), otherGame.getModeQuestion().getModeString())
                || !Objects.equals(myGame.getModeAnswer().getModeString(), otherGame.getModeAnswer().getModeString())
                || (myGame.getLetterCase() != otherGame.getLetterCase())
                || (myGame.getChoiceCount() != otherGame.getChoiceCount())
                || (myGame.getDisplayModeFlag() != otherGame.getDisplayModeFlag())
                || (myGame.getBackColor().getColor() != otherGame.getBackColor().getColor())
                || (myGame.getBackColor().getColorType() != otherGame.getBackColor().getColorType())
                || (myGame.getForeColor().getColor() != otherGame.getForeColor().getColor())
                || (myGame.getForeColor().getColorType() != otherGame.getForeColor().getColorType())
                || (myGame.getColorSplit1().getColor() != otherGame.getColorSplit1().getColor())
                || (myGame.getColorSplit1().getColorType() != otherGame.getColorSplit1().getColorType())
                || (myGame.getColorSplit2().getColor() != otherGame.getColorSplit2().getColor())
                || (myGame.getColorSplit2().getColorType() != otherGame.getColorSplit2().getColorType())
                || (myGame.getChoiceDirection() != otherGame.getChoiceDirection()))

            return false;

        Common.EGroupableType myFontGroupableType = myGame.getFont().getGroupableType();
        Common.EGroupableType otherFontGroupableType = otherGame.getFont().getGroupableType();

        // When this side's font is SPECIFIC, both font values must be non-null with equal names,
        // and only the names are compared. Otherwise the groupable types and the group ids must
        // both match.
        if( myFontGroupableType == Common.EGroupableType.SPECIFIC ) {
            ParametersFont myFont = myGame.getFont().getValue();
            ParametersFont otherFont = otherGame.getFont().getValue();

            if( myFont == null || otherFont == null || !Objects.equals(myFont.getName(), otherFont.getName()) ) {
                return false;
            }
        }
        else
            if( myFontGroupableType != otherFontGroupableType || myGame.getFont().getGroupId() != otherGame.getFont().getGroupId() ) {
                return false;
            }

        return true;
    }

    public void clearSource() {
        _source.clear();
    }

    public static PresetGame create() {
        PresetGame presetGame = build(new PresetGame());
        // New games are placed under the root game id from ProviderFolder.
        presetGame.setParentId(ProviderFolder.RootGameId);
        presetGame.setPresetTypeBase(Common.EPresetType.GAME.ordinal());

        return presetGame;
    }

    public void prepare() {

    }
}
