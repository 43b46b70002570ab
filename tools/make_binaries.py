#!/usr/bin/env python3
"""Builds the app's binary files from text, so that none is kept in git.

usage: make_binaries.py RES_DIR ASSETS_DIR
  RES_DIR/drawable/*.png   plain placeholder art: one solid shape each, in colours that tell a
                           control's states apart and keep the text that the code puts on it readable
  ASSETS_DIR/NBTY.sqlite   the bundled database, from src/main/db/NBTY.sql
"""
import os
import sqlite3
import struct
import sys
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))

# name: (width, height, colour, shape)
ART = {
    "icon": (48, 48, "E8731E", "rect"),
    # coupon tabs: light when chosen (orange text), dark when not (light grey text)
    "coupon_segment_available_active": (60, 24, "E8F5E9", "rect"),
    "coupon_segment_available_inactive": (60, 24, "1B5E20", "rect"),
    "coupon_segment_used_active": (60, 24, "E3F2FD", "rect"),
    "coupon_segment_used_inactive": (60, 24, "0D47A1", "rect"),
    "coupon_segment_expired_active": (60, 24, "FFEBEE", "rect"),
    "coupon_segment_expired_inactive": (60, 24, "B71C1C", "rect"),
    # profile tabs: black or orange text on both
    "myprofile_segment_membership_active": (60, 24, "FFE0B2", "rect"),
    "myprofile_segment_membership_inactive": (60, 24, "EEEEEE", "rect"),
    "myprofile_segment_contact_active": (60, 24, "FFE0B2", "rect"),
    "myprofile_segment_contact_inactive": (60, 24, "EEEEEE", "rect"),
    "dropdown": (16, 16, "E0E0E0", "rect"),
    "dropsmall": (10, 10, "EEEEEE", "rect"),
    "help_01": (120, 200, "90CAF9", "rect"),
    "help_02": (120, 200, "A5D6A7", "rect"),
    "ic_button_active_coupon": (80, 32, "5D4037", "rect"),
    "landing_gray_coupons": (80, 32, "757575", "rect"),
    "inactive_bar_bg": (80, 24, "BDBDBD", "rect"),
    "ic_calendar": (24, 24, "5D4037", "rect"),
    # coupon counts: white text on the chosen tab's, grey text on the others'
    "ic_notification": (24, 24, "E65100", "circle"),
    "ic_notification_gray": (24, 24, "E0E0E0", "circle"),
    "ic_silder_active": (12, 12, "E8731E", "circle"),
    "ic_silder_inactive": (12, 12, "BDBDBD", "circle"),
    "qr1": (64, 64, "212121", "rect"),
    "welcome_check_active": (24, 24, "2E7D32", "rect"),
    "welcome_check_inactive": (24, 24, "E0E0E0", "rect"),
}


def png(path, width, height, colour, shape):
    pixel = bytes(int(colour[i:i + 2], 16) for i in (0, 2, 4)) + b"\xff"
    radius = min(width, height) / 2
    rows = b""
    for y in range(height):
        rows += b"\x00"
        for x in range(width):
            inside = shape == "rect" or (x + 0.5 - width / 2) ** 2 + (y + 0.5 - height / 2) ** 2 <= radius ** 2
            rows += pixel if inside else b"\x00\x00\x00\x00"

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    with open(path, "wb") as out:
        out.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
                  + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def main(res_dir, assets_dir):
    os.makedirs(os.path.join(res_dir, "drawable"), exist_ok=True)
    for name, spec in ART.items():
        png(os.path.join(res_dir, "drawable", name + ".png"), *spec)
    os.makedirs(assets_dir, exist_ok=True)
    database = os.path.join(assets_dir, "NBTY.sqlite")
    if os.path.exists(database):
        os.remove(database)
    with open(os.path.join(HERE, "..", "src", "main", "db", "NBTY.sql")) as schema:
        connection = sqlite3.connect(database)
        connection.executescript(schema.read())
        connection.commit()
        connection.close()


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
