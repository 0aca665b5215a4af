#!/bin/bash
# usage: bash assets-src/make.sh OUTDIR
# Copies src/main/assets/* to OUTDIR and adds the files made from the plain sources here:
#  main.xml (nibble-swapped, as XMEnDecrypt reads it), data.zip (entries data/..., the tour XML files
#  index.xml, spot.xml, complex.xml, guide.xml, route.txt nibble-swapped), audio.zip (entries audio/...),
#  speaker.zip, plus the entries listed in copies.txt and the second font name.
#  Files at the top of data/ go in as data/./NAME: UnZipMainThread can't write an entry that has no folder
#  left after the cut (ApkXFInstaller.getRealFileName returns the folder itself).
#  server/ is not shipped: narration that only the server stand-in has, fetched by the app when played.
set -e
src=$(cd "$(dirname "$0")" && pwd)
out=${1:?usage: make.sh OUTDIR}
mkdir -p "$out"
cp -r "$src/../src/main/assets/." "$out/"
cp "$out/fonts/mtcorsva.ttf" "$out/fonts/caviar dreams.ttf"
python3 - "$src" "$out" <<'PY'
import os, sys, zipfile
src, out = sys.argv[1], sys.argv[2]
SWAPPED = {'index.xml', 'spot.xml', 'complex.xml', 'guide.xml', 'route.txt'}
def swap(b):
    return bytes(((x >> 4) | (x << 4)) & 0xFF for x in b)
def read(p):
    with open(os.path.join(src, p), 'rb') as f:
        return f.read()
entries = {'data.zip': {}, 'audio.zip': {}, 'speaker.zip': {}}
for top, zipname, prefix in (('data', 'data.zip', 'data/'), ('audio/audio', 'audio.zip', 'audio/')):
    for root, dirs, files in os.walk(os.path.join(src, top)):
        for name in files:
            rel = os.path.relpath(os.path.join(root, name), os.path.join(src, top)).replace(os.sep, '/')
            b = read(os.path.join(top, rel))
            entry = prefix + ('./' + rel if top == 'data' and '/' not in rel else rel)
            entries[zipname][entry] = swap(b) if name in SWAPPED and rel[:2] in ('c/', 's/', 'p/') else b
for line in open(os.path.join(src, 'copies.txt'), encoding='utf-8'):
    if line.strip() and not line.startswith('#'):
        zipname, entry, source = line.split()
        entries[zipname][entry] = read(source)
for zipname, files in entries.items():
    with zipfile.ZipFile(os.path.join(out, zipname), 'w', zipfile.ZIP_DEFLATED) as z:
        for entry in sorted(files):
            info = zipfile.ZipInfo(entry, (1980, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            z.writestr(info, files[entry])
with open(os.path.join(out, 'main.xml'), 'wb') as f:
    f.write(swap(read('main.xml')))
PY
