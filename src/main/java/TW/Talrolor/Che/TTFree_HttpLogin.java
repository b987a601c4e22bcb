package TW.Talrolor.Che;

/**
 * TT-Free logs in with the user's account name alone.
 */
public class TTFree_HttpLogin extends PortalHttpLogin {

    private String authUrl = "http://ttfree.login/cgi-bin/login.cgi";

    /** Returns 1 when the portal accepts the account, 0 when the login failed. */
    public int login(String username) {
        return loginAs(authUrl, "username", username, "", "Login Success");
    }
}
