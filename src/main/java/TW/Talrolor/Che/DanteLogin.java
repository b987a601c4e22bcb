package TW.Talrolor.Che;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Dante Coffee's portal takes the account name that init gives.
 */
public class DanteLogin extends PortalHttpLogin {

    private String authUrl = "http://wifi.dante.login/auth.cgi";
    private String username;

    public void init(String username) {
        this.username = username;
    }

    /** Returns 1 when the portal accepts the account, 0 when the login failed. */
    public int login() {
        if (username == null || username.length() < 4) {
            return 0;
        }
        try {
            String retStr = readContentFromPost(authUrl, "user=" + URLEncoder.encode(username, "UTF-8") + "&accept=yes");
            System.out.println("Login: " + retStr);
            if (retStr.contains("Success")) {
                return 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
