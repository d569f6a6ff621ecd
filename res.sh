#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that the dependency plugin copied to target/aars
# (classes.jar onto target/classes, res/ for aapt), then has Debian's aapt make R, the resource apk
# and the config that Robolectric reads. Usage: res.sh <target dir> <framework-res.apk>
set -euo pipefail
t=$1; fw=$2; src=$(cd "$(dirname "$0")" && pwd)/src/main
gen=$t/generated-sources/r; unpacked=$t/aar-unpacked
rm -rf "$gen" "$unpacked"; mkdir -p "$gen" "$unpacked" "$t/classes"
pkgs=com.telrano.sdks.grinning:com.telrano.sdks.gromore:com.telrano.sdks.tapadn
overlays=()
for aar in "$t"/aars/*.aar; do
  d=$unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" 
  if [ -s "$d/R.txt" ]; then
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  fi
  if [ -d "$d/res" ]; then
    # aapt (v1) reads no <id name="x"/> in values
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    overlays+=(-S "$d/res")
  fi
done
aapt package -f -m -0 '' --auto-add-overlay -J "$gen" -M "$src/AndroidManifest.xml" -S "$src/res" "${overlays[@]}" \
  -A "$src/assets" -I "$fw" -F "$t/resources.apk" --extra-packages "$pkgs"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$src/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=com.grinning.gama.fsmj
PROPS
