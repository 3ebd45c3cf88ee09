#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml so that aapt gives each resource
under src/main/res the number R.java already holds. Run from the project's root after
adding a resource."""
import glob, os, re

RES = "src/main/res"
r = {}
kind = None
for line in open("src/main/java/com/soldavan/soukuai/R.java", encoding="utf-8"):
	m = re.match(r"\s*public static final class (\w+)", line)
	if m:
		kind = m.group(1)
	m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
	if m and kind != "styleable":
		r[(kind, m.group(1))] = int(m.group(2)) & 0xffffffff

found, ids = set(), set()
for path in glob.glob(RES + "/*/*"):
	folder, name = path.split("/")[-2:]
	base = folder.split("-")[0]
	text = open(path, encoding="utf-8", errors="replace").read() if path.endswith(".xml") else ""
	ids.update(re.findall(r'@\+id/(\w+)', text))
	if base != "values":
		found.add((base, name.split(".")[0]))
		continue
	if name in ("public.xml", "ids.xml"):
		continue
	for tag, attrs in re.findall(r"<(string-array|integer-array|array|string|color|dimen|style|bool|integer|item|attr|plurals)\b([^>]*)>", text):
		n = re.search(r'name="([^"]+)"', attrs)
		t = re.search(r'type="(\w+)"', attrs)
		kind = {"string-array": "array", "integer-array": "array", "item": t.group(1) if t else None}.get(tag, tag)
		if n and kind:
			found.add((kind, n.group(1)))
			if kind == "id":
				ids.add(n.group(1))
found |= {("id", i) for i in ids}

def rname(kind, name):
	return kind, name.replace(".", "_")

with open(RES + "/values/ids.xml", "w", encoding="utf-8") as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for i in sorted(ids):
		if ("id", i) in r:
			f.write('\t<item type="id" name="%s" />\n' % i)
	f.write("</resources>\n")
with open(RES + "/values/public.xml", "w", encoding="utf-8") as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for kind, name in sorted(found):
		if rname(kind, name) in r:
			f.write('\t<public type="%s" name="%s" id="0x%08x" />\n' % (kind, name, r[rname(kind, name)]))
	f.write("</resources>\n")
