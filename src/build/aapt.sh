#!/usr/bin/env bash
# Unpacks each aar under target/aars, puts its classes into target/classes, and makes R for the
# app and every aar with Debian's aapt. Run by the build (maven-antrun-plugin) from the project root.
set -euo pipefail
t=target
mkdir -p $t/classes $t/r $t/test-classes/com/android/tools
res=() packages=()
for aar in $t/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/classes -x 'META-INF/*'
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -J $t/r -F $t/app.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$PWD/$t/app.ap_" > $t/test-classes/com/android/tools/test_config.properties
