#!/usr/bin/env bash
# Build step run by Maven before compiling: unpacks the AAR libraries onto the class paths,
# makes R and the resource apk with Debian's aapt, and copies the sources that are in the build
# (all of src/main/java but those named in build-excluded.txt) to target/build-src: first only
# core/database, for Room's processor (kapt), then, called with "sources", all of them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
copy_sources() {
python3 - "$1" <<'PY'
import os, shutil, sys
src, dst = "src/main/java", "target/build-src"
excluded = {line.strip() for line in open("build-excluded.txt")
            if line.strip() and not line.startswith("#")}
shutil.rmtree(dst, ignore_errors=True)
for root, _, files in os.walk(src):
    for name in files:
        path = os.path.join(root, name)
        rel = os.path.relpath(path, src)
        if rel in excluded or os.path.dirname(rel) + "/" in excluded or not rel.startswith(sys.argv[1]):
            continue
        os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
        shutil.copy2(path, os.path.join(dst, rel))
PY
}
if [ "${1:-}" = sources ]; then
  copy_sources ""
  exit 0
fi
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/res
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
packages=()
resdirs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  case "$name" in androidx.test*|*ui-test*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    rm -f "$out/module-info.class"
    if [ -d "$dir/res" ]; then
      # aapt 1 reads neither <id name=".."/> nor the attribute android:lStar (absent from API 29).
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
        -e 's|<id name="\([^"]*\)" />|<item type="id" name="\1"/>|g' \
        -e '/android:lStar/d' {} +
    fi
  fi
  if [ "$out" = $T/classes ] && [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    resdirs+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
# aapt checks attributes against the API 29 framework; those added later are left out of its copy.
sed -e '/android:dataExtractionRules=/d' -e 's/ android:foregroundServiceType="[^"]*"//' \
  src/main/AndroidManifest.xml > $T/res/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $T/res/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -I "$FRAMEWORK" \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/res/resources.ap_

copy_sources com/jalvirix/rumian/core/database/
rm -rf $T/build-src/com/jalvirix/rumian/core/database/di
