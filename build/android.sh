#!/usr/bin/env bash
# Puts the Android libraries that Maven fetched (aar, apklib) into the build and makes R
# and the binary resource apk with Debian's aapt.  Called by the pom at generate-sources:
#   build/android.sh <build folder> <framework-res.apk>
set -euo pipefail
out=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
work=$out/android-unpacked
gen=$out/generated-sources
rm -rf "$work" "$gen/r" "$gen/apklib"
mkdir -p "$work" "$out/classes" "$gen/r" "$gen/apklib"
res=(-S "$root/src/main/res")
pkgs=()
for f in "$out"/android-libs/*; do
  d=$work/$(basename "$f")
  unzip -qo "$f" -d "$d"
  case "$f" in
    *.aar)
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$out/classes"; fi
      done ;;
    *.apklib)
      cp -r "$d/src/." "$gen/apklib/" ;;
  esac
  rm -rf "$out/classes/META-INF"
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
# Robolectric's own Android test libraries go to the test classes.
mkdir -p "$out/test-classes"
for f in "$out"/android-test-libs/*.aar; do
  unzip -p "$f" classes.jar > "$work/test.jar"
  unzip -qo "$work/test.jar" -d "$out/test-classes"
done
rm -rf "$out/test-classes/META-INF"
assets=()
if [ -d "$root/src/main/assets" ]; then assets=(-A "$root/src/main/assets"); fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen/r" -F "$out/resources.ap_"
