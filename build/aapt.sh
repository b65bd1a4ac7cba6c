#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into <build dir>/aar-files, puts their classes into <build dir>/classes and
# runs aapt once: R for the app and every library, and the resource package that Robolectric loads.
set -euo pipefail
framework=$1
t=${2:-target}
mkdir -p $t/aars $t/classes $t/generated-sources/r
for f in $t/aar-files/*.aar; do
  d=$t/aars/$(basename "$f" .aar)
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*'; done
done
# aapt 1 does not know the <id name="x"/> shorthand.
find $t/aars -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aars/*/AndroidManifest.xml | sort -u | paste -sd:)
res=()
for r in $t/aars/*/res; do res+=(-S "$r"); done
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$pkgs"
