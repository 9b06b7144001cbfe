#!/usr/bin/env bash
# Android build steps Maven has no plugin for (run by exec-maven-plugin in generate-sources):
# unpack the AARs that maven-dependency-plugin copied into target/aars, put their classes on the
# class paths, link the app's and the AARs' res with Debian's aapt into R.java and the resource
# APK, and tell Robolectric where the resource APK, manifest and assets are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res_args=()
packages=()
unpack() { # $1 aar, $2 classes dir
    local name dir
    name=$(basename "$1" .aar)
    dir="$T/aar/$name"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2"
        done
        touch "$dir/.done"
    fi
    if [ "$2" = "$T/classes" ]; then
        [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}

for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
    -F "$T/resources.ap_"

top=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$top/$T/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.tornetra.aoying.storewood
PROPS
