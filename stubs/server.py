#!/usr/bin/env python3
# Stand-in for the app builder's server (admin.builder.example), used for tests and tries.
# Usage: python3 stubs/server.py PORT DATAFILE WORKDIR   (see README.md)
# Serves as an HTTP proxy (absolute URIs and CONNECT, TLS with a self-signed certificate)
# and as a plain server. WORKDIR gets key.pem, cert.pem and truststore.p12 (storepass changeit).
import copy, datetime, hashlib, html, json, os, re, ssl, struct, subprocess, sys, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qsl, unquote

HOSTS = ("admin.builder.example", "admin.appbuilder.example")
LOCK = threading.Lock()
STATE = {"data": {}, "mtime": None, "users": {}, "events": []}  # users/events: runtime only


def make_cert(workdir):
    key, cert = os.path.join(workdir, "key.pem"), os.path.join(workdir, "cert.pem")
    store = os.path.join(workdir, "truststore.p12")

    def run(*a):
        p = subprocess.run(a, capture_output=True, text=True)
        if p.returncode:
            sys.exit("%s failed: %s" % (a[0], p.stderr))
    run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", cert,
        "-days", "3650", "-subj", "/CN=" + HOSTS[0],
        "-addext", "subjectAltName=" + ",".join("DNS:" + h for h in HOSTS))
    if os.path.exists(store):
        os.remove(store)
    run("keytool", "-importcert", "-noprompt", "-alias", "builder-stub", "-file", cert,
        "-keystore", store, "-storetype", "PKCS12", "-storepass", "changeit")
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    return ctx


def data():
    """The data file's content, re-read when its mtime changes (a half-written file is retried)."""
    with LOCK:
        try:
            m = os.stat(DATAFILE).st_mtime_ns
            if m != STATE["mtime"]:
                with open(DATAFILE, encoding="utf-8") as f:
                    STATE["data"] = json.load(f)
                STATE["mtime"] = m
        except (OSError, ValueError) as e:
            print("data file not loaded: %s" % e, file=sys.stderr, flush=True)
        return STATE["data"]


def users(d):
    u = {x.get("email", ""): dict(x) for x in d.get("users", [])}
    with LOCK:
        u.update(STATE["users"])
    return u


def png(name, w, h=None):
    """A PNG of one colour; its height is 2/3 of its width unless given."""
    h = h or max(1, w * 2 // 3)
    c = (data().get("colors") or {}).get(name) or hashlib.md5(name.encode()).hexdigest()[:6]
    row = b"\0" + bytes.fromhex(c) * w
    chunk = lambda t, b: struct.pack(">I", len(b)) + t + b + struct.pack(">I", zlib.crc32(t + b))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h)) + chunk(b"IEND", b""))



def strip_items(s):
    s = copy.deepcopy(s)
    s.pop("items", None)
    return s


def feed(section):
    e = lambda v: html.escape(str(v if v is not None else ""))
    out = ['<?xml version="1.0" encoding="UTF-8"?><rss version="2.0" '
           'xmlns:media="http://search.yahoo.com/mrss/"><channel><title>%s</title>'
           % e(section.get("name", "Login"))]
    now = datetime.datetime.now()
    for it in section.get("items", []):
        extras = it.get("extras", "")
        try:
            if datetime.datetime.strptime(it.get("pubDate", ""), "%Y-%m-%d %H:%M:%S") < now \
                    and "-expired-" not in extras:
                extras += "-expired-"
        except ValueError:
            pass
        out.append("<item>" + "".join(
            "<%s>%s</%s>" % (k, e(extras if k == "extras" else it.get(k, "")), k)
            for k in ("title", "description", "pubDate", "guid", "extras", "lat", "lng", "address"))
            + '<media:content url="%s"/><media:thumbnail url="%s"/></item>'
            % (e(it.get("image", "")), e(it.get("thumb", ""))))
    out.append("</channel></rss>")
    return "".join(out)


