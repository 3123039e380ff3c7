#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes in target/classes (Maven puts no AAR on a
# class path), makes the resources APK and every R class with Debian's aapt, and Robolectric's
# test_config.properties. Called by Maven (pom.xml) with the AARs' folder and target/.
set -e
aars=$1
target=$2
base=$(cd "$(dirname "$0")" && pwd)
res=$target/aar-res
rm -rf "$res" "$target/generated-sources/r"
mkdir -p "$res" "$target/generated-sources/r" "$target/generated-test-resources/robolectric/com/android/tools"

mkdir -p "$target/classes"
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    [ "$dir/classes.jar" -nt "$aar" ] && continue
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    (cd "$target/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
done

args=()
packages=()
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    [ -d "$dir/res" ] || continue
    [ -n "$(ls -A "$dir/res")" ] || continue
    cp -r "$dir/res" "$res/$name"
    # aapt reads the library resources only after these four textual fixes
    find "$res/$name" -name '*.xml' -print0 | xargs -0 -r sed -i \
        -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" name="\(android:[^"]*\)"|<attr name="\1"|g' \
        -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|g'
    find "$res/$name" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's|"@id/|"@+id/|g'
    args+=(-S "$res/$name")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
    --auto-add-overlay --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.okegaspaymentgo.app
EOF
