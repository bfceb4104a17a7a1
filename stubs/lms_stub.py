#!/usr/bin/env python3
"""Stand-in for the LMS/WordPress site the app calls; not the real service.

Tiny HTTPS server (Python 3 standard library only) answering the WordPress REST
routes the app uses (see ROUTES) for app-host.example, lms-backend.example
and blog.example alike: routing is by path, the Host header is ignored.
Files beside this script, all part of the stand-in (none of them real):
  students.json     seed students (JSON can't hold comments, hence this note); read
                    at start, then state lives in memory only, never written back.
  cert.pem/key.pem  self-signed cert (SAN = the three names), also copied to
                    src/main/res/raw/osad_cert.crt, the only cert the app trusts.
  hosts             hosts file for the JVM: -Djdk.net.hosts.file=stubs/hosts
Run from any directory (port 443 needs root):  python3 stubs/lms_stub.py
"""
import json
import os
import re
import secrets
import signal
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
HOST, PORT = "127.0.0.1", 443
BILLING = ["billing_address_1", "billing_address_2", "billing_city",
           "billing_state", "billing_postcode", "billing_country"]
EDITABLE = ["first_name", "last_name", "email", "password"] + BILLING
PUBLIC = ["username", "email", "first_name", "last_name"] + BILLING

with open(os.path.join(HERE, "students.json"), encoding="utf-8") as f:
    STUDENTS = {s["id"]: s for s in json.load(f)["students"]}
TOKENS = {}  # token -> student id
LOCK = threading.Lock()


class Fail(Exception):
    """Fail(http_status, code, message): answered as a WordPress-style error."""


def find_student(login):
    login = (login or "").strip().lower()
    for s in STUDENTS.values():
        if login and login in (s["username"].lower(), s["email"].lower()):
            return s
    return None


def public(s):  # the student as the API shows it: id + strings only, never null
    return dict(id=s["id"], **{k: "" if s.get(k) is None else str(s[k]) for k in PUBLIC})


def bearer(headers):
    value = headers.get("Authorization") or ""
    m = re.match(r"\s*Bearer\s+(\S+)\s*$", value, re.I)
    return value, (m.group(1) if m else None)


def login(body, _headers):
    user, password = body.get("username"), body.get("password")
    if not user:
        raise Fail(400, "[jwt_auth] empty_username", "The username field is empty.")
    if not password:
        raise Fail(400, "[jwt_auth] empty_password", "The password field is empty.")
    s = find_student(str(user))
    if s is None:
        raise Fail(403, "[jwt_auth] invalid_username",
                   "Unknown username. Check again or try your email address.")
    if str(password) != s["password"]:
        raise Fail(403, "[jwt_auth] incorrect_password",
                   "The password you entered for the username %s is incorrect." % s["username"])
    token = secrets.token_hex(32)
    TOKENS[token] = s["id"]
    return 200, {"token": token, "user_id": str(s["id"]), "user_email": s["email"],
                 "user_nicename": s["username"],
                 "user_display_name": ("%s %s" % (s["first_name"], s["last_name"])).strip()}


def validate(_body, headers):
    raw, token = bearer(headers)
    if not raw:
        raise Fail(403, "jwt_auth_no_auth_header", "Authorization header not found.")
    if not token:
        raise Fail(403, "jwt_auth_bad_auth_header", "Authorization header malformed.")
    if token not in TOKENS:
        raise Fail(403, "jwt_auth_invalid_token", "Signature verification failed")
    return 200, {"code": "jwt_auth_valid_token", "data": {"status": 200}}


def authorize(headers, sid):
    token = bearer(headers)[1]
    if token not in TOKENS:
        raise Fail(401, "llms_rest_unauthorized_request", "The API credentials were invalid.")
    if sid not in STUDENTS:
        raise Fail(404, "llms_rest_not_found", "Invalid student id.")
    if TOKENS[token] != sid:
        raise Fail(403, "llms_rest_forbidden_request",
                   "You are not authorized to perform this request.")
    return STUDENTS[sid]


def get_student(_body, headers, sid):
    return 200, public(authorize(headers, sid))


