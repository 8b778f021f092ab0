/*
 * Unpacks zip archives onto disk in one of two ways: a whole archive stored as a raw app resource,
 * or chosen entries of a zip file on disk, each routed by name prefix to its own target folder.
 * Every entry path goes through resolveEntry, and an entry that would land outside its base folder
 * throws, which aborts the whole run. Both methods create parent folders as needed and report to
 * an optional IProgressListener after each written file. Any exception becomes a false result, and
 * files written before it stay on disk.
 */
package com.zallerex.littlereader.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileExtractor {
    /**
     * Size of the read buffer, and also the upper bound for each output stream's buffer.
     */
    private static final int BUFFER_SIZE = 65535;
    private final Context _context;

    /**
     * Pairs an entry-name prefix with the folder that entries starting with that prefix are
     * written under; used only by extract.
     */
    public static class EntryInfo {
        private final String _entryKey;
        private final String _targetPath;

        public EntryInfo(String entryKey,
                         String targetPath) {
            _entryKey = entryKey;
            _targetPath = targetPath;
        }

        public String getEntryKey() {
            return _entryKey;
        }

        public String getTargetPath() {
            return _targetPath;
        }
    }

    public FileExtractor(Context context) {
        _context = context;
    }

    /**
     * Both paths are canonicalized so that ".." segments and links are resolved before the
     * comparison. The target must equal the base or start with the base plus a separator, so the
     * base "/sd/lib" does not accept "/sd/lib2/x". Example: the entry "../x" under "/sd/lib"
     * resolves to "/sd/x" and throws.
     */
    private static File resolveEntry(String baseFolder, String entryName) throws IOException {
        String basePath = new File(baseFolder).getCanonicalPath();
        File target = new File(baseFolder, entryName).getCanonicalFile();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!target.getPath().equals(basePath) && !target.getPath().startsWith(prefix))
            throw new IOException("Entry is outside the target folder: " + entryName);
        return target;
    }

    /**
     * Streams the resource through a ZipInputStream entry by entry. It returns true only if every
     * entry was written and the resource stream closed without error.
     */
    public boolean extractFromRaw(int resourceId, String destinationFolder, IProgressListener progressListener) {

        boolean result;
        InputStream inputStream = null;

        try {
            inputStream = _context.getResources().openRawResource(resourceId);

            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[BUFFER_SIZE];

            // Progress is counted in compressed bytes of the raw stream: max is this available()
            // figure before any reading, and the value is how far that figure has dropped since.
            int fileSize = inputStream.available();

            while ((ze = zis.getNextEntry()) != null) {

                String outputFilePath = ze.getName();

                if (ze.isDirectory()) {
                    File f = resolveEntry(destinationFolder, outputFilePath);
                    f.mkdirs();
                    continue;
                }

                File outputFullFilename = resolveEntry(destinationFolder, outputFilePath);
                File outputParent = outputFullFilename.getParentFile();
                if (outputParent != null)
                    outputParent.mkdirs();
                // getSize() is -1 when the size is unknown, and BufferedOutputStream rejects sizes
                // of 0 or less, so the size is clamped to 1..BUFFER_SIZE. Example: a 1000-byte
                // entry gets a 1000-byte buffer, while 100000 or -1 gets 65535.
                int uncompressedSize = ze.getSize() > BUFFER_SIZE || ze.getSize() <= 0 ? BUFFER_SIZE : (int) ze.getSize();

                BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(outputFullFilename), uncompressedSize);

                /* copy extracted file contents to bufferedOutputStream */
                while ((count = zis.read(buffer, 0, buffer.length)) != -1) {
                    outStream.write(buffer, 0, count);
                }

                outStream.close();
                zis.closeEntry();

                if (progressListener != null) {
                    progressListener.onProgressChanged(
                            fileSize,
                            fileSize - inputStream.available());
                }
            }

            zis.close();

            result = true;

        } catch (Exception e) {
            result = false;

        } finally {

            // The raw stream is closed on both success and failure paths, and an error while
            // closing turns even a finished extraction into false.
            try {

                if (inputStream != null)
                    inputStream.close();

            } catch (Exception ignored) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Walks the entries of the zip file in archive order. Each entry goes to the first EntryInfo
     * in list order whose key prefixes its name, and entries matching no key are skipped.
     */
    public boolean extract(String zipFileName, List<EntryInfo> info, IProgressListener progressListener) {
        boolean result;

        try {
            ZipFile zipFile = new ZipFile(zipFileName);

            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesReaded;

            int tmpCount = 1;
            // max is the archive's total entry count, including directories and skipped entries,
            // while tmpCount counts only written files from 1. The last reported value can
            // therefore stay below max.
            int fileSize = zipFile.size();

            EntryInfo currentInfo = null;
            Enumeration<? extends ZipEntry> e = zipFile.entries();

            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                String entryName = entry.getName();

                // The last matched EntryInfo is reused while names keep its prefix, so the list is
                // searched again only when the prefix changes.
                if (currentInfo == null || !entryName.startsWith(currentInfo.getEntryKey())) {
                    currentInfo = null;

                    for (EntryInfo item : info) {
                        if (entryName.startsWith(item.getEntryKey())) {
                            currentInfo = item;
                            break;
                        }
                    }
                }

                if (currentInfo == null)
                    continue;

                if (entry.isDirectory()) {
                    // The full entry name, prefix included, is placed under the target. Example:
                    // the entry "fonts/a.ttf" with key "fonts/" and target "/sd/lib" becomes
                    // "/sd/lib/fonts/a.ttf".
                    resolveEntry(currentInfo.getTargetPath(), entryName).mkdirs();
                    continue;
                }

                File file = resolveEntry(currentInfo.getTargetPath(), entryName);
                File parent = file.getParentFile();
                if (parent != null)
                    parent.mkdirs();
                int uncompressedSize = entry.getSize() > BUFFER_SIZE || entry.getSize() <= 0 ? BUFFER_SIZE : (int) entry.getSize();

                BufferedOutputStream buffOut = new BufferedOutputStream(new FileOutputStream(file), uncompressedSize);

                InputStream zipInputStream = zipFile.getInputStream(entry);

                /* Read from input stream and write to buffered output stream */
                while ((bytesReaded = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                    buffOut.write(buffer, 0, bytesReaded);
                }

                buffOut.close();
                zipInputStream.close();

                if (progressListener != null) {
                    progressListener.onProgressChanged(
                            fileSize,
                            tmpCount);
                }

                tmpCount++;
            }

            zipFile.close();

            result = true;
        }
        catch (Exception e) {
            result = false;
        }

        return result;
    }
}