def api(q):
    """One /api/v3/ call: returns (status, body, content type)."""
    d = data()
    ok, err = {"status": "ok"}, lambda t: {"status": "err", "description": t}
    if q.get("user") != d.get("user") or q.get("hash") != d.get("hash"):
        return err("Unknown builder account")
    m, apps = q.get("m"), d.get("apps", {})
    app = apps.get(q.get("token", ""))
    if m == "getTemplates":
        return {"imageRender": d.get("imageRender", ""), "templates": d.get("templates", [])}
    if m == "getConfig":
        if app is None:
            return err("Unknown app token")
        r = {"config": app.get("config", {}), "sections": [strip_items(s) for s in app.get("sections", [])]}
        if "loginVCSection" in app:
            r["loginVCSection"] = strip_items(app["loginVCSection"])
        return r
    if m == "getFile":
        try:
            w = int(q["w"]) if "w" in q else None
            if w is not None and not 0 < w <= 4096:
                raise ValueError
        except ValueError:
            return err("Bad width")
        return png(q.get("image", ""), w) if w else png(q.get("image", ""), 64, 64)
    if m == "getFeed":
        if app is None:
            return err("Unknown app token")
        secs = app.get("sections", []) + ([app["loginVCSection"]] if "loginVCSection" in app else [])
        for s in secs:
            if s.get("sectionID") == q.get("secID"):
                return feed(s)
        return err("Unknown section")
    if m == "registerEvent":
        with LOCK:
            STATE["events"].append({k: q.get(k, "") for k in ("type", "value", "token")})
        return ok
    email, pw, us = q.get("email", ""), q.get("password", ""), users(d)
    match = email in us and us[email].get("password") == pw
    if m == "loginModule_login":
        return ok if match else err("Wrong email or password")
    if m == "loginModule_signup":
        if not email or not pw:
            return err("Email and password are required")
        if email in us:
            return err("That email is already registered")
        u = {k: q.get(k, "") for k in ("email", "password", "name", "birthday", "city", "school", "platform")}
        u["phone"] = ""
        with LOCK:
            STATE["users"][email] = u
        return ok
    if m == "loginModule_registerPhone":
        if not match:
            return err("Wrong email or password")
        with LOCK:
            STATE["users"][email] = dict(us[email], phone=q.get("phone", ""))
        return ok
    if m == "loginModule_forgot":
        return ok if email in us else err("No account uses that email")
    return err("Unknown method")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    timeout = 60
    tunnel = None  # host of the CONNECT tunnel, once in TLS

    def full_url(self):
        p = getattr(self, "path", "")
        if self.command == "CONNECT" or re.match(r"https?://", p):
            return p
        host = self.headers.get("Host", "") if getattr(self, "headers", None) else ""
        return ("https://%s%s" % (host or self.tunnel, p)) if self.tunnel else "http://%s%s" % (host, p)

    def log_request(self, code="-", size="-"):
        print("%s %s %s" % (getattr(self, "command", None) or "-", self.full_url(), getattr(code, "value", code)), flush=True)

    def log_message(self, fmt, *args):
        sys.stderr.write("%s\n" % (fmt % args))

    def answer(self, code, body, ctype):
        if isinstance(body, dict):
            body, ctype = json.dumps(body), "application/json; charset=utf-8"
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Connection", "close")
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)
        self.close_connection = True

    def do_CONNECT(self):
        host, _, port = self.path.rpartition(":")
        if host not in HOSTS:
            return self.answer(404, "Unknown host\n", "text/plain; charset=utf-8")
        self.send_response(200, "Connection Established")
        self.end_headers()
        self.wfile.flush()
        try:
            self.connection.settimeout(10)  # a client that never starts TLS shows up in the log soon
            conn = CTX.wrap_socket(self.connection, server_side=True)
            conn.settimeout(self.timeout)
        except (ssl.SSLError, OSError) as e:
            self.log_message("TLS handshake with %s failed: %s", self.client_address[0], e)
            self.close_connection = True
            return
        self.connection, self.tunnel = conn, host
        self.rfile, self.wfile = conn.makefile("rb"), conn.makefile("wb")
        self.close_connection = False

    def do_GET(self):
        u = urlsplit(self.path)
        if u.scheme and (u.hostname or "") not in HOSTS:
            return self.answer(404, "Unknown host\n", "text/plain; charset=utf-8")
        path, q = u.path, dict(parse_qsl(u.query, keep_blank_values=True))
        r = re.match(r"/render/w(\d+)/(.+)$", path)
        if r and 0 < int(r.group(1)) <= 4096:
            w = int(r.group(1))
            return self.answer(200, png(unquote(r.group(2)), w), "image/png")
        if path in ("/api/v3/", "/api/v3"):
            try:
                body = api(q)
            except Exception as e:  # a broken data file, say
                return self.answer(500, {"status": "err", "description": "Server error: %s" % e}, None)
            if isinstance(body, bytes):
                return self.answer(200, body, "image/png")
            if isinstance(body, str):
                return self.answer(200, body, "application/rss+xml; charset=utf-8")
            return self.answer(200, body, None)
        self.answer(404, "Not found\n", "text/plain; charset=utf-8")

    do_HEAD = do_GET

    def finish(self):
        try:
            super().finish()
        finally:
            if self.tunnel:
                self.connection.close()


if __name__ == "__main__":
    if len(sys.argv) != 4:
        sys.exit("usage: python3 stubs/server.py PORT DATAFILE WORKDIR")
    port, DATAFILE, workdir = int(sys.argv[1]), sys.argv[2], sys.argv[3]
    os.makedirs(workdir, exist_ok=True)
    CTX = make_cert(workdir)
    data()
    ThreadingHTTPServer.allow_reuse_address = True
    srv = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    srv.daemon_threads = True
    print("listening on 127.0.0.1:%d" % port, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass
