#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars/<scope>, puts their classes
# on the class path (compile scope into target/classes, test scope into target/test-classes) and
# generates R and target/resources.ap_ with aapt from src/main/res and every AAR's res.
set -e
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar
res=(-S src/main/res)
pkgs=()
for scope in compile test; do
  [ "$scope" = compile ] && out=$t/classes || out=$t/test-classes
  for aar in $t/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
      done
    fi
    if [ "$scope" = compile ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      res+=(-S "$dir/res")
      pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
