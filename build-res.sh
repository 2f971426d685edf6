#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar, puts their classes into
# target/classes and links the app's resources with theirs through Debian's aapt into R.java files
# and target/resources.ap_ (read by Robolectric through test_config.properties).
set -euo pipefail
aar_dir=target/aar
mkdir -p target/classes target/generated-sources/r
res_args=()
packages=()
for aar in "$aar_dir"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  out="$aar_dir/$name"
  rm -rf "$out"
  unzip -q -o "$aar" -d "$out"
  if [ -f "$out/classes.jar" ]; then
    unzip -q -o "$out/classes.jar" -d target/classes -x 'META-INF/*'
  fi
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} \
  -J target/generated-sources/r -F target/resources.ap_
