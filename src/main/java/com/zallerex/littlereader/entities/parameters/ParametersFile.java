package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Contains the metadata information about a specific file
 */
public class ParametersFile extends ParametersBase {
    private static final String KeyDelimiter = "$";
    private static final String PairDelimiter = "|";

    public static final String TFile = "File";

    private static final String TPath = "Path";
    private static final String TRelative = "Own";
    private static final String TTag = "Tag";

    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);
    /**
     * Shared default used by initializeDefault and as the reference value when writing and reading
     * parameters; it must not be changed.
     */
    public static final ParametersFile Default = new ParametersFile("", true);

    private String _path;
    private boolean _isRelative;
    private String _tag;


    private ParametersFile(String file, boolean isRelative) {
        this._path = file;
        this._isRelative = isRelative;
        this._tag = "";
    }

    public ParametersFile() {
    }

    public static ParametersFile create(INotifier notifier, String parameters) {
        return build(new ParametersFile(), notifier, parameters);
    }

    public static ParametersFile create(INotifier notifier) {
        return create(notifier, "");
    }


    /**
     * Gets the filename
     * @return Filename
     */
    public String getName() {
        return StringUtils.isNotBlank(_path) ? FilenameUtils.getName(_path) : "";
    }

    /**
     * Gets the filename
     * @return Filename or relative path with filename depending on the type
     */
    public String getNameCompound() {
        return _isRelative ? _path : getName();
    }

    /**
     * Gets the filename without the extension
     * @return Filename without extension
     */
    public String getNameWithoutExtension() {
        return StringUtils.isNotBlank(_path) ? FilenameUtils.removeExtension(getName()) : "";
    }

    /**
     * Get the filename with exact path
     * @return Path and filename
     */
    public String getPath() {
        // Relative paths are joined to the current media library path on every call, so the result
        // follows the library location.
        return _isRelative ? new File (ContentManager.getMediaLibraryPath(), _path).getPath(): _path;
    }

    /**
     * Sets a relative path for the file (to the MPM directory)
     * @param path Relative filename
     */
    public void setRelativeFile(String path) {
        _path = path;
        _isRelative = true;
    }

    /**
     * Sets a full path for the file.
     * If the file is located in a subdirectory of the MPM directory (or is the MPM directory), the path will be interpreted as a relative path
     * ( = excluding MPM directory) so the file can be located after an MPM directory move
     * @param path Relative or full path and filename
     */
    public void setPath(String path) {
        try {
            String filePath = FilenameUtils.getFullPath(path);
            // A path counts as outside the library when it has a directory part that does not
            // start with the media library path, compared without regard to case.
            if (StringUtils.isNotBlank(filePath) && StringUtils.indexOfIgnoreCase(filePath, ContentManager.getMediaLibraryPath()) != 0) {
                this._path = path;
                this._isRelative = false;
            } else {
                // Inside the media library the stored path keeps only the part after the library
                // prefix, so a move of the library still resolves it; a bare name without
                // directory is treated as relative too.
                _path = StringUtils.isNotBlank(filePath) ? path.substring(ContentManager.getMediaLibraryPath().length()) : FilenameUtils.getName(path);

                // string begins with slash
                if (_path.indexOf(File.separatorChar) == 0) {
                    _path = StringUtils.substring(_path, 1);
                }

                this._isRelative = true;
            }
        } catch (Exception ex) {
            resetFile();
        }
    }

    /**
     *
     * @return true, if the path is relative to the MPM directory
     */
    public boolean isRelative() {
        return _isRelative;
    }

    /**
     * Gets the stored path, which is relative to the MPM directory if isRelative() is true
     */
    public String getRelativePath() {
        return _path;
    }

    /**
     * Gets an additional tag
     * @return Additional tag
     */
    public String getTag() {
        return _tag;
    }

    /**
     * Sets an additional tag
     * @param value Additional tag
     */
    public void setTag(String value) {
        this._tag = value;
    }

    /**
     * Gets the Parser
     * @return Parser
     */
    @Override
    protected ParametersParser getParser() {
        return _parser;
    }

    /**
     * Returns the parameters from the object as String (not URI-Escaped)
     * @param version Version of the parser
     * @param compatibility Compatibility setting in order to get the right version independent of the real parser version.
     * @return Parameters-Text
     */
    @Override
    public String getParameters(int version, Common.ECompatibility compatibility) {
        HashMap<String, String> values = new HashMap<String, String>();
        provideCompatibility(values, version, compatibility);

        // The path is escaped before storage, so delimiter characters in it do not split the
        // parameter string; the read side unescapes it.
        setValue(values, TPath, ParametersParser.escapeText(_path), Default._path);
        setValue(values, TRelative, _isRelative, Default.isRelative());
        setValue(values, TTag, _tag, Default.getTag());

        return ParametersParser.generateString(getProtocol(), values, version);
    }

    @Override
    protected void initialize(String parameters) {
        // definitions
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);

        // Parameters written with a newer protocol than this class knows are not read, and the
        // fields keep the values set before.
        if (getProtocol() < version) {
            return;
        }

        Map values = getParser().parseParameters(parameters);

        if (version == 1) {
            _path = ParametersParser.unescapeText(readValue(values, TPath, Default._path, String.class));
            _isRelative = readValue(values, TRelative, Default.isRelative(), Boolean.class);
            _tag = readValue(values, TTag, Default.getTag(), String.class);
        }
    }

    @Override
    protected void initializeDefault() {
        copy(Default);
    }

    /**
     * Sets absolutely nothing to the object
     */
    public void resetFile() {
        _isRelative = false;
        _path = "";
        _tag = "";
    }

    /**
     * Checks, whether the file really exists on computer
     * @return true, if File exists
     */
    public boolean isExists() {
        return new File(getPath()).exists();
    }

    /**
     * Reduces the path to the file name and marks it as relative to the MPM directory
     */
    public void makeRelative() {
        // An empty relative path stays as it is; every other path is cut to its file name, for
        // example "C:\x\a.png" becomes "a.png" marked relative.
        if (!_isRelative || StringUtils.isNotBlank(_path)) {
            _path = FilenameUtils.getName(_path);
            _isRelative = true;
        }
    }

    public void copy(ParametersFile p) {
        copy(p, true);
    }

    /**
     * The notifyListeners flag is accepted but no listener is notified here.
     */
    void copy(ParametersFile p, boolean notifyListeners) {
        if (p == null) {
            return;
        }

        this._path = p._path;
        this._isRelative = p.isRelative();
        this._tag = p.getTag();
    }

    /**
     * Get the FileSize.
     * @return Filesize
     */
    public long getSize() {
        File file = new File(getPath());
        // A missing file reports size 0 rather than failing.
        return file.exists() ? file.length() : 0;
    }

    @Override
    public int getProtocol() {
        return 1;
    }
}
