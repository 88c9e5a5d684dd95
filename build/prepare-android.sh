#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes, fetches cordova-android's
# framework sources and runs aapt to make R and the resource package Robolectric reads.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/r" "$T/aar-res"
PKGS=(com.eldero.platform)
RES_ARGS=()
unpack() { # $1 = aar, $2 = classes dir
  local name; name=$(basename "$1" .aar)
  local dir="$T/aar-res/$name"
  if [ ! -f "$dir/.done" ] || [ "$1" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$1" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; }
    done
    touch "$dir/.done"
  fi
}
for aar in "$T"/aar/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" "$T/classes"
  dir="$T/aar-res/$(basename "$aar" .aar)"
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res"); PKGS+=("$pkg")
  fi
done
for aar in "$T"/test-aar/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$T/test-classes"
done

# cordova-android 3.7.2: its framework sources are compiled with the app
if [ ! -d "$T/cordova/package/framework/src" ]; then
  mkdir -p "$T/cordova"
  (cd "$T/cordova" && npm pack --silent cordova-android@3.7.2 >/dev/null && tar xzf cordova-android-3.7.2.tgz)
fi

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
extra=$(IFS=:; echo "${PKGS[*]}")
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -A src/main/assets -I "$FRAMEWORK" --extra-packages "$extra" -J "$T/r" -F "$T/resources.ap_"
