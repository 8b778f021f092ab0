/*
 * Wraps the import archive as a ZipFile, and open must be called first. check reads
 * CurrentVersion.xml and rejects feature flags outside the supported set. createMediaMapping
 * writes each Media Library entry through MediaPath and maps its relative name to the written
 * path, extracting Content entries under the fonts directory. extractStructure copies
 * Structure.xml into the cache directory that getStructureFile points to, and ActionImport calls
 * open, check, extractStructure, close and deleteStructureFile in that order.
 */
package com.zallerex.littlereader.import_content;

import android.util.Log;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.productEntities.ProductFileEntity;
import com.zallerex.littlereader.help_classes.MediaPath;
import com.zallerex.littlereader.help_classes.Pathes;
import com.zallerex.littlereader.utils.IProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;

public class DescriptorFile {
    /**
     * The two directory prefixes end in a slash, so the substring after them is a path relative to
     * that directory.
     */
    private static final String csStructData = "Structure.xml";
    private static final String csMediaDir = "Media Library/";
    private static final String csContentDir = "Content/";
    private static final String csInfoVersion = "CurrentVersion.xml";
    private static final long FEATURE_READER = 1;
    private static final long FEATURE_READER_NO_PIRACY_V1 = 32;
    private static final long FEATURE_READER_SPLIT_AUDIO = 128;
    private static final long FEATURE_READER_PRESET_PROFILE = 256;
    private static final long FEATURE_READER_MOBILE_DEVICES_CONTENT = 1024;
    /**
     * Feature bits the reader accepts: 1|32|128|256|1024 = 1441.
     */
    final static private long SUPPORTED_FEATURES = FEATURE_READER |
            FEATURE_READER_NO_PIRACY_V1 |
            FEATURE_READER_SPLIT_AUDIO |
            FEATURE_READER_PRESET_PROFILE |
            FEATURE_READER_MOBILE_DEVICES_CONTENT ;

    /**
     * Set by open; every method that reads entries needs it.
     */
    private ZipFile _zipFile;

    public void open(File file) throws IOException {
        _zipFile = new ZipFile(file);
    }

    public void extractStructure() throws IOException {
        ZipEntry entry = _zipFile.getEntry(csStructData);
        InputStream inputStream = _zipFile.getInputStream(entry);
        try {
            // Written to the same cache path that getStructureFile and deleteStructureFile use.
            extractFile(inputStream, new File(Pathes.getCacheDir(), csStructData));
        }
        finally {
            if(inputStream != null) inputStream.close();
        }
    }

    public int check() throws IOException {
        ZipEntry entry = _zipFile.getEntry(csInfoVersion);
        InputStream stream = _zipFile.getInputStream(entry);
        VersionEntity version = new XmlParserVersion().parse(stream).getEntity();
        // Accepted only when features is non-zero and has no bit outside SUPPORTED_FEATURES. 33
        // (1|32) passes and 0 fails; 2049 (1|2048) fails because 2049 & 1441 is 1.
        if(version.features == 0 || (version.features & SUPPORTED_FEATURES) != version.features)
            throw new FeaturesNotValidException("File is not supported", version.featuresString, SUPPORTED_FEATURES);
        return version.exportEngine;
    }

    public String getStructureFile() {
        return FilenameUtils.concat(Pathes.getCacheDir(), csStructData);
    }

    public Map<String, ProductFileEntity> createMediaMapping(IProgressListener listener) {
        // Capacity comes from the total entry count, although only media entries are added.
        Map<String, ProductFileEntity> result = new HashMap<String, ProductFileEntity>(Common.getHashMapCapacity(_zipFile.size()));
        MediaPath.openWrite(true);
        try{
            int size = _zipFile.size();
            // Progress is reported once per step media files. For 1000 entries, step is 1000 / (2
            // · ln 1000) ≈ 72, and each report adds 72 to the progress sent against 1000. With one
            // entry, ln is 0 and the cast gives Integer.MAX_VALUE, so no report is made.
            int step = (int) (size / (2 * Math.log(size)));
            int j = size;
            int k = 0;
            Enumeration<? extends ZipEntry> entries = _zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                InputStream stream = _zipFile.getInputStream(entry);
                String name = entry.getName();
                // The key is the entry name without the Media Library/ prefix, subfolders
                // included, mapped to the path MediaPath.write returns.
                if(!entry.isDirectory() && name.startsWith(csMediaDir)){
                    String mediaFileName = name.substring(csMediaDir.length());
                    String path = MediaPath.write(mediaFileName, stream);
                    stream.close();
                    result.put(mediaFileName, new ProductFileEntity(path));
                    k++;
                    if(listener != null && k == step) {
                        j -= step;
                        listener.onProgressChanged(size, size - j);
                        k = 0;
                    }
                }
                else if(!entry.isDirectory() && name.startsWith(csContentDir)){
                    try {
                        File target = new File(Pathes.getFontsPath(), name.substring(csContentDir.length()));
                        if(isInsideDirectory(new File(Pathes.getFontsPath(), "."), target))
                            extractFile(_zipFile.getInputStream(entry), target);
                    }
                    catch (Exception e) { }
                }

            }
        }
        catch (Exception e) {
            Log.e("DescriptorFile", "Create Media Mapping", e);
            // A media file that can't be written fails the import instead of leaving it without
            // that file.
            throw new RuntimeException(e);
        }
        finally {
            // closeWrite runs on both success and failure, matching the openWrite above.
            MediaPath.closeWrite();
        }
        System.gc();

        return result;
    }

    /**
     * Compares canonical paths, so .. segments are resolved first; the added separator keeps
     * /a/fontsX from counting as inside /a/fonts.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Opening with "rw" does not truncate the file, so the length is cut to the bytes written
     * afterwards.
     */
    private void extractFile(InputStream inputStream, File file) throws IOException {
        RandomAccessFile writeFile = null;
        try {
            writeFile = new RandomAccessFile(file, "rw");
            // Copies in 1 MiB chunks until read returns -1.
            byte[] buffer = new byte[1024 * 1024];
            int read = 0;
            while ( (read = inputStream.read(buffer, 0, buffer.length)) != -1) {
                writeFile.write(buffer, 0, read);
            }
            writeFile.setLength(writeFile.getFilePointer());
        }
        finally {
            if(writeFile != null) writeFile.close();
        }
    }

    /**
     * Does nothing when open was never called; a failure to close is only logged.
     */
    public void close() {
        if(_zipFile != null) {
            try {
                _zipFile.close();
            } catch (IOException e) {
                Log.i("Descriptor File", "close");
            }
            System.gc();
        }
    }

    public void deleteStructureFile() {
        // The delete result is ignored, so a missing file is not an error.
        new File(Pathes.getCacheDir(), csStructData).delete();
    }

}
