#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aars, puts their classes into target/classes (androidx.test's stay apart for
# surefire), and has aapt make R.java and target/resources.ap_ from src/main/res and the AARs' res.
set -euo pipefail
cd target/aars
mkdir -p ../classes ../generated-sources/r
resdirs=()
packages=()
for aar in *.aar; do
  name=${aar%.aar}
  rm -rf "$name" && mkdir "$name"
  (cd "$name" && jar xf "../$aar")
  if [[ $name != androidx.test.* ]] && [ -f "$name/classes.jar" ]; then
    (cd ../classes && jar xf "../aars/$name/classes.jar")
  fi
  if [ -d "$name/res" ] && [ -n "$(ls -A "$name/res")" ]; then
    resdirs+=(-S "target/aars/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$name/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf ../classes/META-INF
cd ../..
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J target/generated-sources/r -F target/resources.ap_
