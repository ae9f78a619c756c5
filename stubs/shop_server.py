#!/usr/bin/env python3
"""Stand-in for the TV shopping channel's shop backend, which cannot be had here.

A small working HTTP server: every answer is worked out from shop_data.json and the clock, in
the JSON shapes the app reads (Startup, NewList, ProductList, Show, ShowList, FullProduct and the
Basket models). Baskets live in memory. URLs it hands out point back at the host it was asked by.

    python3 stubs/shop_server.py [--port 80] [--data stubs/shop_data.json]
"""
import argparse
import json
import os
import re
import struct
import threading
import time
import zlib
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = {}
PRODUCTS = {}
BASKETS = {}
LOCK = threading.Lock()
NEXT_BASKET = [1000]

STATUS_PROCESSING, STATUS_ERROR, STATUS_CONFIRM = 0, 2, 3


def load(path):
    with open(path, encoding="utf-8") as f:
        DATA.update(json.load(f))
    for p in DATA["products"]:
        PRODUCTS[p["code"]] = p


def money(v):
    return round(v + 1e-9, 2)


# ---- products -------------------------------------------------------------------------------

def variants(p):
    """Each variant with its codes: '000' marks a dimension the product does not use."""
    out = []
    v1s = sorted({v.get("v1", "") for v in p["variants"]})
    v2s = sorted({v.get("v2", "") for v in p["variants"]})
    for v in p["variants"]:
        c1 = "%02d" % (v1s.index(v["v1"]) + 1) if "v1" in v else "000"
        c2 = "%02d" % (v2s.index(v["v2"]) + 1) if "v2" in v else "000"
        out.append({"Variant1Description": v.get("v1", ""), "Variant2Description": v.get("v2", ""),
                    "Variant1Code": c1, "Variant2Code": c2,
                    "ISISVariant1Id": int(c1), "ISISVariant2Id": int(c2),
                    "ISISProductCode": "%s-%s-%s" % (p["code"], c1, c2),
                    "StockLevel": str(v["stock"]), "IsLowStock": 0 < v["stock"] <= 5,
                    "stock": v["stock"]})
    return out


def stock_status(p):
    total = sum(v["stock"] for v in p["variants"])
    return 0 if total == 0 else (1 if total <= 5 else 2)


def thumb(base, name):
    return "%s/thumbs/%s.png" % (base, name)


def product_item(base, p, airtimes=None):
    item = {"itemcode": p["code"], "description": p["name"], "imagethumbnail": thumb(base, p["code"]),
            "price": "%.2f" % p["price"], "showpreviousprice": p["previousPrice"] > 0,
            "previousprice": "%.2f" % p["previousPrice"], "promo": bool(p["promotions"]),
            "stockstatus": stock_status(p), "variants": any("v1" in v for v in p["variants"]),
            "productoftheday": p["pick"], "producturl": "%s/web/products/%s" % (base, p["code"])}
    if airtimes is not None:
        item["airtimes"] = airtimes
    return item


def full_product(base, p):
    return {"IsisStyleCode": p["code"], "Name": p["name"], "Headline": p["headline"],
            "IsisStyleId": int(p["code"]), "MinQuantity": 1, "MaxQuantity": 10,
            "IsInStock": stock_status(p) > 0,
            "PricingModel": {"Price": p["price"], "PreviousPrice": p["previousPrice"],
                             "ShowPreviousPrice": p["previousPrice"] > 0,
                             "PostageAndPackaging": DATA["postage"]},
            "FlexiPayModel": {"HeaderText": p["flexipay"][0] if p["flexipay"] else "",
                              "FlexiPayPlans": p["flexipay"]},
            "Images": [thumb(base, p["code"])],
            "AvailableVariants": [{k: v for k, v in x.items() if k != "stock"} for x in variants(p)],
            "ApplicablePromotions": [{"Id": i + 1, "Name": t, "HTML": t} for i, t in enumerate(p["promotions"])]}


# ---- shows and schedule ----------------------------------------------------------------------

def day_start(offset, now=None):
    now = now or datetime.now()
    return datetime(now.year, now.month, now.day) + timedelta(days=offset)


