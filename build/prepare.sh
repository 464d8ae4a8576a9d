#!/usr/bin/env bash
# generate-sources step of the Maven build (see pom.xml): puts the AARs' classes on the class
# path, unpacks the PullToRefresh apklib, runs aapt for every R and the resource table, and
# writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ] || ! command -v unzip >/dev/null; then
    if [ "$(id -u)" != 0 ]; then
        echo "prepare.sh: aapt, android-framework-res and unzip are needed: apt-get install -y aapt android-framework-res unzip" >&2
        exit 1
    fi
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

rm -rf $T/aars $T/apklib $T/apklib-src $T/generated-sources/r
mkdir -p $T/aars $T/apklib $T/apklib-src $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

main_aars=$(tr ':' '\n' < $T/aars-main.txt)
res_args=()
packages=()
n=0
for aar in $(tr ':' '\n' < $T/aars-test.txt); do
    n=$((n + 1))
    dir=$T/aars/$n
    unzip -q -o "$aar" -d "$dir"
    dest=$T/test-classes
    if grep -qxF "$aar" <<< "$main_aars"; then dest=$T/classes; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ "$dest" = $T/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

for apklib in $(tr ':' '\n' < $T/apklibs.txt); do
    n=$((n + 1))
    dir=$T/apklib/$n
    unzip -q -o "$apklib" -d "$dir"
    cp -r "$dir"/src/. $T/apklib-src/
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
packages+=(com.quareto.sociax.thinksnsbase)

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.phonechain.www
CONF
