#!/usr/bin/env python3
"""Builds the app's SQLite assets from the SQL beside them.

Each folder data/assets/<path>/<Name> whose name has a dot (Ch103.db, X.sqlite3) holds .sql files;
they run in name order into a new database written to <out>/<path>/<Name>, and <out> is packed
into the app as an asset folder. Usage: make_databases.py <out>
"""
import os
import sqlite3
import sys

here = os.path.join(os.path.dirname(os.path.abspath(__file__)), "assets")
out = sys.argv[1]
for folder, dirs, files in os.walk(here):
    name = os.path.basename(folder)
    if "." not in name:
        continue
    dirs[:] = []
    target = os.path.join(out, os.path.relpath(folder, here))
    os.makedirs(os.path.dirname(target), exist_ok=True)
    if os.path.exists(target):
        os.remove(target)
    db = sqlite3.connect(target)
    for sql in sorted(f for f in files if f.endswith(".sql")):
        with open(os.path.join(folder, sql), encoding="utf-8") as f:
            db.executescript(f.read())
    db.commit()
    db.close()
