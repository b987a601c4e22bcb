package TW.Talrolor.Che;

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
        return loginAs(authUrl, "user", username, "&accept=yes", "Success");
    }
}
