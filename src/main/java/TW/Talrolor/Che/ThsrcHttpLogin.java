package TW.Talrolor.Che;

import java.io.IOException;

/**
 * The high speed rail's portal needs no account: the terms are accepted with one post.
 */
public class ThsrcHttpLogin extends PortalHttpLogin {

    private String authUrl = "http://wifi.thsrc.login/login.cgi";

    /** Returns the page that the portal hands on to, or "fail" when the login failed. */
    public String login() {
        try {
            String retStr = readContentFromPost(authUrl, "agree=1");
            System.out.println("Login: " + retStr);
            int start = retStr.indexOf("<Redirect>");
            int end = retStr.indexOf("</Redirect>");
            if (start != -1 && end > start) {
                return retStr.substring(start + "<Redirect>".length(), end);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "fail";
    }
}
