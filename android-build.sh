#!/usr/bin/env bash
# The Android steps that Maven has no plugin for, run by the build in generate-sources:
# unpacks the AARs' classes onto the class path, links the resources with Debian's aapt
# (R.java for the app and each library, and the resource apk that Robolectric reads) and
# builds the stand-in native library stubs/libtest.c. Argument: the JDK's home.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar/x"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"
res=() pkgs=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
    d=$T/aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=$T/test-classes
    if [[ $aar == */main/* ]]; then
        out=$T/classes
        if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
        fi
    fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.hd.factory.sp.car
EOF
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" stubs/libtest.c -o "$T/native/libtest.so"
