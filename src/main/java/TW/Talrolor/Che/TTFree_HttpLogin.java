package TW.Talrolor.Che;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * TT-Free logs in with the user's account name alone.
 */
public class TTFree_HttpLogin extends PortalHttpLogin {

    private String authUrl = "http://ttfree.login/cgi-bin/login.cgi";

    /** Returns 1 when the portal accepts the account, 0 when the login failed. */
    public int login(String username) {
        if (username == null || username.length() < 4) {
            return 0;
        }
        try {
            String retStr = readContentFromPost(authUrl, "username=" + URLEncoder.encode(username, "UTF-8"));
            System.out.println("Login: " + retStr);
            if (retStr.contains("Login Success")) {
                return 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
