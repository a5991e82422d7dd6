/*
 * Runs MultipartUtility against an in-process JDK HttpServer on loopback that decodes the
 * multipart body back into name-value pairs. One test posts two fields and a file, then checks
 * both the reply text and what the server decoded. The other makes the server answer 403 and
 * expects finish to throw IOException. Each test calls start before building its request, and stop
 * shuts the server afterwards.
 */
package com.DormeDex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultipartUtilityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	/**
	 * Insertion order is kept so the toString check also checks part order. It is filled on the
	 * server thread and read only after finish returns.
	 */
	private final Map<String, String> parts = new LinkedHashMap<String, String>();

	/** Serves /sync: splits the body at the boundary named in Content-Type, keeps each part by name. */
	private String start(final int status) throws IOException {
		// Port 0 lets the system pick a free port, which is read back for the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sync", exchange -> {
			Matcher b = Pattern.compile("multipart/form-data; boundary=(\\S+)")
					.matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Parts are recorded only if the header names a boundary and the body ends with the
			// closing "--boundary--\r\n"; otherwise the map stays empty.
			if (b.matches() && body.endsWith("--" + b.group(1) + "--\r\n")) {
				// The optional "--" also splits at the closing delimiter. The boundary is quoted
				// in case it holds regex characters, and the empty piece before the first
				// delimiter fails the match below.
				for (String part : body.split("--" + Pattern.quote(b.group(1)) + "(--)?\r\n")) {
					// Captures the name and an optional filename, then skips the remaining header
					// lines up to the blank line. The value runs up to the CRLF before the next
					// delimiter.
					Matcher m = Pattern.compile("(?s)Content-Disposition: form-data; name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?\r\n.*?\r\n\r\n(.*)\r\n").matcher(part);
					// A file part is stored as "filename:content", e.g. "notes
					// 42.xanedu:<root>é</root>".
					if (m.matches()) parts.put(m.group(1), (m.group(2) == null ? "" : m.group(2) + ":") + m.group(3));
				}
			}
			byte[] reply = "{\"web\":\"\",\"ipad\":\"<root/>\"}".getBytes(StandardCharsets.UTF_8);
			// The same JSON body is sent whatever the status, so the 403 case fails on the status
			// alone.
			exchange.sendResponseHeaders(status, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sync";
	}

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	@Test
	public void syncPostCarriesFieldsAndNotesFileAndReturnsTheReply() throws IOException {
		// The space and the non-ASCII é check that the filename and UTF-8 content arrive
		// unchanged.
		File notes = tmp.newFile("notes 42.xanedu");
		Files.write(notes.toPath(), "<root>é</root>".getBytes(StandardCharsets.UTF_8));
		MultipartUtility multipart = new MultipartUtility(start(200), "UTF-8");
		multipart.addFormField("user_id", "42");
		multipart.addFormField("course_pack_id", "1001");
		multipart.addFilePart("filedata", notes);
		assertEquals("{\"web\":\"\",\"ipad\":\"<root/>\"}", multipart.finish());
		assertEquals("{user_id=42, course_pack_id=1001, filedata=notes 42.xanedu:<root>é</root>}", parts.toString());
	}

	@Test
	public void aStatusOtherThan200IsAnError() throws IOException {
		MultipartUtility multipart = new MultipartUtility(start(403), "UTF-8");
		multipart.addFormField("user_id", "42");
		try {
			// Reaching fail means finish returned normally despite the 403.
			multipart.finish();
			fail("403 accepted");
		} catch (IOException expected) {
		}
	}
}
