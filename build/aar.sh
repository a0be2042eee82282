#!/usr/bin/env bash
# Puts each support AAR's classes on the class path (target/classes), unpacks its res/, and runs
# Debian's aapt once to make R for the app, the libraries and this project's packages.
set -eu
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r
RES=()
PKGS=()
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" 'res/*' AndroidManifest.xml classes.jar -d "$dir" || [ $? -eq 11 ]
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]
  fi
  [ -d "$dir/res" ] && RES+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
# apklibs (sources + res, e.g. PullToRefresh): sources go to a source root, res and package to aapt.
# PullToRefreshWebView* use FloatMath (gone since API 23) and nothing here uses them: left out.
for apklib in $T/aars/*.apklib; do
  [ -e "$apklib" ] || continue
  dir=$T/aar/$(basename "$apklib" .apklib)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" $T/generated-sources/apklib
    unzip -qo "$apklib" 'res/*' AndroidManifest.xml -d "$dir"
    unzip -qo "$apklib" 'src/*' -x '*/PullToRefreshWebView*' -d "$dir"
    cp -r "$dir"/src/. $T/generated-sources/apklib/
  fi
  RES+=(-S "$dir/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# this project's packages whose code uses R (the manifest's package is made anyway)
while read -r p; do [ -n "$p" ] && PKGS+=("$p"); done < build/r-packages.txt
extra=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
