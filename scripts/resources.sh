#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) after the AARs are copied to <build>/aar: unpacks each AAR,
# puts its classes into <build>/classes, runs aapt over the app's res/ and every AAR's res/ (R sources for
# every package into <build>/generated-sources/r, the resource table into <build>/resources.ap_) and
# writes the properties through which Robolectric finds them.
set -euo pipefail
base=$1 out=$2 framework=$3
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar"
res=(-S "$base/src/main/res")
pkgs=com.evrara.apmsticker:com.dorrerio.android.sdk
for f in "$out"/aar/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out/classes"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs="$pkgs:$pkg"
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$pkgs"
mkdir -p "$out/classes/com/android/tools"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=redshift.closer
PROPS
