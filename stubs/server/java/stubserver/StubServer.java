package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's servers (store API, news, sign-in, start pack, web.zip, product zips, images),
 * run on this machine; the app reaches it through the server base URL setting (SettingsExtended.ExtServerUrl).
 * Usage: StubServer PORT DATA_FOLDER [RAW_FOLDER]; RAW_FOLDER (default src/main/res/raw) gives the start pack and web.zip.
 * Data folder:
 *   catalogue.json  {"products":[item, ...]}: each item as getproducts sends it (id, t, n, ds, im, c, l, lt, pt, s, v, d ...),
 *                   in display order; "pt" 2 free, 1 paid (checkReceipt wants a "rec" recorded by addReceipt, or an owner for a restore), 3 disabled. Keys starting with "_"
 *                   stay on the server: "_sc" [1,2,5] source tabs it shows in (Featured, WhatIsHot, Offers), "_prev"
 *                   screenshot names, "_words" productDetails words ({"n","ca","cpa","cp","cv"}). An "im" without "://"
 *                   names an image under /images/.
 *   content/<id>/   files of the product zip, by their entry names (CurrentVersion.xml, Structure.xml, Media Library/x.png)
 *   accounts.json   [{"email","password","userName","userID","userAffiliate"}]
 *   news.json       the news answer (none: {"mode":1,"news":[]});  update.json  u_frc block added to getproducts answers
 *   images/<name>   images (404 for any other name)
 */
public class StubServer
{
	/** Fixed entry time, so a zip built twice has the same bytes and a download can resume. */
	private static final long ZIP_TIME = 1577836800000L;

	private final HttpServer _server;
	private final File _data;
	private final File _raw;
	/** Product id to the devices ("i") and accounts ("user") that bought it; only a test adds to it. */
	private final Map<String, Set<String>> _owners = new ConcurrentHashMap<>();
	/** Product id to the purchase receipts (the tokens that the app sends as "rec"); only a test adds to it. */
	private final Map<String, Set<String>> _receipts = new ConcurrentHashMap<>();

	public StubServer(int port, File data, File raw) throws IOException
	{
		_data = data;
		_raw = raw;
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/", this::handle);
		_server.setExecutor(Executors.newCachedThreadPool());
		_server.start();
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer server = new StubServer(port, new File(args.length > 1 ? args[1] : "stubs/server/data"),
				new File(args.length > 2 ? args[2] : "src/main/res/raw"));
		System.out.println("Stub server on http://127.0.0.1:" + server.getPort());
	}

	/** Records a purchase made earlier by a device or account, so that its restore is granted. */
	public void addOwner(String productId, String deviceOrUser)
	{
		_owners.computeIfAbsent(productId, k -> ConcurrentHashMap.newKeySet()).add(deviceOrUser);
	}

	/** Records a purchase's receipt, so that a purchase sending it is granted the product. */
	public void addReceipt(String productId, String receipt)
	{
		_receipts.computeIfAbsent(productId, k -> ConcurrentHashMap.newKeySet()).add(receipt);
	}

	public int getPort()
	{
		return _server.getAddress().getPort();
	}

	public void stop()
	{
		_server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.api$", "");
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());

