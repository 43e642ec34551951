#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (run by the pom in generate-sources):
# the AARs that Maven copied to <build dir>/aar are unpacked, their classes put beside the
# project's, and aapt makes every R class from the project's and the AARs' resources.
# Robolectric finds the resources through test_config.properties.
set -euo pipefail
out=$(realpath -m "${1:-target}")
cd "$(dirname "$0")/.."
gen=$out/generated-sources/r
mkdir -p "$out/aars" "$out/classes" "$gen" "$out/test-classes/com/android/tools"
res=(-S src/main/res)
packages=(com.calroto.vr com.calreza.common com.example.mylibrary)
for aar in "$out"/aar/*.aar; do
    dir=$out/aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'; fi
        # aapt v1 takes ids in values only as <item type="id" .../>.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
        fi
    fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
PROPS
