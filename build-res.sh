#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the androidx AARs that pom.xml copied to
# target/aar (pom.xml puts each classes.jar on the class paths: aar.jars), links
# src/main/res with their res/ through Debian's aapt into R.java and a resource package, and hands
# that package and the manifest to Robolectric (com/android/tools/test_config.properties).
set -e
T=target
mkdir -p $T/test-classes/com/android/tools $T/generated-sources/r
RES=()
for aar in $T/aar/*.aar; do
    n=$(basename "$aar" .aar)
    d=$T/aar/$n
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    case "$n" in core|recyclerview|swiperefreshlayout) RES+=(-S "$d/res") ;; esac
done
aapt package -f -m --auto-add-overlay \
    --extra-packages androidx.core:androidx.recyclerview:androidx.swiperefreshlayout \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.navercorp.nng.android.sdk
EOF
