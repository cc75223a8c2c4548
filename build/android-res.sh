#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar: their classes go into
# target/classes, their resources into one aapt run that makes R for the app and for each
# library package, and the resources apk that Robolectric reads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
T=$base/target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

# Library resources in priority order (dependents before their dependencies), then the rest.
first="material appcompat-1 preference constraintlayout"
aars=$(for p in $first; do ls "$T"/aar/*"$p"*.aar; done; ls "$T"/aar/*.aar)
res=()
pkgs=()
for aar in $(echo "$aars" | awk '!seen[$0]++'); do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$T/classes"; fi
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 refuses framework attrs re-declared with a format.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=in.weldetor.acumengroup
PROPS
