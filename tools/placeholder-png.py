#!/usr/bin/env python3
"""Writes a placeholder PNG: one solid shape (rect, round or circle) in one colour on a clear ground.
usage: placeholder-png.py OUT.png WIDTH HEIGHT RRGGBB [rect|round|circle]"""
import struct, sys, zlib

out, w, h, rgb = sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4]
shape = sys.argv[5] if len(sys.argv) > 5 else "rect"
r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
rad = min(w, h) / 2 if shape == "circle" else (min(w, h) / 5 if shape == "round" else 0)

def inside(x, y):
    cx, cy = min(max(x + .5, rad), w - rad), min(max(y + .5, rad), h - rad)
    return (x + .5 - cx) ** 2 + (y + .5 - cy) ** 2 <= rad * rad

rows = b"".join(b"\0" + b"".join(bytes((r, g, b, 255 if inside(x, y) else 0)) for x in range(w)) for y in range(h))
chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
open(out, "wb").write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                      + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))
