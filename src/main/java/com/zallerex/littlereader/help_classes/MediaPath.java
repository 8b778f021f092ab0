/*
 * Stores media files in numbered subfolders of the media library root, filling the
 * highest-numbered folder until it holds LIMIT entries and then creating the next number. One
 * static instance keeps the current folder name in _index. openWrite builds a write context sized
 * to the free slots of that folder. write streams each file through the context and moves to a new
 * folder when the context's counter runs out. closeWrite drops the context, so write only works
 * between openWrite and closeWrite. purge deletes files missing from the product file name table,
 * and deleteEmpty then removes empty folders and re-selects the current folder.
 */
package com.zallerex.littlereader.help_classes;

import com.zallerex.littlereader.data_access_layer.ProviderProductFile;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

/*
    Медиа-файлы хранятся в [MediaLibrary]\[INDEX]\[Filename].
    Когда в текущей папке набирается LIMIT файлов, запись продолжается в следующей папке (INDEX + 1).
* */
public class MediaPath {

    private static final int BUFFER_SIZE = 1024 * 64;
    /**
     * DecimalFormat pattern that zero-pads folder numbers to five digits, for example 7 becomes
     * "00007". It is also the name of the first folder. The padding makes the string sort in next
     * match numeric order.
     */
    private static final String NAME_MASK = "00000";
    /**
     * Per-folder entry count that free() and the roll-over in writeFile measure against.
     */
    private static final int LIMIT = 2 * 1000;  // 2 тысячи файлов в одну папку.
    /**
     * Built when the class loads with offset 0, so the current folder is the highest existing
     * numeric folder, or "00000" when there is none.
     */
    private static final MediaPath Instance = new MediaPath(0);

    /**
     * Folder name relative to the media library root. next leaves it null when the root does not
     * exist.
     */
    private String _index;
    private WriteContext _writeContext = null;

    private MediaPath(int offset) {
        _index = next(offset);
    }

// offset - сдвиг от номера последней существующей папки: 0 - та же папка, 1 - следующая за ней.
    private static String next(int offset) {
        // Lists the root, sorts the names and scans from the last one down. The first directory
        // whose name parses as an int becomes the base, and base + offset is formatted and
        // created. For example, with folders 00003 and 00012 and offset 1, the result is "00013".
        // If the root is empty or has no numeric folder, "00000" is created and returned. If the
        // root is missing, nothing is created and null is returned.
        String root = Pathes.getMediaLibraryPath();
        File dir = new File(root);
        String lstDir = null;
        if (dir.exists()) {
            String[] arrDir = dir.list();
            if (arrDir.length > 0)  // если нет ни единой папки, назначается первоначальная.
            {
                Arrays.sort(arrDir);
                for (int i = arrDir.length - 1; i >= 0; i--) {       //проверка от старших к младшим.
                    String name = arrDir[i];
                    if (new File(root, name).isDirectory()) {
                        try {
                            // Non-numeric names throw NumberFormatException here; the catch skips
                            // them and the scan moves to the next lower name.
                            int vlu = Integer.parseInt(name);
                            lstDir = new DecimalFormat(NAME_MASK).format(vlu + offset);
                            // With offset 0 the folder already exists and mkdir just returns
                            // false. With offset 1 this creates the new folder.
                            new File(root, lstDir).mkdir();
                            break;
                        } catch (Exception e) {
                            // ничего не делается, если попалось что-то непонятное (не число) в имени папки!
                        }
                    }
                }
                if (lstDir == null) {
                    //папки с числовым именем не найдено - запасной вариант
                    new File(root, NAME_MASK).mkdir();
                    lstDir = NAME_MASK;
                }
            } else {
                new File(root, NAME_MASK).mkdir();
                lstDir = NAME_MASK;
            }
        }

        return lstDir;
    }

    /**
     * Counts every entry in the folder, subfolders included. If listing returns null, the folder
     * and its parents are created and the count of the fresh folder is returned.
     */
    private static int readSize(String path) {
        File dir = new File(path);
        String arr[] = dir.list();
        if (arr == null) {
            dir.mkdirs();
            return dir.list().length;
        }
        return arr.length;
    }

    public static int size() {
        String path = getPath();
        return readSize(path);
    }

    /**
     * Remaining slots in the current folder, for example 2000 - 1995 = 5. It goes negative if the
     * folder already holds more than LIMIT entries.
     */
    public static int free() {
        return LIMIT - size();
    }

    public static String getPath() {
        String path = Pathes.getMediaLibraryPath();
        File root = new File(path, Instance._index);
        return root.getPath();
    }

    /**
     * Replaces any earlier context. Rename mode writes under an unused name instead of overwriting
     * a file with the same name.
     */
    public static void openWrite(boolean isRenameWriteMode) {
        Instance._writeContext = createWriteContext(isRenameWriteMode);
    }

