#!/usr/bin/env bash
# The Android step of the build (generate-sources): puts the classes of each AAR on the class paths and makes the
# R classes with Debian's aapt over src/main/res and the AARs' res/. Argument: the app's manifest package.
set -euo pipefail
cd "$(dirname "$0")/.."
app_package=$1
target=target
unpacked=$target/aar/unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

resources=(-S src/main/res)
packages=(com.tallavik.cux com.facebook android.support.design)

# Unpacks one AAR (once) and its classes into the given class folder; existing classes are kept, so a project
# class compiled earlier stays ahead of a library class of the same name.
unpack() {
    local aar=$1 classes=$2 dir
    dir=$unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -n "$jar" -d "$classes"
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resources+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}

# An apklib holds sources and res/: its sources go to a generated source root, its res/ to aapt. IcsLinearLayout
# (and the two indicators built on it) narrows a method that is protected in Android 35: it is left out.
apklib_sources=$target/generated-sources/apklib
for apklib in "$target"/apklib/*.apklib; do
    [ -f "$apklib" ] || continue
    dir=$unpacked/$(basename "$apklib" .apklib)
    [ -d "$dir" ] || unzip -q -o "$apklib" -d "$dir"
    mkdir -p "$apklib_sources"
    cp -r "$dir"/src/. "$apklib_sources"
    rm -f "$apklib_sources"/com/viewpagerindicator/{IcsLinearLayout,IconPageIndicator,TabPageIndicator}.java
    resources+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$target/classes"
done
for aar in "$target"/aar/test/*.aar; do
    [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | grep -vx "$app_package" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${resources[@]}" "${assets[@]}" \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
