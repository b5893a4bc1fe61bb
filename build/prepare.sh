#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar/{main,test}: their classes go onto the class
# path (target/classes, target/test-classes), their res into aapt, which writes R for the app, the
# two project packages and each AAR package with resources, and the resource package Robolectric reads.
set -euo pipefail
T=$1
FRAMEWORK=$2
unpack() { # dir of .aar files, classes dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" != "$T/aar/test" ] || [ ! -e "$T/aar/main/${aar##*/}" ] || continue
    d=${aar%.aar}
    rm -rf "$d"; mkdir -p "$d" "$2"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && { unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
  done
  return 0
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

res=(-S src/main/res)
pkgs=com.aldatra.weex.module:uni.dcloud.io.uniplugin_module
for d in "$T"/aar/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$p"
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$T/generated-sources/aapt" "$T/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res[@]}" "${assets[@]}" -J "$T/generated-sources/aapt" -F "$T/aapt/resources.ap_" \
  --extra-packages "$pkgs"
