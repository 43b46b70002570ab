/*
 * Starts the stand-ins for the app's outside servers, used by the tests and the start command:
 * LoyaltyServer (loyalty service and its token endpoint), AddressServer (address lookup, SOAP)
 * and NtpServer (time), all on 127.0.0.1, and points the app at them through NetworkUtil's URL
 * settings. Data files are read from stubs/servers/data/ relative to the working directory (the
 * project root).
 */
package com.solsavo.gc.stubs;

import com.solsavo.gc.network.NetworkUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandIns {

	private static final File DATA_DIR = new File("stubs/servers/data");

	private static LoyaltyServer loyalty;
	private static AddressServer address;

	private StandIns() {
	}

	/**
	 * Starts the three stand-ins once per class loader and (every call) sets NetworkUtil.NBTY_URL,
	 * MEMBER_DETAIL_URL, MEMBER_UPDATE_URL, TOKEN_AUTH_URL and ADDRESS_LOOKUP_URL to them.
	 */
	public static synchronized void start() {
		if (loyalty == null) {
			LoyaltyServer l = new LoyaltyServer(new File(DATA_DIR, "members.json"));
			AddressServer a = new AddressServer(new File(DATA_DIR, "addresses.json"));
			l.start();
			a.start();
			try {
				new NtpServer().start();
			} catch (IOException e) {
				throw new IllegalStateException("NTP stand-in cannot start", e);
			}
			loyalty = l;
			address = a;
		}
		String base = loyalty.url();
		NetworkUtil.NBTY_URL = base;
		NetworkUtil.MEMBER_DETAIL_URL = base + LoyaltyServer.MEMBER_PATH;
		NetworkUtil.MEMBER_UPDATE_URL = base + LoyaltyServer.MEMBER_UPDATE_PATH;
		NetworkUtil.TOKEN_AUTH_URL = base + LoyaltyServer.TOKEN_PATH;
		NetworkUtil.ADDRESS_LOOKUP_URL = address.url();
	}

	/** Starts if needed, then reloads both data files and forgets received feedback and logs. */
	public static synchronized void reset() {
		start();
		loyalty.reload();
		address.reload();
	}

	/** The loyalty stand-in (started if needed). */
	public static synchronized LoyaltyServer loyalty() {
		start();
		return loyalty;
	}

	/** The address lookup stand-in (started if needed). */
	public static synchronized AddressServer address() {
		start();
		return address;
	}

	/**
	 * An HTTP server on 127.0.0.1 at an ephemeral port. It is created on a daemon thread so that
	 * its dispatcher thread is a daemon too and never keeps the JVM alive.
	 */
	static HttpServer serve(String name, HttpHandler handler) {
		HttpServer[] made = new HttpServer[1];
		IOException[] failed = new IOException[1];
		Thread starter = new Thread(() -> {
			try {
				HttpServer s = HttpServer.create(
						new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), 0), 0);
				s.createContext("/", handler);
				ExecutorService pool = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, name);
					t.setDaemon(true);
					return t;
				});
				s.setExecutor(pool);
				s.start();
				made[0] = s;
			} catch (IOException e) {
				failed[0] = e;
			}
		}, name + "-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (made[0] == null) {
			throw new IllegalStateException(name + " cannot start", failed[0]);
		}
		return made[0];
	}

	/** The objects listed under key in a data file. */
	static List<JSONObject> load(File dataFile, String key) {
		try {
			String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
			JSONArray list = new JSONObject(text).getJSONArray(key);
			List<JSONObject> loaded = new ArrayList<JSONObject>();
			for (int i = 0; i < list.length(); i++) {
				loaded.add(list.getJSONObject(i));
			}
			return loaded;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read " + dataFile.getAbsolutePath()
					+ " (run with the project root as working directory)", e);
		}
	}

	static void reply(HttpExchange ex, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
