#!/usr/bin/env bash
# Unpacks the AARs that the dependency plugin listed: their classes into target/classes (test AARs
# into target/test-classes), their res/ folders to aapt. aapt then writes R for the app and for each
# library package, and the resource APK that Robolectric loads through test_config.properties.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=() n=0

unpack() { # <AAR list> <classes folder> <collect res: yes|no>
  local aar d
  for aar in $(tr ':' ' ' < "$1"); do
    n=$((n + 1)) d="$t/aar/$n"   # numbered: two AARs share the name runtime-1.1.1.aar
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]   # 11: no META-INF to leave out
    done
    if [ "$3" = yes ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
}
unpack "$t/aars-main.txt" "$t/classes" yes
unpack "$t/aars-test.txt" "$t/test-classes" no

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=icgx.asia.lumiereshk_android_v1
EOF
