package TW.Talrolor.Che;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a login form to a captive portal and reads its reply, in the way of tainanHttpLogin.
 */
public abstract class PortalHttpLogin {

    public String readContentFromPost(String POST_URL, String params) throws IOException {
        String OutputStr = "";
        URL postUrl = new URL(POST_URL);
        HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
        connection.setConnectTimeout(5 * 1000);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.connect();
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        // The password value is masked before the parameters are logged
        System.out.println("params=" + params.replaceAll("password=[^&]*", "password=***"));
        out.writeBytes(params);
        out.flush();
        out.close();
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), "utf-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            OutputStr += line;
        }
        reader.close();
        connection.disconnect();
        return OutputStr;
    }

    /**
     * Posts field=username with the fixed extra parameters. Returns 1 when the reply holds
     * successWord, 0 when there is no account or the login failed.
     */
    protected int loginAs(String url, String field, String username, String extra, String successWord) {
        if (username == null || username.length() < 4) {
            return 0;
        }
        try {
            String retStr = readContentFromPost(url, field + "=" + URLEncoder.encode(username, "UTF-8") + extra);
            System.out.println("Login: " + retStr);
            if (retStr.contains(successWord)) {
                return 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
