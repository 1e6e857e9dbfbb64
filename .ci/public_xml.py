#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins each resource that src/main/res defines to the id
that the first commit's R.java gives it, so that aapt's package and the code's R agree.
Run by the build before aapt (pom.xml); run from the project root."""
import os, re
import xml.etree.ElementTree as ET

RES = 'src/main/res'
ids, cls = {}, None
for line in open('src/main/java/com/amazon/camera/R.java'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        cls = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
    if m and cls != 'styleable':
        ids[(cls, m.group(1))] = int(m.group(2))

VALUE_TYPES = {'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'declare-styleable': None}
found = set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, name)
        if kind != 'values':
            found.add((kind, name.split('.')[0]))
            continue
        if name == 'public.xml':
            continue
        for el in ET.parse(path).getroot():
            typ = el.get('type') if el.tag == 'item' else VALUE_TYPES.get(el.tag, el.tag)
            if el.tag == 'declare-styleable':
                found.update(('attr', a.get('name')) for a in el if ':' not in a.get('name'))
            elif typ:
                found.add((typ, el.get('name')))

lines = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by .ci/public_xml.py from R.java: do not edit. -->', '<resources>']
for typ, name in sorted(found):
    value = ids.get((typ, name.replace('.', '_')))
    if value is not None:
        lines.append(f'    <public type="{typ}" name="{name}" id="0x{value:08x}"/>')
lines.append('</resources>')
text = '\n'.join(lines) + '\n'
out = os.path.join(RES, 'values', 'public.xml')
if not os.path.exists(out) or open(out).read() != text:
    open(out, 'w').write(text)
