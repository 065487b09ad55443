#!/usr/bin/env bash
# Called by the pom's antrun step: aapt.sh TARGET_DIR CLASSES_DIR TEST_CLASSES_DIR
# Unpacks each AAR that maven-dependency-plugin copied (javac and kotlinc can't read an AAR) and
# puts its classes.jar into the classes folders, then compiles the app's and the AARs' resources
# with aapt into the R classes and the resource apk that Robolectric reads.
set -e
target=$1
unpack() {
  for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'; fi
  done
}
unpack "$target/aars" "$2"
unpack "$target/test-aars" "$3"
res=()
packages=()
for dir in "$target"/aars/*/; do
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --custom-package com.belretra.uniapp.plugin \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
