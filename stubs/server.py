#!/usr/bin/env python3
"""Stand-in for the outside servers the Busan bus app calls: the BIMS live-data servers
(RealBus.aspx, Arrival_Infomation.aspx, 011.html.asp, map_Arrival.asp), the app's own
version/DB server (/bsbus/version, /bsbus/db/, /bsbus/db2/) and the transit path search
(/api/pubtrans-search). Every answer is computed from the sample network in busan.json.

Usage: python3 server.py [--port N] [--api-type N] [--app-version X.Y.Z]
                         [--move-seconds N] [--data PATH]
Prints "PORT <n>" once bound. Requests are routed by URL path only; the Host is ignored.
"""
import argparse
import json
import math
import os
import sqlite3
import tempfile
import time
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

NO_BUS = "도착 예정 버스 없음"
MINUTES_PER_STOP = 2


def distance_m(lat1, lon1, lat2, lon2):
    """Great-circle distance in metres."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lon2 - lon1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371000 * 2 * math.asin(math.sqrt(a))


class Network:
    def __init__(self, data, move_seconds):
        self.data = data
        self.move_seconds = move_seconds
        self.started = time.monotonic()
        self.lines = {l["busId"]: l for l in data["lines"]}
        self.by_lineid = {l["lineid"]: l for l in data["lines"] if l["lineid"]}
        self.stops = {s["stopId"]: s for s in data["stops"]}
        self.by_bstop = {s["bstopId"]: s for s in data["stops"]}
        # routes[busId][direction] = ordered stopIds
        self.routes = {b: {int(d): ids for d, ids in r.items()} for b, r in data["routes"].items()}
        self.through = {sid: [] for sid in self.stops}
        for line in data["lines"]:
            for ids in self.routes[line["busId"]].values():
                for sid in ids:
                    self.through[sid].append(line["busId"])

    def positions(self):
        """(bus, index) of every bus still on its route, moved on by the elapsed time."""
        step = 0
        if self.move_seconds > 0:
            step = int((time.monotonic() - self.started) // self.move_seconds)
        for bus in self.data["buses"]:
            idx = bus["index"] + step
            if idx < len(self.routes[bus["busId"]][bus["direction"]]):
                yield bus, idx

    def approaching(self, bus_id, stop_id):
        """[(stops away, bus)] of the line's buses heading for the stop, nearest first."""
        for direction, ids in self.routes.get(bus_id, {}).items():
            if stop_id in ids:
                target = ids.index(stop_id)
                found = [(target - idx, bus) for bus, idx in self.positions()
                         if bus["busId"] == bus_id and bus["direction"] == direction and idx <= target]
                return sorted(found, key=lambda f: f[0])
        return []

    def arrivals(self, lineid, bstop_id):
        # the older page is asked by stop id for a stop without a bstopId
        line, stop = self.by_lineid.get(lineid), self.by_bstop.get(bstop_id) or self.stops.get(bstop_id)
        if not line or not stop:
            return []
        return self.approaching(line["busId"], stop["stopId"])[:2]

    # --- BIMS live data ---
    def real_bus(self, lineid):
        line = self.by_lineid.get(lineid)
        if not line:
            return ""
        standing = {}
        for bus, idx in self.positions():
            if bus["busId"] == line["busId"]:
                standing.setdefault((bus["direction"], idx), bus)
        records, seq = [], 0
        for direction in (1, -1):
            for idx, sid in enumerate(self.routes[line["busId"]].get(direction, [])):
                seq += 1
                stop, bus = self.stops[sid], standing.get((direction, idx))
                records.append("^".join([
                    str(seq), "1" if bus else "0", stop["stopName"], sid, stop["bstopId"], "",
                    str(bus["delay"] if bus else 0), str(direction),
                    "1" if bus and bus["lowFloor"] else "0", stop["stopNo"],
                    bus["busNo"] if bus else "", bus["seats"] if bus else ""]))
        return "|".join(records)

    def arrival_information(self, lineid, bstop_id):
        parts = ["%s@%d@%d" % (bus["busNo"], n * MINUTES_PER_STOP, n)
                 for n, bus in self.arrivals(lineid, bstop_id)]
        return "^".join(parts) + "|" if parts else NO_BUS

    def arrival_page(self, lineid, bstop_id):
        found = self.arrivals(lineid, bstop_id)
        if found:
            rows = ["도착 예정 버스 %d대" % len(found)]
            rows += ["%s번 차량 %d번째 전 정류소 %d분 후 도착 예정입니다." % (bus["busNo"], n, n * MINUTES_PER_STOP)
                     for n, bus in found]
            body = "<br />".join(escape(r) for r in rows)
        else:
            body = "도착 예정 버스가 없습니다."
        return ("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=euc-kr\">"
                "</head><body><p>버스 도착 정보</p><p>%s</p><p>부산광역시 버스정보시스템</p></body></html>" % body)

    def map_arrival(self, stop_id):
        elements = []
        for bus_id in self.through.get(stop_id, []):
            found = self.approaching(bus_id, stop_id)
            stops = str(found[0][0]) if found else "-"
            minutes = str(found[0][0] * MINUTES_PER_STOP) if found else "-"
            elements.append('<bus value0="%s" value4="%s" value5="%s" value6="%s"></bus>'
                            % (escape(self.lines[bus_id]["busName"]), stops, minutes, bus_id))
        return "<html><body><buslist>%s</buslist></body></html>" % "".join(elements)

    # --- transit search ---
    def paths(self, departure, arrival):
        (dlon, dlat), (alon, alat) = departure, arrival
        result = []
        for line in self.data["lines"]:
            best = None
            for ids in self.routes[line["busId"]].values():
                pts = [self.stops[sid] for sid in ids]
                near_d = [distance_m(dlat, dlon, s["lat"], s["lon"]) for s in pts]
                near_a = [distance_m(alat, alon, s["lat"], s["lon"]) for s in pts]
                for i in range(len(pts)):
                    for j in range(i + 1, len(pts)):
                        cost = near_d[i] + near_a[j]
                        if near_d[i] <= 500 and near_a[j] <= 500 and (best is None or cost < best[0]):
                            best = (cost, pts[i]["stopName"], pts[j]["stopName"])
            if best:
                result.append({"busId": line["busId"], "busName": line["busName"],
                               "from": best[1], "to": best[2]})
        return {"paths": result}

    # --- version / database ---
    def build_db(self):
        fd, path = tempfile.mkstemp(suffix=".sqlite")
        os.close(fd)
        try:
            con = sqlite3.connect(path)
            con.executescript(
                "CREATE TABLE BUSLINE(busId TEXT, busType INTEGER, busName TEXT, startStop TEXT, endStop TEXT,"
                " term TEXT, company TEXT, linenm TEXT, lineid TEXT, firstTime TEXT, lastTime TEXT);"
                "CREATE TABLE BUSSTOP(stopNo TEXT, stopId TEXT, stopName TEXT, lat REAL, lon REAL,"
                " throughBusId TEXT, bstopId TEXT);"
                "CREATE TABLE BUSROUTE(busId TEXT, direction INTEGER, seq INTEGER, stopId TEXT, stopName TEXT,"
                " lat REAL, lon REAL);"
                "CREATE TABLE BUSTIME(busId TEXT, stopName TEXT, startTime TEXT, endTime TEXT);")
            cols = ["busId", "busType", "busName", "startStop", "endStop", "term", "company",
                    "linenm", "lineid", "firstTime", "lastTime"]
            con.executemany("INSERT INTO BUSLINE VALUES(?,?,?,?,?,?,?,?,?,?,?)",
                            [[l[c] for c in cols] for l in self.data["lines"]])
            con.executemany("INSERT INTO BUSSTOP VALUES(?,?,?,?,?,?,?)",
                            [(s["stopNo"], s["stopId"], s["stopName"], s["lat"], s["lon"],
                              ",".join(self.through[s["stopId"]]), s["bstopId"]) for s in self.data["stops"]])
            con.executemany("INSERT INTO BUSROUTE VALUES(?,?,?,?,?,?,?)",
                            [(b, d, seq, sid, self.stops[sid]["stopName"], self.stops[sid]["lat"], self.stops[sid]["lon"])
                             for b, r in self.routes.items() for d, ids in r.items()
                             for seq, sid in enumerate(ids, 1)])
            con.executemany("INSERT INTO BUSTIME VALUES(?,?,?,?)",
                            [(t["busId"], t["stopName"], t["startTime"], t["endTime"]) for t in self.data["schedules"]])
            con.commit()
            con.close()
            with open(path, "rb") as f:
                return f.read()
        finally:
            os.remove(path)


