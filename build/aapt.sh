#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes go to target/classes, where the
# compiler and the tests find them; androidx.test's monitor to target/test-classes), generates
# R.java and the resource APK with Debian's aapt from src/main/res and the AARs' res/, builds the
# stand-in native library (stubs/native) and writes Robolectric's test_config.properties.
# Called by Maven in generate-sources with the JDK home as its argument.
set -euo pipefail
cd "$(dirname "$0")/.."
java_home=$1
target=target
aars=$target/aars
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

res_args=(-S src/main/res)
packages=()
for file in "$aars"/*.aar; do
    name=$(basename "$file" .aar)
    aar=$aars/$name
    if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then
        rm -rf "$aar" && unzip -q -o "$file" -d "$aar"
    fi
    classes=$target/classes
    [ "$name" = monitor ] && classes=$target/test-classes
    if [ ! -e "$classes/.aar-$name" ]; then
        mkdir -p "$classes" && unzip -q -o "$aar/classes.jar" -d "$classes" && touch "$classes/.aar-$name"
    fi
    if [ -d "$aar/res" ] && [ "$name" != monitor ]; then
        # aapt 1 rejects the top-level <id> tag; it takes the <item type="id"> form.
        find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res_args+=(-S "$aar/res")
        # androidx.cardview.R is part of the app's sources, numbers included: aapt makes no second one.
        if [ "$name" != cardview ]; then
            packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    fi
done

rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
    $( [ -d src/main/assets ] && echo "-A src/main/assets" ) -J "$gen" --extra-packages "$extra" -F "$target/datalogger6.ap_"

mkdir -p "$target/native"
gcc -shared -fPIC -I "$java_home/include" -I "$java_home/include/linux" \
    -o "$target/native/libnative-lib.so" stubs/native/native-lib.c

config=$target/generated-test-resources/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/datalogger6.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
PROPS
