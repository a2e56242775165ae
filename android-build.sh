#!/usr/bin/env bash
# Android build steps Maven has no plugin for (called by pom.xml at generate-sources):
# unpacks the AARs onto the class path, links the app's resources with aapt (v1) into
# target/resources.ap_ with ids pinned to the checked-in R.java, writes the libraries'
# R classes and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar" "$T/assets" "$T/pins/values" "$T/test-classes/com/android/tools"

for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  [ -f "$T/classes/.$(basename "$d")" ] && continue
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  touch "$T/classes/.$(basename "$d")"
  rm -f "$T"/classes/module-info.class "$T"/classes/META-INF/{MANIFEST.MF,*.SF,*.RSA}
  if [ -d "$d/res" ]; then
    # aapt v1 (API 29) does not know newer library resources: make them link.
    find "$d/res" -maxdepth 1 -type d -name '*-v3[0-9]*' -exec rm -rf {} +
    python3 - "$d/res" <<'EOF'
import os, re, sys
res = sys.argv[1]
files = [os.path.join(r, f) for r, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
macros = {}
for f in files:
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
        macros[name] = value.strip()
for f in files:
    text = orig = open(f, encoding='utf-8').read()
    for _ in range(5):
        text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'(<attr format="[^"]*")\s+(name="android:[^"]+")', r'<attr \2', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    if '/layout' in f:
        text = text.replace('"@id/', '"@+id/')
    if text != orig:
        open(f, 'w', encoding='utf-8').write(text)
EOF
  fi
done

# public.xml: every R.java field that src/main/res defines keeps R.java's id.
python3 - "$T/pins/values/public.xml" <<'EOF'
import glob, os, re, sys
res = 'src/main/res'
texts = {f: open(f, encoding='utf-8').read() for f in glob.glob(res + '/*/*.xml')}
values = ''.join(t for f, t in texts.items() if '/values' in f)
ids = set(re.findall(r'@\+id/([A-Za-z0-9_]+)', ''.join(texts.values())))
ids |= set(re.findall(r'<item[^>]*type="id"[^>]*name="([^"]+)"', values))
files = {(os.path.basename(os.path.dirname(f)).split('-')[0], os.path.basename(f).split('.')[0])
         for f in glob.glob(res + '/*/*')}
def defined(kind, name):
    if kind == 'id':
        return name in ids
    if kind in ('drawable', 'layout', 'menu', 'mipmap', 'anim', 'xml', 'raw', 'font') and (kind, name) in files:
        return True
    return re.search(r'<(%s|item type="%s")[^>]* name="%s"' % (kind, kind, re.escape(name)), values) is not None
out, kind = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>'], None
for line in open('src/main/java/com/belvano/driver/R.java', encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.search(r'static int (\w+) = (0x[0-9a-fA-F]+);', line)
    if m and kind:
        name = m.group(1).replace('_', '.') if kind == 'style' else m.group(1)
        if defined(kind, name):
            if kind == 'id':
                out.append('    <item type="id" name="%s"/>' % name)
            out.append('    <public type="%s" name="%s" id="%s"/>' % (kind, name, m.group(2)))
out.append('</resources>')
open(sys.argv[1], 'w', encoding='utf-8').write('\n'.join(out) + '\n')
EOF

libs=() pkgs=()
for d in "$T"/aar/material-* "$T"/aar/appcompat-1* "$T"/aar/*; do
  [ -d "$d/res" ] || continue
  case " ${libs[*]:-} " in *" -S $d/res "*) continue;; esac
  libs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S "$T/pins" -S src/main/res "${libs[@]}" -I "$FW" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
rm -f "$T/generated-sources/r/com/belvano/driver/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.belvano.driver
EOF
