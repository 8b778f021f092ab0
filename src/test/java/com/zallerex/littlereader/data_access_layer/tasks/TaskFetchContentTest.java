/*
 * Runs TaskFetchContent on the test thread against a live HTTP server, with a prepared partial
 * target file and a stored content length, then compares the target file byte for byte.
 * FetchContext supplies the URL and the target and catches the completion result in a one-element
 * array. Its progress and setTask callbacks do nothing. One test uses the stub server. The other
 * uses a bare JDK HttpServer that always answers 200 with the whole body, so it ignores any Range
 * header.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.data_access_layer.app_state.AppState;
import com.zallerex.littlereader.data_access_layer.content.ActionContext;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

/** The first-launch start pack download (TaskFetchContent) against the stub server. */
@RunWith(AppTestRunner.class)
public class TaskFetchContentTest
{
	/** A partly downloaded start pack of the same length is finished with a Range request, not started anew. */
	@Test
	public void resumesPartialStartPack() throws Exception
	{
		StubServer server = new StubServer(0, new File("stubs/server/data"), new File("src/main/res/raw"));
		try
		{
			final String url = "http://127.0.0.1:" + server.getPort() + "/files/start_pack_SMALL.zip";
			byte[] whole;
			try (InputStream in = new URL(url).openStream())
			{
				// The whole pack is fetched first, outside the task, to learn its length and the
				// bytes expected after the kept prefix.
				whole = in.readAllBytes();
			}
			final File target = new File(AppHost.app().getCacheDir(), "content.zip");
			// The partial file's bytes are zeros: a resumed download keeps them, a fresh one would not.
			Files.write(target.toPath(), new byte[1000]);
			// A stored length equal to the full pack makes the 1000-byte file look like an
			// unfinished download of this same pack.
			AppState.setContentLength(whole.length);

			final String[] result = new String[1];
			// run() is called directly, so onCompleted has filled the result by the time it
			// returns; the first constructor argument is null.
			new TaskFetchContent(null, new FetchContext(url, target, result)).run();

			assertEquals(target.getAbsolutePath(), result[0]);
			// Expected content: bytes 0..999 stay the zeros already on disk and the rest are the
			// server's. For a 5000-byte pack, bytes 1000..4999 would match the pack.
			byte[] expected = whole.clone();
			Arrays.fill(expected, 0, 1000, (byte) 0);
			assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
		}
		finally
		{
			server.stop();
		}
	}

	/** A server that ignores the Range request and sends the whole start pack leaves the whole pack, not the partial one with it appended. */
	@Test
	public void restartsStartPackWhenRangeIgnored() throws Exception
	{
		// 5000 bytes of 7 differ from the 1000 zero bytes on disk, so both a kept zero prefix and
		// an appended copy would fail the comparison.
		final byte[] whole = new byte[5000];
		Arrays.fill(whole, (byte) 7);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Always status 200 with the full length, never 206, whatever the request asks for.
			ex.sendResponseHeaders(200, whole.length);
			ex.getResponseBody().write(whole);
			ex.close();
		});
		server.start();
		try
		{
			final File target = new File(AppHost.app().getCacheDir(), "content.zip");
			Files.write(target.toPath(), new byte[1000]);
			AppState.setContentLength(whole.length);

			final String[] result = new String[1];
			new TaskFetchContent(null, new FetchContext("http://127.0.0.1:" + server.getAddress().getPort() + "/files/start_pack_SMALL.zip", target, result)).run();

			assertEquals(target.getAbsolutePath(), result[0]);
			// Only the plain 5000-byte pack passes; 1000 zeros followed by the pack, 6000 bytes in
			// all, would not.
			assertArrayEquals(whole, Files.readAllBytes(target.toPath()));
		}
		finally
		{
			server.stop(0);
		}
	}

	/**
	 * A minimal context under CONTENT_DOWNLOADING: it only answers with the URL and target file it
	 * was given and records the result.
	 */
	private static class FetchContext extends ActionContext implements TaskFetchContent.ITaskContextFetchContent
	{
		private final String _url;
		private final File _target;
		private final String[] _result;

		FetchContext(String url, File target, String[] result)
		{
			super(EActionId.CONTENT_DOWNLOADING);
			_url = url;
			_target = target;
			_result = result;
		}

		@Override
		public void setTask(TaskFetchContent task)
		{
		}

		@Override
		public String getContentURL()
		{
			return _url;
		}

		@Override
		public File getTargetFile()
		{
			return _target;
		}

		@Override
		public void publishProgress(int totalSize, int downloadedSize)
		{
		}

		@Override
		public void onCompleted(String result)
		{
			// On success the task reports the target's absolute path, as both tests assert.
			_result[0] = result;
		}
	}
}
