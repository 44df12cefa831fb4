#!/usr/bin/env python3
"""Stand-in for the vendor's GSApi server (it manages the accounts and commands the machines, so
it is not rebuilt).

Python 3 standard library only. Serves http on 127.0.0.1 (port 80, or the first argument):
- every path under /api/GSApi/ the app calls (Url.java), GET with a query string or POST with a
  form body, each answered with JSON computed from the request and from gsapi_data.json, loaded
  at start; what requests change (accounts, passwords, tokens, devices) stays in memory only;
- the update check and the APK download named by the manifest's meta-data (/app/version.json,
  /app/gse.apk), and the videos' images and pages under /media/.
A request that carries access_token is answered only when it is the token CheckLogin last gave
its Account (or, without Account, a token CheckLogin gave someone).
A second copy that finds the port taken exits 0 quietly.

Data file: accounts (password and profile), types (typename, model), classes (ClassId -> its
types: the app's tiles 1-4 and the type groups its screens route and parse alike), devices by
code (typeid, owner "" when stored unbound, online, enabled, installaddress, productdate and what
the screens read: readings m*, alarm flags a* ("1" = active), qlbj, presets p*, curves c* sampled
every 30 minutes up to now, monivar*), orders (days_ago counted back from today), videos.

Usage: python3 gsapi_server.py [port]
"""
import datetime
import hashlib
import io
import json
import os
import re
import struct
import sys
import threading
import uuid
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HOST = "127.0.0.1"
API = "/api/GSApi/"
UPDATE_PATH, APK_PATH = "/app/version.json", "/app/gse.apk"

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "gsapi_data.json"),
          encoding="utf-8") as f:
    data = json.load(f)
accounts, devices = data["accounts"], data["devices"]
tokens = {}  # account -> the token CheckLogin last gave it
lock = threading.Lock()
EXPIRED = {"result": "False", "Result": "False", "reason": "登录已过期"}


def false(reason, **more):
    return dict(result="False", reason=reason, **more)


def user(q):
    """The account a request acts for: its Account, or the owner of its token."""
    if "Account" in q:
        return q["Account"]
    return next((a for a, t in tokens.items() if t == q.get("access_token")), "")


def visible(account):
    """Codes of the devices the account sees: admin every stored one, others those bound to them."""
    return [c for c, d in devices.items() if account == "admin" or (account and d["owner"] == account)]


def active(d):
    return {k: v for k, v in d.get("alarms", {}).items() if v == "1"}


def day(text):
    m = re.match(r"\s*(\d{4})-(\d{1,2})-(\d{1,2})", text or "")
    return datetime.date(*map(int, m.groups())) if m else None


def iso(text):
    d = day(text)
    return d.strftime("%Y-%m-%dT00:00:00") if d else text


def device_row(code):
    d = devices[code]
    return {"equipmentcode": code, "installaddress": d["installaddress"], "typeid": d["typeid"],
            "model": data["types"].get(d["typeid"], {}).get("model", ""), "online": d["online"],
            "enabled": d["enabled"], "alarmnumber": len(active(d)), "register": 1 if d["owner"] else 0}


def profile(account):
    a = accounts[account]
    return {"result": "True", "data": {k: a[k] for k in ("RealName", "Mobile", "Gender", "Email")}}


# ---- accounts ----

def check_login(q):
    a = accounts.get(q.get("Account", ""))
    if not a or a["password"] != q.get("Password"):
        return false("账号或密码错误")
    tokens[q["Account"]] = uuid.uuid4().hex
    return {"result": "True", "access_token": tokens[q["Account"]], "expires_in": "7200"}


def register_user(q):
    account, password = q.get("Account", ""), q.get("Password", "")
    if not account or not password:
        return false("账号和密码不能为空")
    if account in accounts:
        return false("该账号已注册")
    accounts[account] = {"password": password, "RealName": "", "Mobile": account, "Gender": "男",
                         "Email": ""}
    return {"result": "True"}


def forget_password(q):
    a = accounts.get(q.get("Account", ""))
    if not a:
        return {"result": "false", "reason": "该账号不存在"}
    if not q.get("NewPassword"):
        return {"result": "false", "reason": "新密码不能为空"}
    a["password"] = q["NewPassword"]
    return {"result": "true"}


def modify_password(q):
    account, old = q.get("Account", ""), q.get("OldPassword", "")
    a = accounts.get(account)
    if not a or a["password"] != old:
        return false("原密码错误")
    if q.get("Sign") != hashlib.md5(("gse" + account.lower() + old.lower()).encode("utf-8")).hexdigest():
        return false("签名错误")
    if not q.get("NewPassword"):
        return false("新密码不能为空")
    a["password"] = q["NewPassword"]
    return {"result": "True"}


def get_user_info(q):
    return profile(q["Account"]) if q.get("Account") in accounts else false("该账号不存在")


