/*
 * Singleton HTTP server that serves the files of started modules. start binds to the port from the
 * preferences, or keeps a server already on it, and addModule registers a module under its project
 * name. Each request runs on the executor: serve takes the first path segment as the project name
 * and lets that module's find resolve the rest to a URL, whose content it copies back. stop shuts
 * the server down and forgets every module, so modules must be added again after a restart.
 */
package com.mitetix.studio.uiframework.debug.core.launch;

import com.mitetix.studio.uiframework.debug.DebugUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Web server on every address of the machine that serves each started module's project under /<project name>/.
 */
public class EmbeddedWebServer {

  private static final EmbeddedWebServer INSTANCE = new EmbeddedWebServer();

  /**
   * Concurrent, since handler threads read it while addModule writes.
   */
  private final Map<String, Module> modules = new ConcurrentHashMap<String, Module>();
  private HttpServer server;
  private ExecutorService executor;
  /**
   * Port of the last started server; still set after stop.
   */
  private int port;

  public static EmbeddedWebServer instance() {
    return INSTANCE;
  }

  /**
   * Starts the server on the web server port unless it already runs there.
   */
  public synchronized void start() throws IOException {
    int webServerPort = DebugUtils.getWebServerPort();
    // Example: running on 8080 with the preference now 8081, the old server stops and a new one
    // binds 8081.
    if (server != null && port == webServerPort) {
      return;
    }
    // Also clears the modules, so a port change drops every registered module.
    stop();
    // Binds every local address; backlog 0 takes the system default.
    HttpServer httpServer = HttpServer.create(new InetSocketAddress(webServerPort), 0);
    httpServer.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        serve(exchange);
      }
    });
    // A cached pool runs each request on a free or new thread.
    executor = Executors.newCachedThreadPool();
    httpServer.setExecutor(executor);
    httpServer.start();
    server = httpServer;
    port = webServerPort;
  }

  public synchronized void stop() {
    if (server != null) {
      // Stops at once, without waiting for open exchanges.
      server.stop(0);
      executor.shutdownNow();
      server = null;
    }
    modules.clear();
  }

  public synchronized boolean isRunning() {
    return server != null;
  }

  public int getPort() {
    return port;
  }

  void addModule(Module module) {
    modules.put(module.getProject().getName(), module);
  }

  private void serve(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      int slash = path.indexOf('/', 1);
      // Example: /Proj/index.html gives slash 5, module Proj and file index.html; /Proj alone has
      // no second slash and gets 404.
      Module module = slash < 0 ? null : modules.get(path.substring(1, slash));
      URL url = null;
      // Paths holding .. are refused, and only GET and HEAD are served.
      if (module != null && !path.contains("..")
          && ("GET".equals(exchange.getRequestMethod()) || "HEAD".equals(exchange.getRequestMethod()))) {
        url = module.find(path.substring(slash + 1));
      }
      if (url == null) {
        // Length -1 sends no body.
        exchange.sendResponseHeaders(404, -1);
        return;
      }
      URLConnection connection = url.openConnection();
      exchange.getResponseHeaders().set("Content-Type", getContentType(path));
      exchange.getResponseHeaders().set("Cache-Control", "no-cache");
      if ("HEAD".equals(exchange.getRequestMethod())) {
        exchange.sendResponseHeaders(200, -1);
        return;
      }
      long length = connection.getContentLengthLong();
      // Length 0 makes the server send a chunked body, for content of unknown length.
      exchange.sendResponseHeaders(200, length > 0 ? length : 0);
      try (InputStream in = connection.getInputStream(); OutputStream out = exchange.getResponseBody()) {
        in.transferTo(out);
      }
    } finally {
      // Ends the exchange on every path, including errors.
      exchange.close();
    }
  }

  private static String getContentType(String path) {
    // Text after the last dot; a path without a dot yields the whole path and so the octet-stream
    // default. Example: /p/Logo.PNG gives png.
    String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
    switch (extension) {
      case "html":
      case "htm":
        return "text/html; charset=UTF-8";
      case "js":
        return "text/javascript; charset=UTF-8";
      case "css":
        return "text/css; charset=UTF-8";
      case "json":
        return "application/json; charset=UTF-8";
      case "png":
        return "image/png";
      case "jpg":
      case "jpeg":
        return "image/jpeg";
      case "gif":
        return "image/gif";
      case "svg":
        return "image/svg+xml";
      default:
        return "application/octet-stream";
    }
  }
}