def make_handler(net, options, db_bytes):
    class Handler(BaseHTTPRequestHandler):
        def log_message(self, *args):
            pass

        def reply(self, body, ctype, code=200):
            self.send_response(code)
            self.send_header("Content-Type", ctype)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def text(self, text, ctype, charset):
            self.reply(text.encode(charset), "%s; charset=%s" % (ctype, charset))

        def do_POST(self):
            length = int(self.headers.get("Content-Length") or 0)
            self.handle_request(self.rfile.read(length).decode("utf-8", "replace") if length else "")

        def do_GET(self):
            self.handle_request("")

        def handle_request(self, form):
            url = urlsplit(self.path)
            q = {k: v[0] for k, v in parse_qs(form).items()}
            q.update({k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()})
            path = url.path
            host = self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1]
            if path == "/bsbus/version":
                body = {"LAST_APP_VER": options.app_version, "LAST_DB_VER": net.data["dbVersion"],
                        "LAST_DB_URL": "http://%s/bsbus/db/bsbus.sqlite" % host,
                        "SECOND_DB_URL": "http://%s/bsbus/db2/bsbus.sqlite" % host,
                        "LAST_DB_FILE_NAME": "bsbus_download.sqlite",
                        "API_TYPE": str(options.api_type), "NOTICE": net.data["notice"]}
                self.text(json.dumps(body, ensure_ascii=False), "application/json", "utf-8")
            elif path.startswith("/bsbus/db/") or path.startswith("/bsbus/db2/"):
                self.reply(db_bytes, "application/octet-stream")
            elif path == "/bims_web/Ajax/RealBus.aspx":
                self.text(net.real_bus(q.get("lid", "")), "text/plain", "utf-8")
            elif path == "/bims_web/Ajax/Arrival_Infomation.aspx":
                self.text(net.arrival_information(q.get("lid", ""), q.get("bid", "")), "text/html", "euc-kr")
            elif path == "/01/011.html.asp":
                self.text(net.arrival_page(q.get("line_id", ""), q.get("bstop_id", "")), "text/html", "euc-kr")
            elif path == "/busanBIMS/Ajax/map_Arrival.asp":
                self.text(net.map_arrival(q.get("optARSNO", "")), "text/html", "euc-kr")
            elif path == "/api/pubtrans-search":
                try:
                    dep = [float(v) for v in q["departure"].split(",")]
                    arr = [float(v) for v in q["arrival"].split(",")]
                except (KeyError, ValueError):
                    return self.reply(b"bad departure/arrival", "text/plain", 400)
                self.text(json.dumps(net.paths(dep, arr), ensure_ascii=False), "application/json", "utf-8")
            else:
                self.reply(b"not found", "text/plain", 404)

    return Handler


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--api-type", type=int, default=0)
    parser.add_argument("--app-version", default="1.0.0")
    parser.add_argument("--move-seconds", type=float, default=0)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "busan.json"))
    options = parser.parse_args()
    with open(options.data, encoding="utf-8") as f:
        net = Network(json.load(f), options.move_seconds)
    server = ThreadingHTTPServer(("127.0.0.1", options.port), make_handler(net, options, net.build_db()))
    print("PORT %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
