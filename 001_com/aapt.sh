#!/usr/bin/env bash
# Unpacks each AAR (classes into target/classes, res for aapt), then makes R for the app, the share
# library and every AAR with resources, and the resource apk and test config that Robolectric reads.
set -e
fw=$1
mkdir -p target/generated-sources/r target/res target/classes target/test-classes/com/android/tools
res=(-S src/main/res) pkgs=cn.ixlarel.sharelibrary
for a in target/aar/*.aar; do
  d=${a%.aar}; mkdir -p "$d"; (cd "$d" && unzip -qo "../$(basename "$a")" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true)
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res"); pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$fw" -F target/res/resources.ap_ --extra-packages "$pkgs"
printf "android_resource_apk=%s/target/res/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_custom_package=com.telvevel.xiaoying\n" \
  "$PWD" "$PWD" > target/test-classes/com/android/tools/test_config.properties
