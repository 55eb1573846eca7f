/*
 * Two checks of the app's network helpers. The first runs an account flow through RemoteUtils
 * against the test server AppTest provides, and clears the static Constants.PHP_SESSION between
 * registering and logging in. The second sends a JSON post through GetJsonUtils to an echo server
 * started inside the test.
 */
package com.alvara.automaster.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvara.automaster.AppTest;
import com.alvara.automaster.Constants;
import com.alvara.automaster.entity.CommentListEntity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Register, log in, comment and find the comment under "my comments", through RemoteUtils alone; a JSON post through GetJsonUtils. */
public class RoundTripTest extends AppTest {

	/**
	 * Each step's status must be true. The SMS code comes from the server's record for this phone.
	 * Exactly one comment is expected back, so this phone must not have commented before on that
	 * server.
	 */
	@Test
	public void registerLoginCommentAndSeeIt() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		RemoteUtils remote = new RemoteUtils();
		String phone = "13700000001";
		assertTrue(remote.doCheck(c, phone).status);
		assertTrue(remote.reg(c, server.lastSmsCode(phone), phone, "secret7").status);
		// Clearing the session makes the login below start without whatever registration left in
		// it.
		Constants.PHP_SESSION = null;
		assertTrue(remote.login(c, phone, "secret7", "udid").status);
		assertTrue(remote.setComment(c, "2", "0", "换机油要注意什么").status);
		CommentListEntity mine = remote.getUserComment(c, "1", "20");
		assertTrue(mine.status);
		assertEquals(1, mine.list.size());
		assertEquals("换机油要注意什么", mine.list.get(0).content);
	}

	@Test
	public void jsonPostKeepsChineseText() throws Exception {
		// A server that sends the body back.
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = ex.getRequestBody().readAllBytes();
				// The response length is the body length, so the client gets back exactly the
				// bytes it sent.
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		echo.start();
		try {
			// Port 0 let the system pick a free port, read back here from the bound address.
			JSONObject back = new GetJsonUtils().getRemoteJson("http://127.0.0.1:" + echo.getAddress().getPort() + "/",
					new JSONObject().put("content", "换机油"));
			// The reply parses as JSON with the Chinese text intact, so the request and response
			// encodings agree.
			assertEquals("换机油", back.getString("content"));
		} finally {
			echo.stop(0);
		}
	}
}
