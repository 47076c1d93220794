#!/bin/bash
# Makes R.java (the app's and each resource library's) and the resources apk with Debian's aapt.
# Usage: aapt.sh AAR_DIR BUILD_DIR
set -e
aars=$1; out=$2; src=$(dirname "$0")/../src/main
args=(); pkgs=()
for d in "$aars"/*/; do
  if [ -d "$d/res" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M "$src/AndroidManifest.xml" \
  -S "$src/res" -A "$src/assets" "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
