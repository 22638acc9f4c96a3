# Stands for the comics catalogue web service (comics.* JSON methods and the cover/comic files it links to).
"""Local stand-in for the comics catalogue web service.

Usage: python3 stubs/catalog_server.py [--port 8642] [--reports FILE]
POST /services/comics.<method> with a JSON body; GET /files/<name> serves stubs/files/.
Data comes from stubs/catalog.json; its "/files/..." URLs are answered as http://<Host>/files/...
"""
import argparse
import datetime
import json
import mimetypes
import os
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.realpath(__file__))
FILES = os.path.join(HERE, "files")
TYPES = {".png": "image/png", ".jpg": "image/jpeg", ".jpeg": "image/jpeg", ".gif": "image/gif",
         ".webp": "image/webp", ".zip": "application/zip", ".cbz": "application/zip",
         ".rar": "application/x-rar-compressed", ".cbr": "application/x-cbr",
         ".7z": "application/x-7z-compressed", ".cb7": "application/x-cb7",
         ".tar": "application/x-tar", ".cbt": "application/x-cbt",
         ".html": "text/html; charset=utf-8", ".htm": "text/html; charset=utf-8",
         ".json": "application/json"}

with open(os.path.join(HERE, "catalog.json"), encoding="utf-8") as f:
    CATALOG = json.load(f)


def absolute(value, host):
    """Turns every stored "/files/..." string into an absolute URL on the requested host."""
    if isinstance(value, dict):
        return {k: absolute(v, host) for k, v in value.items()}
    if isinstance(value, list):
        return [absolute(v, host) for v in value]
    if isinstance(value, str) and value.startswith("/files/"):
        return "http://" + host + value
    return value


class Handler(BaseHTTPRequestHandler):
    reports = os.path.join(HERE, "copyright_reports.jsonl")

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def host(self):
        return self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1]

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        try:
            params = json.loads(self.rfile.read(length).decode("utf-8") or "{}")
            assert isinstance(params, dict)
        except (ValueError, AssertionError):
            return self.send(400, {"error": "body must be a JSON object"})
        path = self.path.split("?")[0]
        method = path[len("/services/"):] if path.startswith("/services/") else None
        handler = {"comics.getTopCategoryItems": self.top, "comics.getSubCategoryItems": self.sub,
                   "comics.getComicDetails": self.details,
                   "comics.reportCopyrightIssue": self.report}.get(method)
        if handler is None:
            return self.send(404, {"error": "unknown method"})
        if not params.get("apiKey"):
            return self.send(400, {"error": "missing apiKey"})
        code, body = handler(params)
        self.send(code, absolute(body, self.host()))

    def top(self, params):
        return 200, {"categories": CATALOG["top"]}

    def sub(self, params):
        items = CATALOG["categories"].get(params.get("categoryKey"))
        if items is None:
            return 404, {"error": "unknown category"}
        return 200, {"categories": items}

    def details(self, params):
        comic = CATALOG["comics"].get(params.get("comicKey"))
        if comic is None:
            return 404, {"error": "unknown comic"}
        return 200, comic

    def report(self, params):
        if params.get("comicKey") not in CATALOG["comics"]:
            return 404, {"error": "unknown comic"}
        entry = {"time": datetime.datetime.now().isoformat(timespec="seconds")}
        entry.update({k: params.get(k) for k in ("comicKey", "email", "deviceID", "message")})
        with open(self.reports, "a", encoding="utf-8") as f:
            f.write(json.dumps(entry) + "\n")
        return 200, {"status": "ok"}

    def do_GET(self):
        path = self.path.split("?")[0]
        name = urllib.parse.unquote(path[len("/files/"):]) if path.startswith("/files/") else ""
        full = os.path.realpath(os.path.join(FILES, name))
        if not name or not full.startswith(FILES + os.sep) or not os.path.isfile(full):
            return self.send(404, {"error": "not found"})
        ext = os.path.splitext(full)[1].lower()
        ctype = TYPES.get(ext) or mimetypes.guess_type(full)[0] or "application/octet-stream"
        with open(full, "rb") as f:
            self.send(200, f.read(), ctype)

    do_HEAD = do_GET


def main():
    parser = argparse.ArgumentParser(description="Local stand-in for the comics catalogue web service")
    parser.add_argument("--port", type=int, default=8642, help="port on 127.0.0.1 (0 picks a free one)")
    parser.add_argument("--reports", help="file the copyright reports are appended to")
    args = parser.parse_args()
    if args.reports:
        Handler.reports = os.path.abspath(args.reports)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
