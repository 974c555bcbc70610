#!/usr/bin/env python3
"""Stand-in for the TAU store that OpenStoreAction opens
(http://store.example:8099/tau/launcher.html?app=storeserver): a plain page listing apps, nothing
is paid. Serves on 127.0.0.1:8099; point store.example at this machine for a run with the line
"127.0.0.1 store.example" in /etc/hosts. Start: python3 stubs/store/store_server.py"""
import html
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import urlsplit, parse_qs

APPS = [("Hello", "A one-scene starter application."),
        ("Notes", "Keeps short notes in a list."),
        ("Weather", "Shows a sample forecast.")]


class StoreHandler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != "/tau/launcher.html" or parse_qs(url.query).get("app") != ["storeserver"]:
            self.send_error(404)
            return
        rows = "".join("<li><b>%s</b> - %s <i>(free)</i></li>" % (html.escape(n), html.escape(d))
                       for n, d in APPS)
        body = ("<!DOCTYPE html><html><head><meta charset='UTF-8'><title>TAU Store</title></head>"
                "<body><h1>TAU Store</h1><ul id='apps'>%s</ul></body></html>" % rows).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/html; charset=UTF-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", 8099), StoreHandler).serve_forever()
