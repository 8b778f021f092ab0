/*
 * Builds set entities by type: WORD maps to Word, TITLE to SetTitle and AUDIO to SetAudio, both
 * when wrapping a stored record and when creating a blank one. The int code is decoded with
 * ESetType.fromInt in both overloads, and any other type yields null, so the result must be
 * null-checked.
 */
package com.zallerex.littlereader.entities.builders;

import com.zallerex.littlereader.entities.LRSet;
import com.zallerex.littlereader.entities.SetAudio;
import com.zallerex.littlereader.entities.SetBase;
import com.zallerex.littlereader.entities.SetTitle;
import com.zallerex.littlereader.entities.Word;
import com.zallerex.littlereader.entities.helpers.Common;

public class BuilderSet extends BuilderEntity<SetBase, LRSet>
{
    private final static String GenerateWordException = "Set Builder can't generate set with more fresh protocol version (%d) then current (%d)";

    @Override
    public LRSet getUnit(SetBase item)
    {
        // Only records of protocol version 1 or lower are wrapped; newer ones throw
        // UnsupportedOperationException before the type is read.
        if (item.getVersion() > 1)
            throw new UnsupportedOperationException(String.format(GenerateWordException, 1, item.getVersion()));

        // Starts as null so that a type without a case falls through to a null return.
        LRSet result = null;
        Common.ESetType type = Common.ESetType.fromInt(item.getSetTypeBase());

        switch (type)
        {
            case WORD:
                result = new Word(item);
                break;
            case TITLE:
                result = new SetTitle(item);
                break;
            case AUDIO:
                result = new SetAudio(item);
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public LRSet getUnit(int setType)
    {
        LRSet result;
        Common.ESetType type = Common.ESetType.fromInt(setType);

        switch (type)
        {
            case WORD:
                result = Word.create();
                break;
            case TITLE:
                result = SetTitle.create();
                break;
            case AUDIO:
                result = SetAudio.create();
                break;
            default:
                result = null;
                break;
        }

        return result;
    }
}
