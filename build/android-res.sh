#!/usr/bin/env bash
# Brings the AARs that Maven copied to target/aar onto the class path (their classes.jar is
# unpacked into target/classes, or target/test-classes for androidx.test), links the app's
# resources with theirs through Debian's aapt, writes R.java for every package and tells
# Robolectric where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools/test_config" "$T/generated-sources/r"
rmdir "$T/test-classes/com/android/tools/test_config"
res_args=()
pkgs="yogesh.firzen.customviews"
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  out="$T/classes"
  case "$name" in androidx.test.*) out="$T/test-classes";; esac
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$pkgs" -F "$T/resources.ap_"
top=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$top/$T/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=yogesh.firzen.gallery
P
