/*
 * Tests tainanHttpLogin without reaching its portal: main prints three fields, login on a new
 * object gives "fail", parseTagValue pulls out and escapes a tag's value, and getHttp302FwdUrl is
 * run against a local HttpServer. The redirect test starts its server on a free loopback port and
 * stops it in finally, so a failed assertion still frees the port.
 */
package TW.Talrolor.Che;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/** Job 17: the tainan portal command. It never calls init, which reaches the portal's address. */
public class TainanHttpLoginTest {

	@Test
	public void commandPrintsItsFieldsAndFailsWithNoAccount() {
		// System.out is swapped for a buffer only while main runs and restored in finally, so a
		// throwing main still leaves later output on the console.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			tainanHttpLogin.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Carriage returns are dropped so the check holds where println ends lines with \r\n; all
		// three fields print null since nothing set them.
		assertEquals("username=null\npassword=null\nacceptedurl=null\n", printed.toString().replace("\r", ""));
		assertEquals("fail", new tainanHttpLogin().login());
	}

	@Test
	public void parsesTheSessionIdFromThePortalsReply() {
		String reply = "<input type=hidden name='sid' value=\"ab+cd\"> Host Address";
		// The quoted value after the name comes back with its "+" URL-encoded as %2B; a name
		// absent from the reply gives an empty string rather than null.
		assertEquals("ab%2Bcd", new tainanHttpLogin().parseTagValue(reply, "'sid'", 3));
		assertEquals("", new tainanHttpLogin().parseTagValue(reply, "'none'", 3));
	}

	@Test
	public void readsTheAddressThatARedirectPageLinksTo() throws Exception {
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		portal.createContext("/", exchange -> {
			// Every path but /moved answers 302 with Location /moved and a page holding a link;
			// /moved answers 200 with the text "moved". The expected value is the link in the 302
			// page, so the method must read that page rather than follow to /moved.
			boolean moved = exchange.getRequestURI().getPath().equals("/moved");
			byte[] body = (moved ? "moved" : "<a href=\"http://portal.login/next\">next</a>").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Location", "/moved");
			exchange.sendResponseHeaders(moved ? 200 : 302, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		portal.start();
		try {
			String url = "http://127.0.0.1:" + portal.getAddress().getPort() + "/";
			assertEquals("http://portal.login/next", new tainanHttpLogin().getHttp302FwdUrl(url));
		} finally {
			portal.stop(0);
		}
	}
}