def update_user_info(q):
    if q.get("Account") not in accounts:
        return false("该账号不存在")
    for k in ("RealName", "Gender", "Email", "Mobile"):
        if k in q:
            accounts[q["Account"]][k] = q[k]
    return profile(q["Account"])


# ---- devices ----

def equipment_list(q):
    types = data["classes"].get(q.get("ClassId", "0"), {}).get("types", [])
    return {"result": "True", "data": [device_row(c) for c in visible(user(q))
                                       if q.get("ClassId", "0") == "0" or devices[c]["typeid"] in types]}


def equipment_type_list(q):
    return {"data": [{"typeid": t, "typename": v["typename"]}
                     for t, v in sorted(data["types"].items(), key=lambda tv: int(tv[0]))]}


def add_product_storage(q):
    if user(q) != "admin":
        return {"result": "false", "tag": "只有管理员可以录入设备", "reason": "3"}
    code, old = q.get("EquipmentCode", "").strip(), devices.get(q.get("EquipmentCode", "").strip())
    if not code or q.get("TypeId") not in data["types"]:
        return {"result": "false", "tag": "设备编码或类型有误", "reason": "0"}
    if old and old["owner"]:
        return {"result": "false", "tag": "设备已被用户注册，不能修改", "reason": "2"}
    if old and q.get("Cmd") != "1":
        return {"result": "false", "tag": "设备已入库", "reason": "1"}
    made = day(q.get("Productdate")) or datetime.date.today()
    devices[code] = {"typeid": q["TypeId"], "owner": "", "online": 0, "enabled": 1,
                     "installaddress": "", "productdate": made.isoformat()}
    if q.get("Secretkey"):
        devices[code]["secretkey"] = q["Secretkey"]
    return {"result": "true"}


def can_register(q):
    d = devices.get(q.get("EquipmentCode", ""))
    if not d:
        return false("0")
    if d["owner"]:
        return false("1")
    return {"result": "True", "reason": "2",
            "data": {"TypeId": d["typeid"], "ProductDate": iso(d["productdate"])}}


def register_device(q):
    d = devices.get(q.get("EquipmentCode", ""))
    if not d or d["owner"]:
        return false("该设备编码无效或已被注册")
    if q.get("Account") not in accounts:
        return false("该账号不存在")
    if q.get("TypeId") in data["types"]:  # the add screen sends 0 for the types it has no label for
        d["typeid"] = q["TypeId"]
    d.update(owner=q["Account"], installaddress=q.get("installAddress", ""),
             productdate=iso(q.get("ProductDate", d["productdate"]))[:10],
             purchasedate=iso(q.get("PurchaseDate", ""))[:10], contact=q.get("Contact", ""),
             phone=q.get("Phone", ""))
    return {"result": "True"}


def update_equipment_info(q):
    code = q.get("EquipmentCode", "")
    if code not in visible(user(q)):
        return false("没有这台设备")
    devices[code]["installaddress"] = q.get("InstallAddress", "")
    return {"result": "True"}


# ---- one device's data ----

def with_device(handler):
    """Answers an unknown EquipmentCode with False, else calls handler(q, code, device)."""
    def wrapped(q):
        code = q.get("EquipmentCode", "")
        if code not in devices:
            return {"result": "False", "Result": "False", "reason": "设备编码不存在"}
        return handler(q, code, devices[code])
    return wrapped


@with_device
def get_alarm(q, code, d):
    return {"result": "True", "data": dict(TypeId=d["typeid"], **active(d))}


def get_alarm_info(q):
    codes = [q["EquipmentCode"]] if q.get("EquipmentCode") else visible(user(q))
    rows = []
    for c in filter(devices.__contains__, codes):
        d = devices[c]
        row = {"equipmentcode": c, "typeid": d["typeid"], "installaddress": d["installaddress"],
               "alarmnumber": len(active(d)), "qlbj": d.get("qlbj", "0")}
        rows.append(dict(row, **d.get("alarms", {})))
    return {"result": "True", "data": rows}


@with_device
def monitor_info(q, code, d):
    if not d["online"]:
        return {"Result": "False", "reason": "设备离线"}
    return {"Result": "True", "data": dict(d.get("readings", {}), **d.get("alarms", {}))}


@with_device
def param_setting(q, code, d):
    return {"result": "True", "data": d.get("presets", {})}


