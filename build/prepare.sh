#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path
# (target/classes), generates R for the app and the AAR packages with Debian's aapt, and writes the
# resource APK and test_config.properties that Robolectric loads.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
A=$T/aars
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/generated-test-resources/com/android/tools" "$B/src/main/assets"

for f in "$T"/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    [ -d "$A/$n" ] || { mkdir -p "$A/$n"; unzip -qo "$f" -d "$A/$n"; }
done

RES=(-S "$B/src/main/res")
PKGS=""
for d in "$A"/*/; do
    n=$(basename "$d")
    if [[ "$n" != androidx.test.* ]]; then
        for j in "$d"classes.jar "$d"libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
        done
    fi
    [ -d "$d"res ] && RES+=(-S "$d"res)
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
    [ -n "$p" ] && [ -d "$d"res ] && PKGS="$PKGS:$p"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" -A "$B/src/main/assets" \
    -I "$FRAMEWORK" --custom-package com.gartefen.main --extra-packages "${PKGS#:}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=com.gartefen.main
PROPS
