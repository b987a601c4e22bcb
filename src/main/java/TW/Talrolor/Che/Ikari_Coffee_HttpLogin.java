package TW.Talrolor.Che;

/**
 * Ikari Coffee logs in with the member's account name alone; it needs no password.
 */
public class Ikari_Coffee_HttpLogin extends PortalHttpLogin {

    private String authUrl = "http://wifi.ikari.login/login.php";

    /** Returns 1 when the portal accepts the member, 0 when the login failed. */
    public int login(String username) {
        return loginAs(authUrl, "member", username, "&agree=1", "Welcome");
    }
}