@with_device
def curve_info(q, code, d):
    now = datetime.datetime.now()
    last = now.replace(minute=now.minute // 30 * 30, second=0, microsecond=0)
    out = {"equipmentcode": code}
    for name in filter(None, q.get("CurveNameStr", "").split(",")):
        values = d.get("curves", {}).get(name)
        out[name] = ",".join(map(str, values)) if values else "null"
        out["dt" + name[1:]] = last.strftime("%Y-%m-%dT%H:%M:%S")
    return {"result": "True", "data": out}


@with_device
def monitor_cmd(q, code, d):
    d["command"] = {"Frequency": q.get("Frequency", ""), "TimeRange": q.get("TimeRange", "")}
    return {"Result": "True" if d["online"] else "False"}


@with_device
def order_info(q, code, d):
    start, end, by = day(q.get("startdate")), day(q.get("enddate")), q.get("query")
    if not start or not end or by not in ("cuptype", "payway"):
        return false("参数错误")
    today, sums = datetime.date.today(), {}
    for o in data["orders"]:
        if o["code"] == code and start <= today - datetime.timedelta(days=o["days_ago"]) <= end:
            s = sums.setdefault(o[by], {by: o[by], "sumnumber": 0, "sumactamount": 0,
                                        "sumhaschange": 0, "sumpayamount": 0})
            s["sumnumber"] += 1
            s["sumactamount"] += o["actamount"]
            s["sumhaschange"] += o["haschange"]
            s["sumpayamount"] += o["payamount"]
    keys = [by, "sumnumber"] if by == "cuptype" else [by, "sumactamount", "sumhaschange", "sumpayamount"]
    return {"result": "True", "data": [{k: sums[v][k] for k in keys} for v in sorted(sums)]}


@with_device
def equipment_info(q, code, d):
    names = [n.strip() for n in q.get("query", "").split(",")]
    return {"result": "True", "data": [{n: d["monivar"][n] for n in names if n in d.get("monivar", {})}]}


def video_list(q):
    return {"result": "True", "data": data["videos"]}


ROUTES = {
    "CheckLogin": check_login, "AppRegisterU": register_user, "AppForgetPassword": forget_password,
    "AppModifyPassword": modify_password, "AppGetUserInfo": get_user_info,
    "AppUpdateUserInfo": update_user_info, "GetEquipmentList": equipment_list,
    "GetEquipmentTypeList": equipment_type_list, "AppAddProductStorage": add_product_storage,
    "AppCanRegisterE": can_register, "AppRegisterE": register_device,
    "UpdateEquipmentInfo": update_equipment_info, "GetAlarm": get_alarm, "GetAlarmInfo": get_alarm_info,
    "GetMonitorinfo": monitor_info, "GetParamSetting": param_setting, "GetCurveInfo": curve_info,
    "AppMonitorCmd": monitor_cmd, "GetOrderInfo": order_info, "GetEquipmentInfo": equipment_info,
    "AppGetVideoList": video_list,
}


def authorized(q):
    if "access_token" not in q:
        return True
    if "Account" in q:
        return tokens.get(q["Account"]) == q["access_token"]
    return q["access_token"] in tokens.values()


# ---- files named by the data ----

def png():
    """A 1x1 PNG."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 1, 1, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"\x00\x6a\xca\xfd")) + chunk(b"IEND", b""))


def apk():
    """A small ZIP standing in for the newest APK."""
    newest = max(data["app_versions"], key=lambda v: v["versionCode"])
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr("placeholder.txt", "placeholder APK, versionCode %d, versionName %s\n"
                   % (newest["versionCode"], newest["versionName"]))
    return buf.getvalue()


def media(path):
    for v in data["videos"]:
        if urlsplit(v["image"]).path == path:
            return "image/png", png()
        if urlsplit(v["mp4_src"]).path == path:
            page = ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head>'
                    '<body><h1>%s</h1><img src="%s"></body></html>' % (v["title"], v["title"], v["image"]))
            return "text/html; charset=utf-8", page.encode("utf-8")
    return None


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer(b"")

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

    def answer(self, body):
        url = urlsplit(self.path)
        q = dict(parse_qsl(url.query, keep_blank_values=True, encoding="utf-8"))
        q.update(parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True, encoding="utf-8"))
        if url.path == UPDATE_PATH:
            return self.send_json({"version": max(v["versionCode"] for v in data["app_versions"])})
        if url.path == APK_PATH:
            return self.send(200, "application/vnd.android.package-archive", apk())
        file = media(url.path) if url.path.startswith("/media/") else None
        if file:
            return self.send(200, *file)
        handler = ROUTES.get(url.path[len(API):]) if url.path.startswith(API) else None
        if not handler:
            return self.send_json(false("没有这个接口"), 404)
        with lock:
            reply = handler(q) if authorized(q) else EXPIRED
        self.send_json(reply)

    def send_json(self, reply, status=200):
        payload = json.dumps(reply, ensure_ascii=False).encode("utf-8")
        self.send(status, "application/json; charset=utf-8", payload)

    def send(self, status, kind, payload):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def log_message(self, format, *args):
        pass  # quiet: one line at start only


class Server(ThreadingHTTPServer):
    allow_reuse_port = False  # a second copy must fail to bind, not share the port
    daemon_threads = True


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    try:
        server = Server((HOST, port), Handler)
    except OSError:
        sys.exit(0)  # another copy holds the port
    print("gsapi_server listening on http://%s:%d" % (HOST, port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
