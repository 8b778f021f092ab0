/*
 * Picks the font file to draw each word with, from either a preset's word settings or a
 * game-choice setting. Each init builds a FontEngine strategy: either a fixed single font, or a
 * font group loaded from the data layer and chosen in list order or at random. nextFont then
 * delegates to that engine. Both engines turn a font parameter into a file through getCustomFont
 * for a font name, or through the built-in EFontsMap for the catalogue name. init must run before
 * nextFont or nextSlide, and custom font lookups stay cached in a map kept across init calls.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import com.zallerex.littlereader.data_access_layer.ProviderEntity;
import com.zallerex.littlereader.data_access_layer.ProviderGroup;
import com.zallerex.littlereader.data_access_layer.ProviderGroupItem;
import com.zallerex.littlereader.entities.GroupItem;
import com.zallerex.littlereader.entities.LRGroupItem;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersGameChoice;
import com.zallerex.littlereader.entities.interfaces.IPreset;
import com.zallerex.littlereader.entities.parameters.Groupable;
import com.zallerex.littlereader.entities.parameters.ParametersFont;
import com.zallerex.littlereader.help_classes.Pathes;
import com.zallerex.littlereader.help_classes.RandomHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class FontsHolder {
    /**
     * Extensions tried in order when a custom font name has no file of its own: .ttf, then .otf.
     */
    private final static List<String> _extensions = new ArrayList<>();
    private final RandomHelper _randomazer;
    private final Map<String, String> _customFonts;
    private FontEngine _fontEngine;

    static {
        _extensions.add(".ttf");
        _extensions.add(".otf");
    }

    public FontsHolder(RandomHelper randomazer) {
        _randomazer = randomazer;
        _customFonts = new HashMap<>();
    }

    public void init(IPreset preset) {
        Groupable<ParametersFont> font = preset.getPWord().getFont();
        _fontEngine = font.isGroup() ? new FontEngineGroup() : new FontEngineSimple();
        _fontEngine.init(font);
    }

    public void init(IParametersGameChoice gameChoice) {
        Groupable<ParametersFont> font = gameChoice.getFont();
        _fontEngine = font.isGroup() ? new FontEngineGroup() : new FontEngineSimple();
        _fontEngine.init(font);
    }

    public String nextFont() { return _fontEngine.nextFont(); }

    public void nextSlide() { _fontEngine.nextSlide(); }

    /**
     * Resolves a custom font name to a file, memoised per name. A file named exactly fontName in
     * the fonts folder gives its absolute path. Otherwise fontName plus each extension is tried,
     * and the first existing one is returned as a bare file name: "Comic" with only Comic.otf
     * present yields "Comic.otf". If nothing matches, the Arial file is used. Failed lookups are
     * cached too, so a font added later is not seen by this holder.
     */
    private String getCustomFont(String fontName) {
        String result = "";

        if (_customFonts.containsKey(fontName)) {
            result = _customFonts.get(fontName);

        } else {
            final String fontsPath = Pathes.getFontsPath();
            File file = new File(fontsPath, fontName);

            if (!file.exists()) {
                // Try the known font extensions
                for (String ext : _extensions) {
                    String name = fontName.concat(ext);
                    String path = FilenameUtils.concat(fontsPath, name);
                    if (new File(path).exists()) {
                        result = name;
                        break;
                    }
                }

            } else {
                result = file.getAbsolutePath();
            }

            if (result.isEmpty())
                result = Common.EFontsMap.ARIAL.File;
            _customFonts.put(fontName, result);
        }

        return result;
    }

    private abstract class FontEngine {

        public abstract void init(Groupable<ParametersFont> groupableFont);

        public abstract void nextSlide();
        public abstract String nextFont();
    }

    private class FontEngineSimple extends FontEngine {
        private String _fontName;

        @Override
        public String nextFont() {
            return _fontName;
        }

        @Override
        public void nextSlide() {
        }

        public void init(Groupable<ParametersFont> groupParameters) {
            String fontName = groupParameters.getValue().getFontName();

            // A non-empty custom font name wins; otherwise the catalogue name is mapped to a
            // built-in font file.
            if (fontName != null && !fontName.isEmpty())
                _fontName = getCustomFont(fontName);

            else
                _fontName = Common.EFontsMap.getFileByName(groupParameters.getValue()
                        .getName());
        }
    }

    private class FontEngineGroup extends FontEngine {
        private final ProviderGroup _providerGroup = new ProviderGroup();
        private final ProviderGroupItem _providerGroupItem = new ProviderGroupItem();
        private List<LRGroupItem> _fontItems;
        private LRGroupItem _randomOnceItem;
        private Common.EGroupableType _groupableType;

        @Override
        public void nextSlide() {
            // no code
        }

        @Override
        public String nextFont() {
            String backResult;

            // With no items, which happens only when the default group is empty too, the Arial
            // file is returned.
            if (_fontItems.size() > 0) {
                GroupItem item;
                // RANDOM picks a new item on every call, and RANDOM_ONCE keeps its first pick
                // until the next init. Any other type always uses the first item in sort-key
                // order.
                if (_groupableType == Common.EGroupableType.RANDOM) {
                    item = _randomazer.getItem(_fontItems);

                } else if (_groupableType == Common.EGroupableType.RANDOM_ONCE) {
                    if (_randomOnceItem == null)
                        _randomOnceItem = _randomazer.getItem(_fontItems);
                    item = _randomOnceItem;

                } else
                    item = _fontItems.get(0);

                ParametersFont font = (ParametersFont) item.getItem();
                String fontName = font.getFontName();

                backResult = fontName != null && !fontName.isEmpty() ?
                        getCustomFont(fontName) :
                        Common.EFontsMap.getFileByName(font.getName());

            } else
                backResult = Common.EFontsMap.ARIAL.File;

            return backResult;
        }

        public void init(Groupable<ParametersFont> groupParameters) {
            // Clearing the kept RANDOM_ONCE item makes each init draw a fresh one.
            _randomOnceItem = null;

            int groupFontId = groupParameters.getGroupId();
            _fontItems = _providerGroupItem.getByParentId(groupFontId, false, ProviderEntity.ESorting.BY_SORT_KEY);

            // When the configured group has no items, the default font group's items are loaded
            // instead.
            if (_fontItems.size() == 0) {
                int groupDefId = _providerGroup.getDefaultFontGroupId();
                _fontItems = _providerGroupItem.getByParentId(groupDefId, false, ProviderEntity.ESorting.BY_SORT_KEY);
            }

            _groupableType = groupParameters.getGroupableType();
        }
    }
}
