#!/usr/bin/env python3
"""Writes the ARouter route table the annotation processor would: one line per @Route(path = ...)
on a class in the given source roots (a string literal, or a constant declared with one), as `path<TAB>group<TAB>fully.qualified.Class`. ARouter's own
table is found by scanning the APK's dex, which the JVM does not have; the Application reads this
file at start and registers each group with ARouter.addRouteGroupDynamic.

usage: python3 build/routes.py OUT_FILE SRC_ROOT ...
"""
import os, re, sys

ROUTE = re.compile(r'@Route\s*\(([^)]*)\)\s*(?:@[\w.]+(?:\([^)]*\))?\s*)*'
                   r'(?:(?:public|private|internal|protected|abstract|open|final|data|sealed)\s+)*'
                   r'(?:class|object|interface)\s+(\w+)', re.S)
CONST = re.compile(r'(?:const\s+val|static\s+final\s+String)\s+(\w+)\s*(?::\s*String)?\s*=\s*"([^"]*)"')
out, roots = sys.argv[1], sys.argv[2:]
consts = {}
for root in roots:
    for d, _, fs in os.walk(root):
        for f in fs:
            if f.endswith(('.kt', '.java')):
                for name, value in CONST.findall(open(os.path.join(d, f), encoding='utf-8', errors='replace').read()):
                    consts.setdefault(name, value)


def value(expr):
    """A string literal, or a constant (NAME or Holder.NAME) declared with a literal in the sources."""
    if expr is None:
        return None
    expr = expr.strip()
    if expr.startswith('"'):
        return expr.strip('"')
    return consts.get(expr.split('.')[-1])


rows = []
for root in roots:
    for d, _, fs in os.walk(root):
        for f in sorted(fs):
            if not f.endswith(('.kt', '.java')):
                continue
            t = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
            if '@Route' not in t:
                continue
            pkg = re.search(r'^\s*package\s+([\w.]+)', t, re.M)
            pkg = pkg.group(1) if pkg else ''
            for args, cls in ROUTE.findall(t):
                path = re.search(r'path\s*=\s*("[^"]+"|[\w.]+)', args)
                p = value(path.group(1)) if path else None
                if not p:
                    continue
                group = re.search(r'group\s*=\s*("[^"]+"|[\w.]+)', args)
                g = value(group.group(1)) if group else None
                g = g or p.strip('/').split('/')[0]
                rows.append(f'{p}\t{g}\t{pkg + "." if pkg else ""}{cls}')
os.makedirs(os.path.dirname(out), exist_ok=True)
with open(out, 'w') as fh:
    fh.write(''.join(r + '\n' for r in sorted(set(rows))))
