#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into $1, puts their classes into the
# class output, and makes R (for the app, every AAR's package and renren_framework) and the
# resources apk that Robolectric reads, with Debian's aapt.
set -e
mkdir -p "$2"; aars=$(realpath "$1"); target=$(realpath "$2")
mkdir -p "$target/classes" "$target/generated-sources/r"
res=(); pkgs=(com.meltavex.mobile.renren_framework)
for aar in "$aars"/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ]; then mkdir -p "$dir" && (cd "$dir" && jar xf "$aar"); fi
  if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && jar xf "$dir/classes.jar"); fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
