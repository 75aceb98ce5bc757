#!/usr/bin/env python3
"""Computes the version closure of the AndroidX/AAR dependencies the way Gradle does (highest version
wins), since AndroidX POMs pin hard ranges that plain Maven refuses to mediate.

usage: tools/crawl.py g:a:v [g:a:v ...] > closure.txt
prints one line per artifact: group artifact version packaging, plus '# BROKEN-POM' lines for POMs
that name AARs as jars and '# KMP' lines for Kotlin-multiplatform roots (use the -jvm/-android one).
"""
import json, re, sys, urllib.request, xml.etree.ElementTree as ET

CENTRAL = 'https://repo.maven.apache.org/maven2'
NS = '{http://maven.apache.org/POM/4.0.0}'
cache = {}


def fetch(path):
    if path not in cache:
        try:
            with urllib.request.urlopen(f'{CENTRAL}/{path}', timeout=60) as r:
                cache[path] = r.read()
        except Exception:
            cache[path] = None
    return cache[path]


def base(g, a, v):
    return f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}"


def pom(g, a, v):
    data = fetch(base(g, a, v) + '.pom')
    if data is None:
        raise SystemExit(f'not served: {g}:{a}:{v}')
    return ET.fromstring(data)


def text(e, tag):
    x = e.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None


def vkey(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r'[.-]', v)]


def deps(g, a, v):
    root = pom(g, a, v)
    out = []
    d = root.find(NS + 'dependencies')
    for dep in (d if d is not None else []):
        if text(dep, 'scope') in ('test', 'provided', 'system') or text(dep, 'optional') == 'true':
            continue
        dv = text(dep, 'version') or ''
        dv = dv.strip('[]()').split(',')[0]
        out.append((text(dep, 'groupId'), text(dep, 'artifactId'), dv, text(dep, 'type') or 'jar'))
    return text(root, 'packaging') or 'jar', out


def kmp(g, a, v):
    data = fetch(base(g, a, v) + '.module')
    if not data:
        return None
    for var in json.loads(data).get('variants', []):
        at = var.get('available-at')
        attrs = var.get('attributes', {})
        if at and attrs.get('org.jetbrains.kotlin.platform.type') in ('jvm', 'androidJvm'):
            return at['group'], at['module'], at['version']
    return None


def main():
    best, pack = {}, {}
    todo = [tuple(x.split(':')) for x in sys.argv[1:]]
    seen = set()
    notes = []
    while todo:
        g, a, v = todo.pop()
        k = (g, a)
        if k in best and vkey(best[k]) >= vkey(v) and (g, a, v) in seen:
            continue
        if k not in best or vkey(v) > vkey(best[k]):
            best[k] = v
        if (g, a, v) in seen:
            continue
        seen.add((g, a, v))
        p, ds = deps(g, a, v)
        pack[(g, a, v)] = p
        for dg, da, dv, dt in ds:
            if not (dg.startswith('androidx.') or dg.startswith('com.google.android.material')):
                continue
            if dt == 'jar':
                dp, _ = deps(dg, da, dv)
                if dp == 'aar':
                    notes.append(f'# BROKEN-POM {g}:{a}:{v} names AAR {dg}:{da} as jar')
            todo.append((dg, da, dv))
    for (g, a), v in sorted(best.items()):
        if (g, a, v) not in pack:
            pack[(g, a, v)] = deps(g, a, v)[0]
        m = kmp(g, a, v)
        if m:
            notes.append(f'# KMP {g}:{a}:{v} -> {m[0]}:{m[1]}:{m[2]}')
        print(g, a, v, pack[(g, a, v)])
    for n in sorted(set(notes)):
        print(n)


if __name__ == '__main__':
    main()
