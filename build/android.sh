#!/usr/bin/env bash
# Joins the Android libraries to the Maven build: unpacks the AARs that Maven copied to
# target/aars (target/test-aars for the tests), puts their classes where javac and surefire
# see them, and makes R and the packed resources with Debian's aapt for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack AAR into target/aar/NAME and its classes into DIR
    local dir=target/aar/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
    done
    echo "$dir"
}

res_args=() packages=()
for aar in target/aars/*.aar; do
    dir=$(unpack "$aar" target/classes)
    [ -d "$dir/res" ] || continue
    # aapt 10 rejects three forms that newer AARs use
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#@id/#@+id/#g' {} +
    res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in target/test-aars/*.aar; do
    unpack "$aar" target/test-classes > /dev/null
done

mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/app.ap_

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/app.ap_
android_custom_package=id.co.drarano.rsisitihajar
PROPS
