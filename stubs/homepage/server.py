#!/usr/bin/env python3
"""HTTPS stand-in for the program's homepage (feeds, config.json, engine zip, networks, sounds).

Serves site/ beside this file at https://localhost:PORT/ (default 8443) with the self-signed
certificate cert.pem/key.pem (make-cert.sh). Before serving it makes the files that are not kept
in git: blank PNG placeholders (img/), the stone sounds (storage/move.wav, storage/capture.wav),
the engine zip holding the stand-in engine as "katago" (engines/), a tiny Leela Zero network
(../leelaz-weights.py) and a stand-in KataGo model (networks/).
Usage: server.py [PORT]
"""
import functools
import gzip
import http.server
import math
import os
import shutil
import ssl
import struct
import subprocess
import sys
import tempfile
import wave
import zipfile
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
SITE = os.path.join(HERE, "site")
BASE = "https://localhost:8443/"


def png(path, width, height):
    """A blank light grey RGB image."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\x00" + b"\xdd\xdd\xdd" * width for _ in range(height))
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def wav(path, clicks, seconds):
    """Stone clicks: short decaying tones starting at the given times."""
    rate = 22050
    samples = []
    for n in range(int(rate * seconds)):
        t = n / rate
        v = sum(math.exp(-(t - c) * 90) * math.sin(2 * math.pi * 1700 * (t - c)) for c in clicks if t >= c)
        samples.append(int(max(-1.0, min(1.0, 0.6 * v)) * 32767))
    with wave.open(path, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(struct.pack("<%dh" % len(samples), *samples))


def build():
    for d in ("img", "storage", "engines", "networks"):
        os.makedirs(os.path.join(SITE, d), exist_ok=True)
    png(os.path.join(SITE, "img", "book.png"), 80, 110)
    png(os.path.join(SITE, "img", "video.png"), 120, 90)
    wav(os.path.join(SITE, "storage", "move.wav"), [0.0], 0.08)
    wav(os.path.join(SITE, "storage", "capture.wav"), [0.0, 0.06, 0.13], 0.25)
    with zipfile.ZipFile(os.path.join(SITE, "engines", "katago-stand-in.zip"), "w", zipfile.ZIP_DEFLATED) as z:
        engine = zipfile.ZipInfo("katago")
        engine.external_attr = 0o100755 << 16
        with open(os.path.join(HERE, "..", "engine", "gtp-stand-in.py"), "rb") as f:
            z.writestr(engine, f.read())
        z.writestr("default_gtp.cfg", "# settings file of the stand-in engine, which reads none\n")
    with gzip.open(os.path.join(SITE, "networks", "katago-stand-in.bin.gz"), "wt") as f:
        f.write("model of the stand-in engine, which needs none\n")
    weights = os.path.join(SITE, "networks", "leelaz-tiny.txt.gz")
    if not os.path.exists(weights):
        subprocess.run([sys.executable, os.path.join(HERE, "..", "leelaz-weights.py"), weights], check=True)


def site_for(port):
    """site/ itself, or for another port a copy whose text files name that port."""
    if port == 8443:
        return SITE
    root = tempfile.mkdtemp(prefix="homepage-")
    shutil.copytree(SITE, root, dirs_exist_ok=True)
    for d, _, files in os.walk(root):
        for name in files:
            if name.endswith((".json", ".html")) or "." not in name:
                path = os.path.join(d, name)
                with open(path, encoding="utf-8") as f:
                    text = f.read().replace(BASE, "https://localhost:%d/" % port)
                with open(path, "w", encoding="utf-8") as f:
                    f.write(text)
    return root


class Handler(http.server.SimpleHTTPRequestHandler):
    # the feeds (fr, tweets/get, aws/s, yt/s) have no extension
    extensions_map = {**http.server.SimpleHTTPRequestHandler.extensions_map, "": "application/json"}


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8443
    build()
    server = http.server.ThreadingHTTPServer(("localhost", port), functools.partial(Handler, directory=site_for(port)))
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("serving https://localhost:%d/" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
