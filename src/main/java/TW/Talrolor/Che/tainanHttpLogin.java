package TW.Talrolor.Che;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class tainanHttpLogin {

private String authUrl = "http://192.168.126.254:8090/cgi-bin/auth2.cgi";
    private String logoutUrl = "http://ap.logout/";
    private String loginUrl;
private String username;
    private String password;
    private String acceptedurl;
    private String sid;
    private List<String> cookieStr;

    public static void main(String[] args) {
        tainanHttpLogin mTainanLogin = new tainanHttpLogin();
        System.out.println("username=" + mTainanLogin.username);
        System.out.println("password=" + (mTainanLogin.password == null ? null : "***"));
        System.out.println("acceptedurl=" + mTainanLogin.acceptedurl);
        mTainanLogin.login();
    }

    private void logout() {
        System.out.println("Logout: " + getDataFromUrl(logoutUrl));
    }

    public String login() {
        String retStr = "";
        if (username != null && password != null) {
            if (username.length() >= 4 && password.length() >= 4) {
                String account;
                account = username.split("@")[0];

                try {
                    String params = "name="+URLEncoder.encode(username, "UTF-8")
                            +"&account="+URLEncoder.encode(account, "UTF-8")
                            +"&password="+URLEncoder.encode(password, "UTF-8");
                    String retStr1 = readContentFromPost(authUrl, params);
                    System.out.println("Login: " + retStr1);
                    if (retStr1.contains(" Host Address")) {
                        sid = parseTagValue(retStr1,"'sid'",3);
                        System.out.println("sid="+sid);
                        retStr = sid;
                    } else {
                        retStr = "fail";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    retStr = "fail";
                }
            } else {
                retStr = "fail";
            }
        } else {
            retStr = "fail";
        }

        return retStr;
    }

    public void init(String username, String password) {
        this.username = username;
        this.password = password;
        loginUrl = getHrefUrlFromHtml("http://192.168.126.254:8090/USER_PAGE/index.htm");
        System.out.println("loginUrl=" + loginUrl);

    }

    public String readContentFromPost(String POST_URL, String params) throws IOException {
        String OutputStr="";
        URL postUrl = new URL(POST_URL);
        HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);

        connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

        String realCookie = "dac_url=; dac_code=; dac_host=www.edu.tw; dac_path=%252F";
        System.out.println("Che: Cookie: "+ realCookie);

        connection.setRequestProperty("Referer","http://192.168.126.254:8090/USER_PAGE/index.htm");

        connection.connect();
        DataOutputStream out = new DataOutputStream(
                connection.getOutputStream());
        // The password value is masked before the parameters are logged
        System.out.println("params="+params.replaceAll("password=[^&]*", "password=***"));
        out.writeBytes(params);

        out.flush();
        out.close();
        // Get the response
        BufferedReader reader =
                new BufferedReader(
                        new InputStreamReader(
                                connection.getInputStream(),
                                "utf-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            OutputStr +=line;
            System.out.println(line);
        }
        reader.close();
        connection.disconnect();
        return OutputStr;
    }

    String parseTagValue(String inputStr, String tag, int offset) {
        String[] tokens = inputStr.split("[ =\"]");
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].equals(tag)) {
                return tokens[i+offset].replace("+", "%2B").trim();
            }
        }
        return "";
    }

    String getHrefUrlFromHtml(String reqUrl) {
        System.out.println("reqUrl=" + reqUrl);
        try {
            URL url = new URL(reqUrl);
            HttpURLConnection urlc = (HttpURLConnection) url
                    .openConnection();
            urlc.setConnectTimeout(5 * 1000);
            urlc.connect();
            if (urlc.getResponseCode() == 200) {
                InputStream in = urlc
                        .getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                }
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    String getHttp302FwdUrl(String reqUrl) {
        try {
            String retStr = "";
            URL url = new URL(reqUrl);
            HttpURLConnection urlc = (HttpURLConnection) url
                    .openConnection();
            urlc.setConnectTimeout(5 * 1000);
            urlc.setInstanceFollowRedirects(false);
            urlc.connect();
            if (urlc.getResponseCode() == 302) {
                InputStream in = urlc
                        .getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    retStr += line;
                    if (line != null && line.contains("<a href=")) {
                        retStr = line.split("\"")[1];
                        in.close();
                        return retStr;
                    }
                }
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    String getHttpLocationFwdUrl(String reqUrl) {
        String retStr = "";
        System.out.println("getHttpLocationFwdUrl Input = " + reqUrl);
        try {
            URL url = new URL(reqUrl);
            HttpURLConnection urlc = (HttpURLConnection) url
                    .openConnection();
            urlc.setConnectTimeout(5 * 1000);
            urlc.connect();
            if (urlc.getResponseCode() == 200) {
                InputStream in = urlc
                        .getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    retStr += line;
                    if (line != null && line.contains("location = ")) {
                        retStr = line.split("\"")[1];
                        in.close();
                        return "https://www.wifly.com.tw/" + retStr;
                    }
                }
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    String getDataFromUrl(String reqUrl) {
        String retStr = "";
        System.out.println("reqUrl=" + reqUrl);
        try {
            URL url = new URL(reqUrl);
            HttpURLConnection urlc = (HttpURLConnection) url
                    .openConnection();
            urlc.setConnectTimeout(5 * 1000);
            urlc.setRequestProperty("Connection", "close");
            urlc.connect();

            cookieStr = urlc.getHeaderFields().get(
                    "Set-Cookie");

            if (urlc.getResponseCode() == 200) {
                InputStream in = urlc
                        .getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    retStr += line;
                }
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retStr;
    }

    void ParseUsernamePasswordFromForm(String InputStr) {

        String username = null;
        String password = null;
        String acceptedurl = null;

        String[] tokens = InputStr.split("'");
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].contains("username value=")) {
                username = tokens[i+1];
            } else if (tokens[i].contains("password value=")) {
                password = tokens[i+1];
            } else if (tokens[i].contains("acceptedurl value=")) {
                acceptedurl = tokens[i+1];
            }
        }

        this.username = username;
        this.password = password;
        this.acceptedurl = acceptedurl;
    }



}
