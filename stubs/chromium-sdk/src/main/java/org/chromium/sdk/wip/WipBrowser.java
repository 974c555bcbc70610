// Stand-in for the ChromeDevTools SDK's WipBrowser: lists the page tabs of a local Chromium from its
// remote-debugging endpoint http://127.0.0.1:<port>/json and attaches to a tab over its WebSocket.
package org.chromium.sdk.wip;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WipBrowser {
    private final InetSocketAddress address;

    public WipBrowser(InetSocketAddress address) {
        this.address = address;
    }

    /**
     * The backend argument is never read in this stub, whereas the SDK's browser uses it to attach
     * to the tabs it lists.
     */
    public List<? extends WipTabConnector> getTabs(WipBackend backend) throws IOException {
        URL url = new URL("http", address.getHostString(), address.getPort(), "/json");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(5000);
        List<WipTabConnector> tabs = new ArrayList<WipTabConnector>();
        try (InputStream in = connection.getInputStream()) {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject tab = array.getJSONObject(i);
                if ("page".equals(tab.optString("type"))) {
                    tabs.add(new WipTabConnector(tab.getString("id"), tab.getString("url"),
                            tab.optString("webSocketDebuggerUrl", null)));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return tabs;
    }

    public static class WipTabConnector {
        private final String id;
        private final String url;
        private final String webSocketUrl;

        WipTabConnector(String id, String url, String webSocketUrl) {
            this.id = id;
            this.url = url;
            this.webSocketUrl = webSocketUrl;
        }

        public String getUrl() {
            return url;
        }

        // A tab no longer offering a debugger URL, or one this runtime holds open, is already attached.
        public boolean isAlreadyAttached() {
            return webSocketUrl == null || WipBrowserTab.isAttached(id);
        }

        public WipBrowserTab attach(Runnable closedListener) throws IOException {
            return new WipBrowserTab(id, url, webSocketUrl, closedListener);
        }
    }
}
