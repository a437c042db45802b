#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar (classes into the class
# folders, resources collected), links the app's and the libraries' resources with Debian's aapt into
# R.java and target/resources.ap_, and writes the config through which Robolectric reads them.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/assets

unpack() { # aar, class folder -> prints the unpacked folder
  local aar=$1 out=$T/aar/x/$(basename "$1" .aar)
  if [ ! -d "$out" ]; then
    mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
    for j in "$out/classes.jar" "$out"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -o "$j" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF' || [ $? = 11 ]
    done
  fi
  echo "$out"
}

res_args=() pkgs=()
for aar in $T/aar/main/*.aar; do
  out=$(unpack "$aar" $T/classes)
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    if [ ! -f "$out/.res-fixed" ]; then
      find "$out/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name=("[^"]*")\s*/>#<item type="id" name=\1/>#g' \
        -e '/<attr name="android:lStar"\s*\/>/d' -e 's# android:lStar="[^"]*"##g' {} +
      touch "$out/.res-fixed"
    fi
    res_args+=(-S "$out/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
done
for aar in $T/aar/all/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes > /dev/null
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.sy277.app$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=com.sy277.app
EOP
