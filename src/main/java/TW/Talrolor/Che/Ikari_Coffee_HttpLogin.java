package TW.Talrolor.Che;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Ikari Coffee logs in with the member's account name alone; it needs no password.
 */
public class Ikari_Coffee_HttpLogin extends PortalHttpLogin {

    private String authUrl = "http://wifi.ikari.login/login.php";

    /** Returns 1 when the portal accepts the member, 0 when the login failed. */
    public int login(String username) {
        if (username == null || username.length() < 4) {
            return 0;
        }
        try {
            String retStr = readContentFromPost(authUrl, "member=" + URLEncoder.encode(username, "UTF-8") + "&agree=1");
            System.out.println("Login: " + retStr);
            if (retStr.contains("Welcome")) {
                return 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
