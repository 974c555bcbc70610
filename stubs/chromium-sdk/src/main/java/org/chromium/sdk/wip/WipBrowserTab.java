// Stand-in for the ChromeDevTools SDK's WipBrowserTab: an open WebSocket to the tab's debugger URL; it
// reports when Chromium closes the tab (or exits) and sends no protocol commands.
package org.chromium.sdk.wip;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

public class WipBrowserTab {
    private static final Set<String> ATTACHED = Collections.synchronizedSet(new HashSet<String>());

    private final String id;
    private final String url;
    private final Runnable closedListener;
    // Held for as long as the tab: the client stops serving its WebSockets once it is collected.
    private final HttpClient client = HttpClient.newHttpClient();
    private WebSocket socket;
    private boolean closed;

    WipBrowserTab(String id, String url, String webSocketUrl, Runnable closedListener) throws IOException {
        this.id = id;
        this.url = url;
        this.closedListener = closedListener;
        try {
            socket = client.newWebSocketBuilder()
                    .buildAsync(URI.create(webSocketUrl), new WebSocket.Listener() {
                        public void onOpen(WebSocket webSocket) {
                            webSocket.request(Long.MAX_VALUE);
                        }

                        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                            // Sent when the tab closes while Chromium goes on running.
                            if (data.toString().contains("\"Inspector.detached\"")) {
                                webSocket.abort();
                                closed();
                            }
                            return null;
                        }

                        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
                            closed();
                            return null;
                        }

                        public void onError(WebSocket webSocket, Throwable error) {
                            closed();
                        }
                    }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IOException("Cannot attach to " + url, e);
        }
        ATTACHED.add(id);
    }

    static boolean isAttached(String id) {
        return ATTACHED.contains(id);
    }

    public String getUrl() {
        return url;
    }

    public synchronized boolean isConnected() {
        return !closed;
    }

    public void detach() {
        socket.abort();
        closed();
    }

    private void closed() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        ATTACHED.remove(id);
        closedListener.run();
    }
}