			if (path.startsWith("/iLR/store/v1/") && name.equals("getproducts"))
				sendJson(ex, getProducts(readJson(ex), base));
			else if (path.startsWith("/iLR/store/v1/") && name.equals("productDetails"))
				sendJson(ex, productDetails(readJson(ex), base));
			else if (path.startsWith("/iLR/store/v1/") && name.equals("checkReceipt"))
				sendJson(ex, checkReceipt(readJson(ex), base));
			else if (path.startsWith("/iLR/store/v1/") && name.equals("downloadResult"))
				sendJson(ex, downloadResult());
			else if (name.equals("announcement_thread2_api.php"))
				sendJson(ex, news(ex.getRequestURI().getQuery()));
			else if (path.equals("/api/auth.php"))
				sendJson(ex, auth(readJson(ex)));
			else if (path.equals("/files/start_pack_SMALL.zip") || path.equals("/files/start_pack_BIG.zip"))
				sendFile(ex, startPack(), "application/zip");
			else if (path.equals("/files/web.zip"))
				sendFile(ex, Files.readAllBytes(new File(_raw, "web").toPath()), "application/zip");
			else if (path.startsWith("/images/") && !name.isEmpty() && !name.startsWith(".") && path.indexOf('/', 8) < 0
					&& image(name).isFile())
				sendFile(ex, Files.readAllBytes(image(name).toPath()), "image/png");
			else if (path.startsWith("/dl/") && name.endsWith(".zip") && findProduct(name.substring(0, name.length() - 4)) != null
					&& contentFolder(name.substring(0, name.length() - 4)).isDirectory())
				sendFile(ex, productZip(name.substring(0, name.length() - 4)), "application/zip");
			else
				ex.sendResponseHeaders(404, -1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		}
		finally
		{
			ex.close();
		}
	}

	/**
	 * Catalogue items filtered by id, pdt (absent: category products, unless ids are given; 0: all),
	 * lt and sc, then paged by s and c; "c" of the answer is the count before paging.
	 */
	private JsonObject getProducts(JsonObject request, String base) throws IOException
	{
		JsonArray ids = request.has("id") ? request.getAsJsonArray("id") : null;
		Integer productType = request.has("pdt") ? request.get("pdt").getAsInt() : null;
		int lessonType = intOf(request, "lt", 0);
		int source = intOf(request, "sc", 0);
		// The app sends s=-12 for a first page (page -1 "keep the current page" times 12); it means 0.
		int start = Math.max(0, intOf(request, "s", 0));
		int count = intOf(request, "c", -1);

		List<JsonObject> found = new ArrayList<>();
		for (JsonObject product : products())
		{
			int type = intOf(product, "t", 1);
			if (ids != null && !ids.contains(product.get("id")))
				continue;
			if (productType == null ? ids == null && type != 1 : productType != 0 && type != productType)
				continue;
			if (lessonType != 0 && intOf(product, "lt", 0) != lessonType)
				continue;
			if (source != 0 && !(product.has("_sc") && product.getAsJsonArray("_sc").contains(new JsonPrimitive(source))))
				continue;
			found.add(product);
		}

		JsonArray items = new JsonArray();
		for (int i = start; i < found.size() && (count < 0 || i < start + count); i++)
		{
			JsonObject item = new JsonObject();
			for (Map.Entry<String, JsonElement> entry : found.get(i).entrySet())
			{
				if (!entry.getKey().startsWith("_"))
					item.add(entry.getKey(), entry.getValue());
			}
			if (item.has("im"))
				item.addProperty("im", imageUrl(item.get("im").getAsString(), base));
			items.add(item);
		}

		JsonObject response = new JsonObject();
		File update = new File(_data, "update.json");
		if (update.isFile())
			response = readFile(update).getAsJsonObject();
		response.addProperty("o", "");
		response.addProperty("c", found.size());
		response.add("items", items);
		return response;
	}

	/**
	 * One details entry per known requested id: screenshots (at least one), the word list and
	 * the counts summed over the words.
	 */
	private JsonObject productDetails(JsonObject request, String base) throws IOException
	{
		JsonArray details = new JsonArray();
		JsonArray ids = request.has("id") ? request.getAsJsonArray("id") : new JsonArray();
		for (JsonElement id : ids)
		{
			JsonObject product = findProduct(id.getAsString());
			if (product == null)
				continue;
			JsonArray shots = new JsonArray();
			JsonArray names = product.has("_prev") ? product.getAsJsonArray("_prev") : new JsonArray();
			for (JsonElement shot : names)
				shots.add(imageUrl(shot.getAsString(), base));
			if (shots.size() == 0)
				shots.add(imageUrl(id.getAsString() + ".png", base));
			JsonArray words = product.has("_words") ? product.getAsJsonArray("_words") : new JsonArray();

			JsonArray info = new JsonArray();
			info.add(info("prev", shots));
			info.add(info("words", words));
			for (String key : new String[] { "cp", "ca", "cpa", "cv" })
			{
				int sum = 0;
				for (JsonElement word : words)
					sum += intOf(word.getAsJsonObject(), key, 0);
				info.add(info(key, new JsonPrimitive(sum)));
			}
			JsonObject entry = new JsonObject();
			entry.add("id", id);
			entry.add("info", info);
			details.add(entry);
		}
		JsonObject response = new JsonObject();
		response.addProperty("o", "");
		response.add("details", details);
		return response;
	}

	/**
	 * The download link of the product named by freeID; unknown, disabled, unpaid (paid without a
	 * recorded "rec" or owner) or content-less products are refused with status 1.
	 */
	private JsonObject checkReceipt(JsonObject request, String base) throws IOException
	{
		String id = request.has("freeID") ? request.get("freeID").getAsString() : "";
		JsonObject product = findProduct(id);
		String refusal = null;
		if (product == null)
			refusal = "This product is not in the store.";
		else if (intOf(product, "pt", 1) == 3)
			refusal = "This product cannot be downloaded now.";
		else if (intOf(product, "pt", 1) == 1 && !(request.has("rec") && _receipts.getOrDefault(id, Set.of()).contains(request.get("rec").getAsString()))
				&& !owns(id, request))
			refusal = "This product has not been purchased.";
		else if (!contentFolder(id).isDirectory())
			refusal = "The content of this product is not available.";

		JsonObject response = new JsonObject();
		response.addProperty("id", id);
		JsonArray links = new JsonArray();
		if (refusal == null)
		{
			links.add(base + "/dl/" + id + ".zip");
			response.addProperty("status", 0);
			response.addProperty("token", UUID.randomUUID().toString());
		}
		else
		{
			response.addProperty("status", 1);
			response.addProperty("status_info", refusal);
		}
		response.add("links", links);
		return response;
	}

	/** A restore (no receipt) of a product that the requesting device or account bought before. */
	private boolean owns(String productId, JsonObject request)
	{
		Set<String> owners = _owners.getOrDefault(productId, Set.of());
		return request.has("i") && owners.contains(request.get("i").getAsString())
				|| request.has("user") && owners.contains(request.get("user").getAsString());
	}

	private JsonObject downloadResult()
	{
		JsonObject response = new JsonObject();
		response.addProperty("status", 0);
		response.addProperty("v", "1");
		response.addProperty("t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return response;
	}

	private JsonObject news(String query) throws IOException
	{
		File file = new File(_data, "news.json");
		JsonObject response = file.isFile() ? readFile(file).getAsJsonObject() : JsonParser.parseString("{\"news\":[]}").getAsJsonObject();
		String mode = query != null && query.matches("(.*&)?mode=[01](&.*)?") ? query.replaceAll("(.*&)?mode=([01]).*", "$2") : "1";
		response.addProperty("mode", Integer.parseInt(mode));
		return response;
	}

	/**
	 * Signs in the account whose lower-cased email and password give the request's hash (the app's
	 * lowercase hex SHA-1 of the ISO-8859-1 bytes of lower(email)+password).
	 */
	private JsonObject auth(JsonObject request) throws Exception
	{
		String email = request.has("email") ? request.get("email").getAsString().toLowerCase() : "";
		String hash = request.has("hash") ? request.get("hash").getAsString() : "";
		JsonObject response = new JsonObject();
		File file = new File(_data, "accounts.json");
		for (JsonElement element : file.isFile() ? readFile(file).getAsJsonArray() : new JsonArray())
		{
			JsonObject account = element.getAsJsonObject();
			if (!account.get("email").getAsString().toLowerCase().equals(email))
				continue;
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((email + account.get("password").getAsString()).getBytes(StandardCharsets.ISO_8859_1));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			if (hex.toString().equals(hash))
			{
				response.addProperty("status", 0);
				for (String key : new String[] { "userName", "userID", "userAffiliate" })
					response.addProperty(key, account.has(key) ? account.get(key).getAsString() : "");
				return response;
			}
		}
		response.addProperty("status", 1);
		return response;
	}

	/**
	 * The start pack from the app's own raw data: the entries of raw medialibrary and fonts
	 * (Media Library/, Fonts/...) and the two databases as lrdatabase.db and productsdatabase.db.
	 */
	private byte[] startPack() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			for (String raw : new String[] { "medialibrary", "fonts" })
			{
				try (ZipInputStream in = new ZipInputStream(Files.newInputStream(new File(_raw, raw).toPath())))
				{
					for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
						putEntry(zip, entry.getName(), in.readAllBytes());
				}
			}
			putEntry(zip, "lrdatabase.db", Files.readAllBytes(new File(_raw, "lrdatabase").toPath()));
			putEntry(zip, "productsdatabase.db", Files.readAllBytes(new File(_raw, "productsdatabase").toPath()));
		}
		return bytes.toByteArray();
	}

	/**
	 * The files of content/<id>/ under their paths relative to it, sorted, so each folder's files
	 * keep their entry names (Structure.xml, Media Library/cat.png ...).
	 */
	private byte[] productZip(String id) throws IOException
	{
		File folder = contentFolder(id);
		List<File> files = new ArrayList<>();
		try (var walk = Files.walk(folder.toPath()))
		{
			walk.filter(Files::isRegularFile).sorted().forEach(p -> files.add(p.toFile()));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			for (File file : files)
				putEntry(zip, folder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/'), Files.readAllBytes(file.toPath()));
		}
		return bytes.toByteArray();
	}

	private File image(String name)
	{
		return new File(new File(_data, "images"), name);
	}

	/**
	 * Sends the bytes whole, or with a "Range: bytes=N-[M]" header only the asked part as 206
	 * with Content-Range, as the app's resumed downloads ask.
	 */
	private void sendFile(HttpExchange ex, byte[] data, String contentType) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", contentType);
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		int to = data.length - 1;
		if (range != null && range.matches("bytes=\\d+-\\d*"))
		{
			String[] bounds = range.substring(6).split("-", -1);
			from = Integer.parseInt(bounds[0]);
			if (!bounds[1].isEmpty())
				to = Math.min(to, Integer.parseInt(bounds[1]));
			if (from > to)
			{
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		ex.sendResponseHeaders(range != null && range.matches("bytes=\\d+-\\d*") ? 206 : 200, to - from + 1);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(data, from, to - from + 1);
		}
		catch (IOException ignored)
		{
			// The app may drop the connection after reading the length only.
		}
	}

	private void sendJson(HttpExchange ex, JsonObject json) throws IOException
	{
		byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(data);
		}
	}

	private static JsonObject readJson(HttpExchange ex) throws IOException
	{
		try (InputStream in = ex.getRequestBody())
		{
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		}
	}

	private static JsonElement readFile(File file) throws IOException
	{
		return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	private List<JsonObject> products() throws IOException
	{
		List<JsonObject> products = new ArrayList<>();
		File file = new File(_data, "catalogue.json");
		if (file.isFile())
		{
			for (JsonElement product : readFile(file).getAsJsonObject().getAsJsonArray("products"))
				products.add(product.getAsJsonObject());
		}
		return products;
	}

	private JsonObject findProduct(String id) throws IOException
	{
		for (JsonObject product : products())
		{
			if (product.get("id").getAsString().equals(id))
				return product;
		}
		return null;
	}

	private File contentFolder(String id)
	{
		return new File(new File(_data, "content"), id);
	}

	private static String imageUrl(String image, String base)
	{
		return image.contains("://") ? image : base + "/images/" + image;
	}

	private static JsonObject info(String type, JsonElement data)
	{
		JsonObject info = new JsonObject();
		info.addProperty("t", type);
		info.add("d", data);
		return info;
	}

	private static int intOf(JsonObject json, String key, int defaultValue)
	{
		return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsInt() : defaultValue;
	}

	private static void putEntry(ZipOutputStream zip, String name, byte[] data) throws IOException
	{
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(ZIP_TIME);
		zip.putNextEntry(entry);
		zip.write(data);
		zip.closeEntry();
	}
}
