#!/usr/bin/env python3
"""Build step: puts the AARs' classes on the class path and compiles all resources with aapt.

Usage: resources.py <target dir> <framework-res.apk>
- each AAR in target/aar: classes.jar (and libs/*.jar) unpacked into target/classes (classes and the Kotlin
  module files that name their top-level functions);
  each AAR in target/aar-test: into target/aar-test-classes;
- the AARs' res folders, fixed where aapt v1 can't read them, and then src/main/res,
  merged into one folder (target/res-merged) and given to aapt as one -S;
- aapt writes R for atws.app and for every AAR package (target/generated-sources/r)
  and the resource apk (target/resources.ap_) that Robolectric loads.
"""
import os, re, shutil, subprocess, sys, zipfile

target, framework = sys.argv[1], sys.argv[2]
base = os.path.dirname(target)
merged = os.path.join(target, 'res-merged')
rdir = os.path.join(target, 'generated-sources', 'r')
ANDROID = '{http://schemas.android.com/apk/res/android}'


def unpack_classes(aar, into):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with zipfile.ZipFile(z.open(name)) as jar:
                    for entry in jar.namelist():
                        if entry.endswith(('.class', '.kotlin_module')):
                            jar.extract(entry, into)


def version_of(qualifiers):
    m = re.search(r'-v(\d+)$', qualifiers)
    return int(m.group(1)) if m else 0


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
    text = re.sub(r'<macro\b.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<macro\b[^>]*/>', '', text)
    for name in re.findall(r'<dimen name="([^"]+)">\d+%</dimen>', text):
        text = text.replace('@dimen/' + name + '<', '@fraction/' + name + '<')
    text = re.sub(r'<dimen name="([^"]+)">(\d+)%</dimen>', r'<item name="\1" type="fraction">\2%</item>', text)
    text = text.replace('<attr name="android:lStar"/>', '')

    def styleable(m):
        seen, out = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr\b[^>]*name="([^"]+)"', line)
            if a:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
                if a.group(1).startswith('android:'):
                    line = re.sub(r'\s+format="[^"]*"', '', line)
            out.append(line)
        return '\n'.join(out)
    return re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, text, flags=re.S)


def merge_aar(aar, name):
    packages = []
    with zipfile.ZipFile(aar) as z:
        manifest = z.read('AndroidManifest.xml').decode('utf-8')
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        for entry in z.namelist():
            parts = entry.split('/')
            if len(parts) != 3 or parts[0] != 'res' or not parts[2]:
                continue
            folder, file = parts[1], parts[2]
            if version_of(folder) >= 30:
                continue
            data = z.read(entry)
            os.makedirs(os.path.join(merged, folder), exist_ok=True)
            if folder.startswith('values'):
                text = fix_values(data.decode('utf-8'))
                with open(os.path.join(merged, folder, name + '_' + file), 'w', encoding='utf-8') as f:
                    f.write(text)
            else:
                if file.endswith('.xml'):
                    data = data.decode('utf-8').replace('"@id/', '"@+id/').encode('utf-8')
                with open(os.path.join(merged, folder, file), 'wb') as f:
                    f.write(data)
    return packages


def slot_types():
    """aapt v1 wants type slot 0x01 empty: every type present gets a public entry in a slot of its own."""
    used, present = {}, {}
    for folder in os.listdir(merged):
        path = os.path.join(merged, folder)
        kind = folder.split('-')[0]
        if kind != 'values':
            for file in sorted(os.listdir(path)):
                present.setdefault(kind, file.rsplit('.', 1)[0] if not file.endswith('.9.png') else file[:-6])
                if kind == 'layout' or kind == 'menu':
                    text = open(os.path.join(path, file), encoding='utf-8', errors='replace').read()
                    for i in re.findall(r'"@\+id/([\w.]+)"', text):
                        present.setdefault('id', i)
            continue
        for file in os.listdir(path):
            text = open(os.path.join(path, file), encoding='utf-8').read()
            for m in re.finditer(r'<public type="(\w+)" name="[^"]+" id="0x7f([0-9a-f]{2})', text):
                used[m.group(1)] = int(m.group(2), 16)
            for tag, n in re.findall(r'<(string|color|dimen|drawable|integer|bool|array|string-array|integer-array|plurals|style|attr|fraction)\b[^>]*\bname="([^"]+)"', text):
                kind = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                if ':' not in n:
                    present.setdefault(kind, n)
            for n, kind in re.findall(r'<item name="([^"]+)" type="(\w+)"', text):
                present.setdefault(kind, n)
            for n in re.findall(r'<declare-styleable\b.*?</declare-styleable>', text, flags=re.S):
                for a in re.findall(r'<attr\b[^>]*name="([^":]+)"', n):
                    present.setdefault('attr', a)
    free = [s for s in range(0x02, 0x40) if s not in used.values()]
    lines = []
    for kind in sorted(present):
        if kind not in used:
            slot = free.pop(0)
            used[kind] = slot
            lines.append(f'    <public type="{kind}" name="{present[kind]}" id="0x7f{slot:02x}0000"/>\n')
    with open(os.path.join(merged, 'values', 'zz_public_types.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join(lines) + '</resources>\n')


def main():
    classes = os.path.join(target, 'classes')
    os.makedirs(classes, exist_ok=True)
    shutil.rmtree(merged, ignore_errors=True)
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(merged)
    os.makedirs(rdir)
    packages = []
    aars = os.path.join(target, 'aar')
    for file in sorted(os.listdir(aars)):
        unpack_classes(os.path.join(aars, file), classes)
        packages += merge_aar(os.path.join(aars, file), file[:-4])
    tests = os.path.join(target, 'aar-test')
    if os.path.isdir(tests):
        for file in sorted(os.listdir(tests)):
            unpack_classes(os.path.join(tests, file), os.path.join(target, 'aar-test-classes'))
    app_res = os.path.join(base, 'src', 'main', 'res')
    for folder in os.listdir(app_res):
        shutil.copytree(os.path.join(app_res, folder), os.path.join(merged, folder), dirs_exist_ok=True)
    slot_types()
    packages = sorted(set(p for p in packages if p != 'atws.app'))
    subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay',
                    '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'),
                    '-S', merged, '-I', framework, '-J', rdir,
                    '--extra-packages', ':'.join(packages),
                    '-F', os.path.join(target, 'resources.ap_')], check=True)
    # core reads ColorStateListItem_android_lStar: the local lStar stands in for the attr API 29 lacks
    for d, _, files in os.walk(rdir):
        for file in files:
            path = os.path.join(d, file)
            text = open(path, encoding='utf-8').read()
            m = re.search(r'public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);', text)
            if m and 'ColorStateListItem_android_lStar' not in text:
                text = text.replace(m.group(0), m.group(0) + f'\n        public static {m.group(1) or ""}int ColorStateListItem_android_lStar={m.group(2)};')
                open(path, 'w', encoding='utf-8').write(text)


main()