    public static void closeWrite() {
        Instance._writeContext = null;
    }

    public static String write(String name, InputStream source) throws IOException {
        return Instance.writeFile(name, source);
    }

    /**
     * The file is written first and the counter checked afterwards, so the file that fills a
     * folder stays in it and the returned path points there. For example, with 1 free slot this
     * write lands in the old folder, the counter hits 0, and the next write goes to the new
     * folder.
     */
    private String writeFile(String name, InputStream source) throws IOException {
        String result = _writeContext.write(name, source);
        if (_writeContext.isFull()) {
            // next(1) counts from the highest numeric folder on disk, not from _index itself, and
            // creates that folder.
            _index = next(1);
            int free = LIMIT;
            // The same context object is re-pointed at the new folder with a full LIMIT, so its
            // buffers are reused.
            _writeContext.reset(getPath(), free, Instance._index);

        }

        return result;
    }

    /**
     * Takes a snapshot of the path, free count and index at open time. Files added to the folder
     * by other means afterwards are not counted.
     */
    private static WriteContext createWriteContext(boolean isRenameWriteMode) {
        if (isRenameWriteMode)
            return new WriteContextRename(getPath(), free(), Instance._index);
        else
            return new WriteContext(getPath(), free(), Instance._index);
    }

    public static void purge() {
        // Each file is kept only if its path, after the first pathRoot.length() characters, is in
        // this set.
        Set<String> snapLocal = new ProviderProductFile().getNamesTable();

        String pathRoot = ContentManager.getMediaLibraryPath();
        StringBuilder name = new StringBuilder();
        int cndStart = pathRoot.length();
        File[] folders = new File(pathRoot).listFiles();
        // Only files one level inside folders are examined. Entries directly in the root are left
        // alone.
        for (File folder : folders)
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                for (File file : files) {
                    // One builder is reused for every file and cleared before each path is
                    // appended.
                    name.setLength(0);
                    name.append(file.getPath());
                    String leftCompound = name.substring(cndStart);
                    boolean isExist = snapLocal.contains(leftCompound);
                    if (!isExist)
                        file.delete();
                }
            }

