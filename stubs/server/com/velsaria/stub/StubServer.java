/*
 * Stand-in for the maker's label and update server, which can't be had here. It listens on this
 * machine only and answers the addresses that stubs/native gives and ParseXmlService's update.xml;
 * a second listener on port 90 stands in for the maker's picture server (the files of stubs/zzserver).
 */
package com.velsaria.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class StubServer {
	public static final int PORT = 10002;
	public static final int FILES_PORT = 90;
	private static final Path DIR = Paths.get(System.getProperty("stubs.dir", "stubs"));
	private static final String APK = "/httpupdate/updatefile/app/velsaria.apk";
	private static HttpServer server;
	private static HttpServer files;
	/** The version that update.xml offers. */
	public static volatile int updateVersion = 1;
	/** The form fields of the last upload. */
	public static volatile Map<String, String> lastUpload;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/zzserver/upload", ex -> reply(ex, upload(ex)));
		server.createContext("/zzserver/codedata", ex -> reply(ex, Files.readString(DIR.resolve("frames.txt"))));
		server.createContext("/httpupdate/updatefile/app/update.xml", ex -> reply(ex,
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info><update id=\"1\"><version>" + updateVersion
						+ "</version><name>velsaria</name><url>http://updates.example:" + PORT + APK
						+ "</url></update></info>\n"));
		server.createContext(APK, ex -> send(ex, apk()));
		files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), FILES_PORT), 0);
		files.createContext("/zzserver/", StubServer::file);
		server.start();
		files.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			files.stop(0);
			server = null;
			files = null;
		}
	}

	/** The package that update.xml names: 64 KiB that count up. */
	public static byte[] apk() {
		byte[] apk = new byte[64 * 1024];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		return apk;
	}

	/**
	 * txt is the Base64 of the judged data "LB1;frame;code in hex;fingerprint". A known code
	 * answers its line in labels.txt (a page of this server gets data1=<server time>); any other
	 * answers that the label is to be checked again.
	 */
	private static String upload(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		lastUpload = form;
		String code = null;
		try {
			String[] parts = new String(Base64.getDecoder().decode(form.get("txt")), StandardCharsets.UTF_8).split(";");
			byte[] bytes = new byte[parts[2].length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(parts[2].substring(2 * i, 2 * i + 2), 16);
			}
			code = new String(bytes, StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			// unreadable: answered as unknown
		}
		for (String line : Files.readAllLines(DIR.resolve("labels.txt"))) {
			String[] entry = line.split("\t", 2);
			if (entry.length == 2 && entry[0].equals(code)) {
				if (entry[1].startsWith("/")) {
					return "http://" + ex.getRequestHeaders().getFirst("Host") + entry[1] + "&data1="
							+ System.currentTimeMillis();
				}
				return entry[1];
			}
		}
		return "未能识别该标签，请对准标签再次鉴别。";
	}

	/** The picture server: a file that stubs/zzserver holds at the path after /zzserver/, else 404. */
	private static void file(HttpExchange ex) throws IOException {
		Path root = DIR.resolve("zzserver").toAbsolutePath().normalize();
		Path file = root.resolve(ex.getRequestURI().getPath().substring("/zzserver/".length())).normalize();
		if (file.startsWith(root) && Files.isRegularFile(file)) {
			send(ex, Files.readAllBytes(file));
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, String text) throws IOException {
		send(ex, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
