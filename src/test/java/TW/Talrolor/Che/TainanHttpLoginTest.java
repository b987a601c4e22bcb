package TW.Talrolor.Che;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Job 17: the tainan portal command. It never calls init, which reaches the portal's address. */
public class TainanHttpLoginTest {

	@Test
	public void commandPrintsItsFieldsAndFailsWithNoAccount() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			tainanHttpLogin.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("username=null\npassword=null\nacceptedurl=null\n", printed.toString().replace("\r", ""));
		assertEquals("fail", new tainanHttpLogin().login());
	}

	@Test
	public void parsesTheSessionIdFromThePortalsReply() {
		String reply = "<input type=hidden name='sid' value=\"ab+cd\"> Host Address";
		assertEquals("ab%2Bcd", new tainanHttpLogin().parseTagValue(reply, "'sid'", 3));
		assertEquals("", new tainanHttpLogin().parseTagValue(reply, "'none'", 3));
	}
}