        // Runs after deletion so that folders emptied by the purge are removed and the current
        // folder is chosen again.
        deleteEmpty();
    }

    /**
     * Removes only top-level directories with no entries. It then recomputes _index with next(0),
     * because the current folder may have been deleted. When no numeric folder remains, next(0)
     * creates "00000".
     */
    public static void deleteEmpty() {
        File root = new File(ContentManager.getMediaLibraryPath());
        File[] lst = root.listFiles();
        for (File folder : lst)
            if (folder.isDirectory()) {
                String[] std = folder.list();
                int sz = std.length;
                if (sz == 0) {
                    folder.delete();
                }
            }

        Instance._index = next(0);
    }

    /*
     Находит первый совпавший файл и возвращает его составное имя.
     Если ничего не было найдено, возвращает строку нулевой длины. Но не NULL.
  */
    public static String findFirstCompoundName(String shortName) {
        File root = new File(ContentManager.getMediaLibraryPath());
        // listFiles gives no guaranteed order, so "first" means first in the listing order, not
        // the lowest folder number.
        File[] lstFolder = root.listFiles();
        String compound = "";
        for (File i : lstFolder) {
            String[] lstNames = i.list();
            // isDirectory is tested before lstNames.length, so the null list returned for a plain
            // file is never dereferenced.
            if (i.isDirectory() && (lstNames.length > 0))
                for (String inm : lstNames)
                    if (inm.equalsIgnoreCase(shortName)) {
                        // The result joins the folder name with the on-disk spelling of the name,
                        // which may differ in case from shortName, for example "00003" + "A.mp3".
                        compound = FilenameUtils.concat(i.getName(), inm);
                        break;
                    }
            // The inner break only leaves the name loop; this check stops the folder loop once a
            // match is recorded.
            if (!compound.isEmpty())
                break;
        }


        return compound;
    }

    /**
     * Holds the target folder, the remaining-slot counter and the folder name used to build
     * returned paths. Data moves in chunks: from the stream into the byte array, copied into the
     * ByteBuffer, then drained to the file channel.
     */
    private static class WriteContext {
        protected final byte[] _buffer;
        protected ByteBuffer _byteBuffer;
        /**
         * Decremented once per write, including when a write overwrites an existing name, so it
         * counts writes rather than distinct files.
         */
        protected int _size;
        private String _path;
        protected String _index;

        private WriteContext(String path, int size, String index) {
            _path = path;
            _size = size;
            _buffer = new byte[BUFFER_SIZE];
            _byteBuffer = ByteBuffer.allocate(BUFFER_SIZE);
            _index = index;
        }

        /**
         * FileOutputStream truncates an existing file of the same name. The source stream is read
         * to its end but not closed here. The method returns the path relative to the library, for
         * example "00003" + separator + name.
         */
        public String write(String name, InputStream source) throws IOException {
            File file = new File(_path, name);
            FileOutputStream outputStream = new FileOutputStream(file);
            FileChannel outputChannel = outputStream.getChannel();
            while (true) {
                int len = source.read(_buffer, 0, _buffer.length);
                if (len == -1)
                    break;
                else {
                    // clear, put, flip leaves bytes 0..len readable for the channel.
                    _byteBuffer.clear();
                    _byteBuffer.put(_buffer, 0, len);
                    // A channel write may take fewer bytes than remain, so the following loop
                    // repeats until the buffer is drained.
                    _byteBuffer.flip();
                    while (_byteBuffer.hasRemaining()) outputChannel.write(_byteBuffer);
                }
            }
            outputChannel.close();
            outputStream.close();

            _size--;
            return new File(_index, name).getPath();
        }

        /**
         * Uses <= 0 so that a context opened with a negative free count also rolls over after its
         * first write.
         */
        public boolean isFull() {
            return _size <= 0;
        }

        protected void reset(String path, int size, String index) {
            _path = path;
            _size = size;
            _index = index;
        }
    }

    /**
     * Write context that never overwrites. It asks AutoNameEngine for a free "name(n).ext" path in
     * the current folder and returns the name the engine reports.
     */
    private static class WriteContextRename extends WriteContext {
        private final AutoNameEngine _nameEngine;

        private WriteContextRename(String path, int size, String index) {
            super(path, size, index);
            _nameEngine = new AutoNameEngine(path);
        }

        @Override
        public String write(String name, InputStream source) throws IOException {
            // The engine returns its own shared builder, which the next call mutates, so it is
            // turned into a String immediately.
            StringBuilder target = _nameEngine.execute(name);
            FileOutputStream outputStream = new FileOutputStream(target.toString());
            FileChannel outputChannel = outputStream.getChannel();
            while (true) {
                int len = source.read(_buffer);
                if (len == -1)
                    break;
                else {
                    _byteBuffer.clear();
                    _byteBuffer.put(_buffer, 0, len);
                    _byteBuffer.flip();
                    while (_byteBuffer.hasRemaining()) outputChannel.write(_byteBuffer);
                }
            }
            outputChannel.close();
            outputStream.close();
            _size--;
            // Reflects the name chosen by the execute call above, with the engine's root prefix
            // removed.
            return _nameEngine.getFileName();
        }

        @Override
        protected void reset(String path, int size, String index) {
            super.reset(path, size, index);
            // The name engine must follow the folder change too, or renamed files would keep going
            // into the old folder.
            _nameEngine.setTargetPath(path);
        }
    }

    /**
     * _builder holds the folder path plus a separator, followed by the candidate name. _dirLength
     * marks where the name starts. _rootLength is the length of FilenameUtils.getPath of the
     * constructor's target and is set once; setTargetPath does not change it.
     */
    private static class AutoNameEngine {

        private StringBuilder _builder;
        private int _dirLength;
        private final int _rootLength;

        protected AutoNameEngine(String targetPath) {
            setTargetPath(targetPath);
            _rootLength = FilenameUtils.getPath(targetPath).length();
        }

        public void setTargetPath(String targetPath) {
            _builder = new StringBuilder().append(targetPath).append(File.separator);
            _dirLength = _builder.length();
        }

        /**
         * Resets the builder to the folder prefix and appends the name. If that file exists, it
         * replaces the extension with "(1).ext", "(2).ext" and so on until a candidate does not
         * exist. For example, if a.mp3 and a(1).mp3 exist, the result is a(2).mp3.
         */
        public StringBuilder execute(String fullName) {
            _builder.delete(_dirLength, _builder.length());
            File file = new File(_builder.append(fullName).toString());
            if (file.exists()) {
                String ext = FilenameUtils.getExtension(fullName);
                // Removes the dot and extension, so "a.mp3" becomes "a" before the counter suffix
                // is added.
                _builder.delete(_builder.length() - (ext.length() + 1), _builder.length());
                // Each loop pass deletes back to this position, so only the "(n).ext" suffix is
                // replaced between attempts.
                int startIndParen = _builder.length();
                int beginIndParen = 1;
                do {
                    _builder.delete(startIndParen, _builder.length());
                    _builder.append('(').append(beginIndParen).append(')').append('.').append(ext);
                    file = new File(_builder.toString());
                    beginIndParen++;
                }
                while (file.exists());
            }
            return _builder;
        }

        /**
         * Drops the first _rootLength characters of the last path built by execute.
         */
        public String getFileName() {
            return _builder.substring(_rootLength, _builder.length());
        }
    }
}