def shows_of_day(base, start_of_day):
    """The day is cut into shows of showMinutes each; which show runs in a slot follows from the
    slot's place since the epoch, so every day has its own running order."""
    minutes = DATA["showMinutes"]
    slots = 24 * 60 // minutes
    now = time.time()
    out = []
    for i in range(slots):
        start = start_of_day + timedelta(minutes=i * minutes)
        end = start + timedelta(minutes=minutes)
        out.append(show(base, start, end, now))
    return out


def show(base, start, end, now):
    ts, te = int(start.timestamp()), int(end.timestamp())
    data = DATA["shows"][(ts // (DATA["showMinutes"] * 60)) % len(DATA["shows"])]
    code = start.strftime("%Y%m%d%H%M")
    aired = ts - 180 <= now
    stream = "%s/streams/%s.m3u8" % (base, code) if aired else ""
    mp4 = "%s/streams/%s.mp4" % (base, code) if aired else ""
    codes = data["products"]
    part = (te - ts) // len(codes)
    items = [product_item(base, PRODUCTS[c], [{"startseconds": k * part, "endseconds": (k + 1) * part - 1}])
             for k, c in enumerate(codes)]
    return {"showId": code, "title": data["title"], "description": data["description"],
            "streamurl": {"http_m3u": stream, "rtsp_mp4": {"500": mp4.replace("http", "rtsp", 1), "800": "", "1200": ""},
                          "http_mp4": {"500": mp4, "800": mp4, "1200": mp4}},
            "imagethumbnail": thumb(base, "show" + code), "showstarttime": ts, "showendtime": te, "items": items}


def schedule(base, offset):
    start = day_start(offset)
    return {"date": int(start.timestamp()), "time": int(time.time()), "items": shows_of_day(base, start)}


def live_show(base):
    now = time.time()
    for s in shows_of_day(base, day_start(0)):
        if s["showstarttime"] <= now < s["showendtime"]:
            return s


def show_by_code(base, code):
    try:
        start = datetime.strptime(code, "%Y%m%d%H%M")
    except ValueError:
        return None
    for s in shows_of_day(base, datetime(start.year, start.month, start.day)):
        if s["showId"] == code:
            return s


# ---- baskets ---------------------------------------------------------------------------------

def basket_view(base, bid):
    b = BASKETS.get(bid)
    if b is None or b["completed"]:
        return {"BasketId": 0, "BasketExists": False, "ItemCount": 0, "OrderTotal": 0, "Subtotal": 0,
                "TotalDiscount": 0, "TotalPostageAndPackaging": 0, "EstimatedTax": 0, "BasketItems": []}
    items, subtotal, discount, flexi = [], 0.0, 0.0, False
    for n, line in enumerate(b["lines"]):
        p = PRODUCTS[line["style"]]
        total = p["price"] * line["qty"]
        subtotal += total
        if p["promotions"] and line["qty"] > 1:
            discount += p["price"] * 0.1 * (line["qty"] - 1)    # 10% off every further unit
        flexi = flexi or bool(p["flexipay"])
        v = line["variant"]
        combined = " / ".join(x for x in (v["Variant1Description"], v["Variant2Description"]) if x)
        items.append({"BasketItemId": bid * 100 + n, "ISISProductCode": v["ISISProductCode"],
                      "StyleDescription": p["name"], "VariantCombinedDescription": combined,
                      "ProductVariant1Description": v["Variant1Description"],
                      "ProductVariant2Description": v["Variant2Description"],
                      "ProductVariantCombinedDescription": combined,
                      "Quantity": line["qty"], "MinQuantity": 1, "MaxQuantity": 10, "Total": money(total),
                      "ImageUrl": thumb(base, p["code"]), "StyleId": int(p["code"])})
    postage = 0.0 if not items or subtotal >= DATA["freePostageFrom"] else DATA["postage"]
    order = money(subtotal - discount + postage)
    vat = money(order * DATA["vatRate"] / (1 + DATA["vatRate"]))
    return {"BasketId": bid, "BasketExists": True, "StyleId": items[-1]["StyleId"] if items else "",
            "OrderTotal": order, "Subtotal": money(subtotal), "TotalDiscount": money(discount),
            "TotalDiscountVouchers": 0, "TotalPromotionalDiscount": money(discount),
            "TotalPostageAndPackaging": postage, "VAT": vat, "IsAvailableForFlexiPay": flexi,
            "ItemCount": sum(l["qty"] for l in b["lines"]), "EstimatedTax": vat, "BasketItems": items}


def add_line(bid, body):
    """Adds the chosen variant; an unknown style or a variant without stock is refused with an
    empty style code."""
    refused = {"BasketId": bid, "IsisStyleCode": "", "Quantity": 0, "HasAdded": False}
    p = PRODUCTS.get(body.get("IsisStyleCode", ""))
    if p is None:
        return refused
    c1 = body.get("FullVariantCodeOne", "").split("~")[0] or "000"
    c2 = body.get("FullVariantCodeTwo", "").split("~")[0] or "000"
    match = [v for v in variants(p) if v["Variant1Code"] == c1 and v["Variant2Code"] == c2]
    qty = int(body.get("Quantity") or 1)
    if not match or match[0]["stock"] < qty:
        return refused
    if bid not in BASKETS or BASKETS[bid]["completed"]:
        bid = NEXT_BASKET[0]
        NEXT_BASKET[0] += 1
        BASKETS[bid] = {"lines": [], "completed": False}
    lines = BASKETS[bid]["lines"]
    same = [l for l in lines if l["variant"]["ISISProductCode"] == match[0]["ISISProductCode"]]
    if same:
        same[0]["qty"] += qty
    else:
        lines.append({"style": p["code"], "variant": match[0], "qty": qty})
    return {"BasketId": bid, "IsisStyleCode": p["code"], "Quantity": qty, "HasAdded": True,
            "FullVariantCodeOne": body.get("FullVariantCodeOne"), "FullVariantCodeTwo": body.get("FullVariantCodeTwo")}


def find_line(bid, code):
    b = BASKETS.get(bid)
    if b and not b["completed"]:
        for l in b["lines"]:
            if l["variant"]["ISISProductCode"] == code:
                return b, l
    return b, None


# ---- pages and images ------------------------------------------------------------------------

def page(title, body, status=None):
    hidden = '<input type="hidden" id="mobile_status" value="%d"/>' % status if status is not None else ""
    return "<html><head><title>%s</title></head><body><h1>%s</h1>%s%s</body></html>" % (title, title, body, hidden)


def png(name):
    """A small one-colour image; the colour follows from the name."""
    c = zlib.crc32(name.encode())
    rgb = bytes(((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff))
    w, h = 32, 24
    raw = b"".join(b"\x00" + rgb * w for _ in range(h))

    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


# ---- HTTP ------------------------------------------------------------------------------------

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def base(self):
        return "http://" + (self.headers.get("Host") or "localhost")

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = (json.dumps(body) if ctype.startswith("application/json") else body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Connection", "close")    # no kept-alive connections for the app's pools to go stale
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        try:
            return json.loads(self.rfile.read(n) or b"{}")
        except ValueError:
            return {}

    def log_message(self, fmt, *args):
        if os.environ.get("SHOP_SERVER_LOG"):
            BaseHTTPRequestHandler.log_message(self, fmt, *args)

    def do_GET(self):
        base, path = self.base(), self.path.split("?")[0]
        m = re.fullmatch(r"/(\w+)(?:/([^/]*))?(?:/(\w+))?", path)
        if not m:
            return self.send(404, {"error": "not found"})
        what, arg, sub = m.groups()
        html = "text/html; charset=utf-8"
        if what == "startup":
            menu = [{"title": i["title"], "linkAddress": "%s/pages/%s" % (base, i["page"]) if "page" in i else "",
                     "webview": "page" in i, "level": 0} for i in DATA["moreMenu"]]
            return self.send(200, {
                "newsUrl": base + "/news", "todayPicksUrl": base + "/picks", "specialOffersUrl": base + "/offers",
                "liveShowUrl": base + "/live", "vodShowUrl": base + "/shows/%s", "scheduleUrl": base + "/schedule/%d",
                "productWebUrl": base + "/web/%s", "trackingUrl": "%s?channel=%s&item=%s&date=%s",
                "basketUrl": base + "/baskets/%s", "checkoutUrl": base + "/checkout/%s",
                "productUrl": base + "/products/%s", "currencySymbol": DATA["currency"], "serviceVersion": "1",
                "moreMenu": menu})
        if what == "news" and arg is None:
            return self.send(200, {"items": [{"title": n["title"], "link": "%s/pages/%s" % (base, n["page"])}
                                             for n in DATA["news"]]})
        if what in ("picks", "offers"):
            ps = [p for p in DATA["products"] if (p["pick"] if what == "picks" else p["previousPrice"] > p["price"])]
            if what == "picks" and ps:
                k = datetime.now().timetuple().tm_yday % len(ps)    # a new pick leads every day
                ps = ps[k:] + ps[:k]
            return self.send(200, {"date": int(time.time()), "items": [product_item(base, p) for p in ps]})
        if what == "live":
            return self.send(200, live_show(base))
        if what == "shows":
            s = show_by_code(base, arg or "")
            return self.send(200, s) if s else self.send(404, {"error": "no such show"})
        if what == "schedule" and re.fullmatch(r"-?\d+", arg or ""):
            offset = int(arg)
            if -2 <= offset <= 7:
                return self.send(200, schedule(base, offset))
            return self.send(404, {"error": "no schedule for that day"})
        if what == "products" and arg in PRODUCTS:
            return self.send(200, full_product(base, PRODUCTS[arg]))
        if what == "baskets":
            with LOCK:
                return self.send(200, basket_view(base, int(arg) if (arg or "").isdigit() else 0))
        if what == "checkout":
            with LOCK:
                bid = int(arg) if (arg or "").isdigit() else 0
                view = basket_view(base, bid)
                if not view["BasketItems"]:
                    return self.send(200, page("Checkout", "<p>Your basket is empty.</p>", STATUS_ERROR), html)
                if sub == "confirm":
                    BASKETS[bid]["completed"] = True
                    return self.send(200, page("Order placed", "<p>Order %d: %s%.2f</p>"
                                               '<button onclick="AndroidCheckoutProcess.checkoutComplete()">Finish</button>'
                                               % (bid, DATA["currency"], view["OrderTotal"]), STATUS_CONFIRM), html)
                lines = "".join("<li>%d x %s</li>" % (i["Quantity"], i["StyleDescription"]) for i in view["BasketItems"])
                return self.send(200, page("Checkout", "<ul>%s</ul><p>Total %s%.2f</p><a href=\"/checkout/%d/confirm\">Place order</a>"
                                           % (lines, DATA["currency"], view["OrderTotal"], bid), STATUS_PROCESSING), html)
        if what == "pages" and arg in DATA["pages"]:
            return self.send(200, page(arg.capitalize(), "<p>%s</p>" % DATA["pages"][arg]), html)
        if what == "web" and arg in PRODUCTS:
            p = PRODUCTS[arg]
            return self.send(200, page(p["name"], "<p>%s</p><p>%s%.2f</p>" % (p["headline"], DATA["currency"], p["price"])), html)
        if what == "thumbs" and arg:
            # No image/* type: the JVM's URL.getContent() would hand such a body to AWT.
            return self.send(200, png(arg), "application/octet-stream")
        if what == "streams" and arg:
            return self.send(200, "#EXTM3U\n#EXT-X-ENDLIST\n", "application/vnd.apple.mpegurl")
        return self.send(404, {"error": "not found"})

    def basket_call(self, action):
        m = re.fullmatch(r"/baskets/(\d+)", self.path.split("?")[0])
        if not m:
            return self.send(404, {"error": "not found"})
        bid, body = int(m.group(1)), self.body()
        with LOCK:
            self.send(200, action(bid, body))

    def do_POST(self):
        self.basket_call(add_line)

    def do_PUT(self):
        def update(bid, body):
            b, line = find_line(bid, body.get("UpdateISISProductCode"))
            qty = int(body.get("UpdateQuantity") or 0)
            ok = line is not None and 0 < qty <= line["variant"]["stock"]
            if ok:
                line["qty"] = qty
            return dict(body, Success="true" if ok else "false")
        self.basket_call(update)

    def do_DELETE(self):
        def remove(bid, body):
            b, line = find_line(bid, body.get("IsisProductCode"))
            if line is not None:
                b["lines"].remove(line)
            return {"BasketId": str(bid), "Success": line is not None, "IsisProductCode": body.get("IsisProductCode")}
        self.basket_call(remove)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=int(os.environ.get("SHOP_SERVER_PORT", 80)))
    ap.add_argument("--data", default=os.path.join(here, "shop_data.json"))
    args = ap.parse_args()
    load(args.data)
    # The app opens about fifteen connections at once; the default queue of five drops some,
    # and each dropped connection stalls its request for seconds.
    ThreadingHTTPServer.request_queue_size = 64
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("shop server on http://localhost:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
