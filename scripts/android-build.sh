#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars (classes into target/classes),
# fetches KaTeX into the assets, then runs aapt over the app's and the AARs' resources and the assets:
# R sources and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${ANDROID_BUILD_DIR:-target}
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/assets"
resargs=()
pkgs=()
for aar in target/aars/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
        done
    fi
    [ -d "$d/res" ] && resargs+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
# KaTeX for the question pages, from the npm registry (jQuery comes from its webjar, see pom.xml).
KATEX=0.16.11
if [ ! -f "$T/assets/web/js/katex.min.js" ]; then
    mkdir -p "$T/npm" "$T/assets/web/js"
    (cd "$T/npm" && npm pack --silent "katex@$KATEX" >/dev/null)
    tar -xzf "$T/npm/katex-$KATEX.tgz" -C "$T/npm" package/dist/katex.min.js
    cp "$T/npm/package/dist/katex.min.js" "$T/assets/web/js/"
fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" -A "$T/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$T")/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=net.lanrelor.zldd_student
PROPS
