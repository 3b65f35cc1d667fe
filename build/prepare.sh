#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, since Maven puts no AAR on a class path, and makes R with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
framework_res=$1
target=target
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-res" "$target/generated-sources/r"

for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    work="$target/aar-unpacked/$name"
    rm -rf "$work" && mkdir -p "$work"
    unzip -q -o "$aar" -d "$work"
    # Robolectric's own AARs belong to the tests; the support library to the app.
    case "$name" in
        monitor-*|espresso-*) dest="$target/test-classes" ;;
        *) dest="$target/classes" ;;
    esac
    if [ -f "$work/classes.jar" ]; then
        (cd "$dest" && unzip -q -o "$OLDPWD/$work/classes.jar")
    fi
    if [[ "$name" == appcompat-v7-* ]]; then
        rm -rf "$target/aar-res/appcompat" && cp -r "$work/res" "$target/aar-res/appcompat"
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res -S "$target/aar-res/appcompat" \
    -A src/main/assets \
    -I "$framework_res" \
    -0 mp4 \
    --extra-packages android.support.v7.appcompat \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
