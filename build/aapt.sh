#!/usr/bin/env bash
# Called by the Maven build (generate-sources) with the build folder. Unpacks the AARs Maven
# copied there, mends their resources for Debian's aapt v1, then makes R for the app and every
# library package plus the resource APK that Robolectric loads, and lists the AARs' jars.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
jars=(); res=(); pkgs=(); mkdir -p "$out/aar"
for f in "$out"/aars/*.aar; do
  d=$out/aar/$(basename "$f" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e \
        's/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
      # aapt v1 cannot read inline <aapt:attr> parts: these two password-eye animations become plain shapes.
      for a in $(grep -rl 'aapt:attr' "$d/res" || true); do
        printf '<shape xmlns:android="http://schemas.android.com/apk/res/android"><solid android:color="#000000"/></shape>\n' > "$a"
      done
    fi
    touch "$d/.done"
  fi
  [ -f "$d/classes.jar" ] && jars+=("$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && jars+=("$j"); done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
assets=(); [ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -I "$fw" -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${res[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.apk"
echo "android_resource_apk=$out/resources.apk" > "$out/test-classes/com/android/tools/test_config.properties"
{ echo "aar.jars=$(IFS=:; echo "${jars[*]}")"; echo "aar.jars.comma=$(IFS=,; echo "${jars[*]}")"; } > "$out/aar.properties"
