#!/usr/bin/env bash
# Unpacks the library AARs, makes R and the binary resources with Debian's aapt, and tells
# Robolectric where they are. Run by Maven (maven-antrun-plugin) in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/aapt
mkdir -p $T/aar $T/aar-test $T/classes $T/test-classes/com/android/tools $GEN
RES_ARGS=()
PKGS=()
for f in $T/aar-files/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $T/classes || [ $? -eq 11 ]; }
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d $T/classes || [ $? -eq 11 ]; }; done
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES_ARGS+=(-S "$d/res")
        [ "$pkg" != com.library.shortcutbadger ] && PKGS+=("$pkg")
    fi
done
for f in $T/test-aar-files/*.aar; do
    [ -f "$f" ] || continue
    d=$T/aar-test/$(basename "$f" .aar)
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $T/test-classes || [ $? -eq 11 ]; }
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${RES_ARGS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $GEN \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
# src/main/java holds its own com.peldemex.diskonan.Manifest: drop aapt's copy.
rm -f $GEN/com/peldemex/diskonan/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.peldemex.diskonan
PROPS
