/*
 * Measures storage speed on external storage and in the app's files directory by timing the write
 * and read of a temporary file built from a PNG-compressed drawable. StartFullAnalyze runs the
 * four tests in a fixed order: write external, read external, write internal, read internal. Each
 * test holds the shared Locker, deletes its temp file afterwards and broadcasts one Intent
 * carrying the procedure id, the measured value and a success flag, so a full run yields four
 * broadcasts.
 */
package com.zallerex.littlereader.help_classes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereaderandroid.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public class AnalyzingService {

	public static class TimeAnalyzer {
		/**
		 * Shared lock taken by every test and by removeTempFiles, so concurrent calls never work
		 * on the same temp files at once.
		 */
		private static volatile Object Locker = new Object();
		/**
		 * Broadcast action and extra keys that receivers of sendBroadcastResult read.
		 */
		public static final String IntentTimeAnalyzerResult = "TimeAnalyzerResult";
		public static final String IntentExtrasProcedureId = "ProcedureId";
		public static final String IntentExtrasMbPerSecond = "MbPerSecond";
		public static final String IntentExtrasIsSuccess = "IsSuccess";

		public enum ETimeProcedure {
			/**
			 * The int values travel in the IntentExtrasProcedureId extra and are mapped back by
			 * fromInt.
			 */
			WriteExternal(0), ReadExternal(1), WriteInternal(2), ReadInternal(3);
			public final int value;

			private ETimeProcedure(int value) {
				this.value = value;
			}

			/**
			 * Searches the constants in order: 2 gives WriteInternal. An unknown value throws
			 * IllegalArgumentException, and a null Integer throws NullPointerException on
			 * unboxing.
			 */
			public static ETimeProcedure fromInt(Integer value) {
				for (ETimeProcedure e : ETimeProcedure.values()) {
					if (e.value == value) {
						return e;
					}
				}
				throw new IllegalArgumentException("ETimeProcedure - fromInt");
			}
		};

		private static final String TmpFileNameWrite = "tmpTAFileWrite";
		private static final String TmpFileNameRead = "tmpTAFileRead";

		/**
		 * With true the call returns at once on an AsyncTask, and results arrive only through
		 * broadcasts. With false it blocks the caller until all four results have been sent.
		 */
		public static void StartFullAnalyze(boolean multyThread) {
			if (multyThread) {
				new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						WriteExternal();
						ReadExternal();
						WriteInternal();
						ReadInternal();
						return null;
					}
				}.execute();
			} else {
				WriteExternal();
				ReadExternal();
				WriteInternal();
				ReadInternal();
			}
		}

		/**
		 * Returns (true, seconds per MB times 60), or (false, 0) on any exception. Receivers get
		 * this scaled value in the IntentExtrasMbPerSecond extra.
		 */
		private static Pair<Boolean, Float> testSpeedRead(File tmpFile) {
			/* measure read time per Mb, scaled by 60 */
			try {
				// Creates the file only if it is absent. Callers delete it after each test, so
				// every read test first writes fresh data, and that write is not timed.
				if (!tmpFile.exists()) {
					final ByteArrayOutputStream bos = new ByteArrayOutputStream();
					final Bitmap b = BitmapFactory.decodeResource(ContextHelper.getApplicationContext()
							.getResources(), R.drawable.icon_home_download);
					boolean compress = b.compress(Bitmap.CompressFormat.PNG, 100, bos);
					byte[] data = bos.toByteArray();
					bos.close();
					final FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
					final BufferedOutputStream bos_file = new BufferedOutputStream(fileOutputStream);
					bos_file.write(data);
					bos_file.close();
				}
				double speed = 0;

				final FileInputStream fileInputStream = new FileInputStream(tmpFile);
				long time1 = System.currentTimeMillis();
				byte[] bFile = IOUtils.toByteArray(fileInputStream);
				long time2 = System.currentTimeMillis();
				// Elapsed seconds divided by size in MB. Example: a file of half of
				// Common.BYTES_IN_MB bytes read in 20 ms gives 0.02 / 0.5 = 0.04, which is
				// returned as 2.4.
				speed = (double) (time2 - time1) / 1000 / (bFile.length / (double) Common.BYTES_IN_MB);

				return new Pair<Boolean, Float>(true, (float) speed * 60);
			} catch (Exception e) {
				Log.e("Read File", e.getMessage());
				return new Pair<Boolean, Float>(false, (float) 0);
			}
		}

		/**
		 * Returns the same result form as testSpeedRead, timing a write of the same PNG data
		 * instead.
		 */
		private static Pair<Boolean, Float> testSpeedWrite(File tmpFile) {
			/* measure write time per Mb, scaled by 60 */
			try {
				// Deleting first makes the timed write create a fresh file rather than overwrite
				// an existing one.
				if (tmpFile.exists())
					tmpFile.delete();

				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				final Bitmap b = BitmapFactory.decodeResource(ContextHelper.getApplicationContext().getResources(),
						R.drawable.icon_home_download);
				boolean compress = b.compress(Bitmap.CompressFormat.PNG, 100, bos);
				byte[] data = bos.toByteArray();
				bos.close();
				final FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
				// Timing starts after the bitmap is decoded and compressed. It covers buffer
				// setup, the write, the close that flushes the data and the length query.
				long time1 = System.currentTimeMillis();
				final BufferedOutputStream bos_file = new BufferedOutputStream(fileOutputStream);
				bos_file.write(data);
				bos_file.close();
				// The size comes from the file on disk after close, not from the data array.
				double fileSizeInMB = tmpFile.length() / (double) Common.BYTES_IN_MB;
				long time2 = System.currentTimeMillis();
				double speed = (double) (time2 - time1) / 1000 / fileSizeInMB;
				return new Pair<Boolean, Float>(true, (float) speed * 60);
			} catch (Exception e) {
				Log.e("Write File", e.getMessage());
				return new Pair<Boolean, Float>(false, (float) 0);
			}
		}

		public static void WriteExternal() {
			synchronized (Locker) {
				File externalStorage = Environment.getExternalStorageDirectory();
				// A missing or unwritable directory reports failure with value 0 and creates no
				// file.
				if (externalStorage != null && externalStorage.canWrite()) {
					File file = new File(externalStorage, TmpFileNameWrite);
					Pair<Boolean, Float> testSpeedWrite = testSpeedWrite(file);
					removeFile(Environment.getExternalStorageDirectory(), TmpFileNameWrite);
					sendBroadcastResult(ETimeProcedure.WriteExternal, testSpeedWrite.second, testSpeedWrite.first);
				} else {
					sendBroadcastResult(ETimeProcedure.WriteExternal, 0, false);
				}
			}
		}

		public synchronized static void ReadExternal() {
			synchronized (Locker) {
				File externalStorage = Environment.getExternalStorageDirectory();
				// Read tests also check write access, because testSpeedRead creates the file it
				// then reads.
				if (externalStorage != null && externalStorage.canWrite()) {
					File file = new File(externalStorage, TmpFileNameRead);
					Pair<Boolean, Float> testSpeedWrite = testSpeedRead(file);
					removeFile(Environment.getExternalStorageDirectory(), TmpFileNameRead);
					sendBroadcastResult(ETimeProcedure.ReadExternal, testSpeedWrite.second, testSpeedWrite.first);
				} else {
					sendBroadcastResult(ETimeProcedure.ReadExternal, 0, false);
				}
			}
		}

		public synchronized static void WriteInternal() {
			synchronized (Locker) {
				File internalStorage = ContextHelper.getApplicationContext().getFilesDir();
				if (internalStorage != null && internalStorage.canWrite()) {
					File file = new File(internalStorage, TmpFileNameWrite);
					Pair<Boolean, Float> testSpeedWrite = testSpeedWrite(file);
					removeFile(ContextHelper.getApplicationContext().getFilesDir(), TmpFileNameWrite);
					sendBroadcastResult(ETimeProcedure.WriteInternal, testSpeedWrite.second, testSpeedWrite.first);
				} else {
					sendBroadcastResult(ETimeProcedure.WriteInternal, 0, false);
				}
			}
		}

		public synchronized static void ReadInternal() {
			synchronized (Locker) {
				File internalStorage = ContextHelper.getApplicationContext().getFilesDir();
				if (internalStorage != null && internalStorage.canWrite()) {
					File file = new File(internalStorage, TmpFileNameRead);
					Pair<Boolean, Float> testSpeedWrite = testSpeedRead(file);
					removeFile(ContextHelper.getApplicationContext().getFilesDir(), TmpFileNameRead);
					sendBroadcastResult(ETimeProcedure.ReadInternal, testSpeedWrite.second, testSpeedWrite.first);
				} else {
					sendBroadcastResult(ETimeProcedure.ReadInternal, 0, false);
				}
			}
		}

		private synchronized static void sendBroadcastResult(ETimeProcedure procedureId, float mbPerSec,
				boolean isSuccess) {
			Intent intent = new Intent(IntentTimeAnalyzerResult);
			intent.putExtra(IntentExtrasMbPerSecond, mbPerSec);
			intent.putExtra(IntentExtrasProcedureId, procedureId.value);
			intent.putExtra(IntentExtrasIsSuccess, isSuccess);
			ContextHelper.getApplicationContext().sendBroadcast(intent);
		}

		/**
		 * Deletes all four possible temp files in both directories, under the same lock as the
		 * tests.
		 */
		public synchronized static void removeTempFiles() {
			synchronized (Locker) {
				removeFile(ContextHelper.getApplicationContext().getFilesDir(), TmpFileNameWrite);
				removeFile(Environment.getExternalStorageDirectory(), TmpFileNameWrite);
				removeFile(ContextHelper.getApplicationContext().getFilesDir(), TmpFileNameRead);
				removeFile(Environment.getExternalStorageDirectory(), TmpFileNameRead);
			}
		}

		/**
		 * Missing files are skipped and any exception during deletion is ignored, so a failed
		 * cleanup does not stop the caller.
		 */
		private static void removeFile(File path, String fileName) {
			try {
				File f = new File(path, fileName);
				if (f.exists()) {
					f.delete();
				}
			} catch (Exception e) {

			}
		}
	}
}
