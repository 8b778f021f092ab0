/*
 * Word statistics made of three ParametersStatWordGame counters, for text, pictures and video,
 * each kept as a nested string under its own key. initializeDefault creates the three from empty
 * strings, and parse rebuilds them from the nested strings. fill writes their strings back one tab
 * level deeper. copyFrom and reset update the existing three objects in place rather than
 * replacing them.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.ICustomStatistics;
import com.zallerex.littlereader.entities.interfaces.IParametersStatisticWord;

import java.util.Map;

public class ParametersStatisticWord extends ParametersStatisticCustomBase implements IParametersStatisticWord {
    private static final String ParamText = "Txt";
    private static final String ParamPictures = "Pic";
    private static final String ParamVideo = "Vid";

    private ParametersStatWordGame _text;
    private ParametersStatWordGame _pictures;
    private ParametersStatWordGame _video;

    public static ParametersStatisticWord create(INotifier notifier, String parameters) {
        return build(new ParametersStatisticWord(), notifier, parameters);
    }

    public static ParametersStatisticWord create(INotifier notifier) {
        return create(notifier, "");
    }

    @Override
    public int getStatKey() {
        // Identifies this statistic by the numeric value of EStatKey.WORD.
        return Common.EStatKey.WORD.value;
    }

    @Override
    public ParametersStatWordGame getText() {
        return _text;
    }

    @Override
    public ParametersStatWordGame getPictures() {
        return _pictures;
    }

    @Override
    public ParametersStatWordGame getVideo() {
        return _video;
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
        // copyFrom and reset call into these objects directly, so they must exist before either is
        // used.
        _text = ParametersStatWordGame.create(getNotifier());
        _pictures = ParametersStatWordGame.create(getNotifier());
        _video = ParametersStatWordGame.create(getNotifier());
    }


    @Override
    protected void fill(Map<String, String> keyValueList, int tabLevel, Common.ECompatibility compatibility) {
        super.fill(keyValueList, tabLevel, compatibility);

        // Each nested string is built at tabLevel + 1 and passed with an empty-string default.
        setValue(keyValueList, ParamText, _text.getParameters(tabLevel + 1, compatibility), "");
        setValue(keyValueList, ParamPictures, _pictures.getParameters(tabLevel + 1, compatibility), "");
        setValue(keyValueList, ParamVideo, _video.getParameters(tabLevel + 1, compatibility), "");
    }

    @Override
    protected void parse(Map<String, String> keyValueList, int version) {
        super.parse(keyValueList, version);
        // For version 1 all three objects are replaced. A missing key gives an empty string, the
        // same input create(notifier) uses for a fresh counter.
        if (version == 1) {
            String statText = "";
            if (keyValueList.containsKey(ParamText)) {
                statText = keyValueList.get(ParamText);
            }
            _text = ParametersStatWordGame.create(getNotifier(), statText);
            String statPictures = "";
            if (keyValueList.containsKey(ParamPictures)) {
                statPictures = keyValueList.get(ParamPictures);
            }
            _pictures = ParametersStatWordGame.create(getNotifier(), statPictures);

            String statVideo = "";
            if (keyValueList.containsKey(ParamVideo)) {
                statVideo = keyValueList.get(ParamVideo);
            }
            _video = ParametersStatWordGame.create(getNotifier(), statVideo);
        }
    }

    @Override
    public void copyFrom(ICustomStatistics value){
        // Values that are not word statistics are ignored. The counters are copied into the
        // existing objects, so references already handed out by getText, getPictures and getVideo
        // stay current.
        if (value instanceof IParametersStatisticWord) {
            ParametersStatisticWord statistic = ((ParametersStatisticWord)value);
            _text.copyFrom(statistic.getText());
            _pictures.copyFrom(statistic.getPictures());
            _video.copyFrom(statistic.getVideo());
        }
    }

    @Override
    public void reset() {
        // Each counter set goes back to 0 in place.
        _text.reset();
        _pictures.reset();
        _video.reset();
    }
}