def update_student(body, headers, sid):
    s = authorize(headers, sid)
    changes = {k: "" if body[k] is None else str(body[k]) for k in EDITABLE if k in body}
    if "password" in changes and not changes["password"]:
        raise Fail(400, "llms_rest_bad_request", "Password cannot be empty.")
    if "email" in changes:
        email = changes["email"] = changes["email"].strip()
        if "@" not in email:
            raise Fail(400, "llms_rest_bad_request", "Invalid email address.")
        if any(o["email"].lower() == email.lower() for o in STUDENTS.values() if o is not s):
            raise Fail(400, "llms_rest_bad_request", "Email address already in use.")
    s.update(changes)
    return 200, public(s)


def enrollments(_body, headers, sid):
    s = authorize(headers, sid)
    return 200, [{"post_id": m, "student_id": s["id"], "status": "enrolled"}
                 for m in s.get("enrollments", [])]


def lost_password(body, _headers):
    login_ = str(body.get("user_login") or "").strip()
    if not login_:
        raise Fail(400, "empty_username", "Enter a username or email address.")
    if find_student(login_) is None:
        raise Fail(404, "invalid_email" if "@" in login_ else "invalid_username",
                   "There is no account with that username or email address.")
    return 200, {"code": "lost_password_sent", "message": "Password reset email has been sent."}


ROUTES = [  # (methods, path regex, handler); handlers with a group get the id
    ({"POST"}, r"/wp-json/jwt-auth/v1/token", login),
    ({"POST"}, r"/wp-json/jwt-auth/v1/token/validate", validate),
    ({"GET"}, r"/wp-json/llms/v1/students/(\d+)", get_student),
    ({"POST"}, r"/wp-json/llms/v1/students/(\d+)", update_student),
    ({"GET"}, r"/wp-json/llms/v1/students/(\d+)/enrollments", enrollments),
    ({"POST"}, r"/wp-json/wp/v2/users/lost-password", lost_password),
]


class Handler(BaseHTTPRequestHandler):
    server_version = "LMS-stand-in/1.0"

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)  # none (e.g. empty POST) -> 0
        raw = self.rfile.read(length).decode("utf-8", "replace") if length > 0 else ""
        return json.loads(raw) if raw.strip() else {}

    def handle_any(self):
        path = urlsplit(self.path).path
        body = self.read_body()
        try:
            for methods, pattern, fn in ROUTES:
                m = re.fullmatch(pattern, path)
                if m and self.command in methods:
                    with LOCK:
                        args = [int(g) for g in m.groups()]
                        status, payload = fn(body, self.headers, *args)
                    break
            else:
                raise Fail(404, "rest_no_route",
                           "No route was found matching the URL and request method.")
        except Fail as e:
            status, code, message = e.args
            payload = {"code": code, "message": message, "data": {"status": status}}
        data = json.dumps(payload).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = handle_any

    def log_message(self, fmt, *args):
        sys.stderr.write("lms-stub: %s\n" % (fmt % args))


class Server(ThreadingHTTPServer):
    daemon_threads = True
    context = None  # ssl.SSLContext, set in main()

    def finish_request(self, request, client_address):
        # TLS handshake in the per-connection thread, so one slow client can't block accept().
        tls = self.context.wrap_socket(request, server_side=True)
        try:
            super().finish_request(tls, client_address)
        finally:
            self.shutdown_request(tls)

    def handle_error(self, request, client_address):
        err = sys.exc_info()[1]
        if isinstance(err, (ssl.SSLError, ConnectionError, TimeoutError)):
            sys.stderr.write("lms-stub: connection from %s dropped: %s\n" % (client_address[0], err))
        else:
            super().handle_error(request, client_address)


def main():
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
    Server.context = context
    httpd = Server((HOST, PORT), Handler)

    def stop(_signum, _frame):
        raise SystemExit(0)
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    print("LMS stand-in listening on %s:%d" % (HOST, PORT), flush=True)
    try:
        httpd.serve_forever()  # until SIGTERM/SIGINT raise SystemExit(0)
    finally:
        httpd.server_close()
        sys.stderr.write("lms-stub: stopped\n")


if __name__ == "__main__":
    main()
