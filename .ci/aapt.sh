#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class path and runs aapt for R and the resource apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
while read -r line; do
  [[ "$line" == *:aar:* ]] || continue
  IFS=: read -r group artifact _ _ scope file <<<"$(echo "$line" | sed 's/^ *//')"
  dir="$T/aars/$group:$artifact"
  [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
  out="$T/classes"; [ "${scope%% *}" = test ] && out="$T/test-classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done < "$T/aars.txt"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(pwd)/$T/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
