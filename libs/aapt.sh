#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go into this module's classes, and Debian's aapt
# makes R for the app and every library (one set of ids) from their res, with the resource APK Robolectric reads.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
t=$here/target
mkdir -p "$t/classes" "$t/generated-sources/r"
res=(-S "$here/../src/main/res")
pkgs=()
for a in "$t"/aar/*.aar; do
  d=${a%.aar}/
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$a")
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && (cd "$t/classes" && jar xf "$j")
  done
  rm -rf "$t/classes/META-INF"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  # aapt v1 reads older res only: <id name/> as an item, no format on android: attrs, no forward @id/ references
  find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name=("[^"]*")\s*/>#<item type="id" name=\1/>#g; s#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
  find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$here/../src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
