#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AAR dependencies,
# puts their classes on the class path, links the app's resources with theirs through Debian's
# aapt, compiles the R classes and writes Robolectric's test_config.properties.
# Skipped when nothing it reads has changed since its last run.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
stamp=$target/.android-resources
lists=$(cat $target/aars-main.txt $target/aars-test.txt)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$lists" ] \
    && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer "$stamp")" ]; then
    exit 0
fi

split() { tr ':' '\n' < "$1" | grep -v '^$' || true; }
# androidx first, so that the support library's copy of a shared class wins
main_aars=$( (split $target/aars-main.txt | grep '/androidx/'; split $target/aars-main.txt | grep -v '/androidx/') || true)
test_aars=$(split $target/aars-test.txt | grep -vxF -f <(split $target/aars-main.txt) || true)

unpack() { # aar, classes destination; prints the folder
    local aar=$1 name dir
    name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")").$(basename "$aar" .aar)
    dir=$target/aar/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    mkdir -p "$2"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    echo "$dir"
}

res_args=() packages=()
for aar in $main_aars; do
    dir=$(unpack "$aar" $target/classes)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    # androidx.core's resources equal support-compat's: only its R is made
    if [ -d "$dir/res" ] && [[ "$aar" != */androidx/core/* ]]; then
        res_args+=(-S "$dir/res")
    fi
done
for aar in $test_aars; do
    unpack "$aar" $target/test-classes > /dev/null
done

# New resource ids: the app's classes, which inline them, are compiled again
rm -rf $target/classes/elrotra $target/test-classes/elrotra $target/maven-status
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'elrotra.com.pisipi' | paste -sd: -)
rm -rf $target/generated-r && mkdir -p $target/generated-r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J $target/generated-r -F $target/resources.ap_
javac -nowarn -Xlint:-options -source 8 -target 8 -d $target/classes $(find $target/generated-r -name R.java)

mkdir -p $target/test-classes/com/android/tools
cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=elrotra.com.pisipi
EOF
echo "$lists" > "$stamp"
