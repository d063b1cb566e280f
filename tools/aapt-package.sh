#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks each AAR that the dependency plugin copied under
# target/aar/{main,test}, puts its classes into target/classes or target/test-classes, and runs
# aapt once over the app's manifest, resources and assets and every main AAR's resources: it
# writes R for the app and the libraries and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
resources=()
packages=()
for scope in main test; do
  classes=target/classes
  [ "$scope" = test ] && classes=target/test-classes
  mkdir -p "$classes"
  for aar in target/aar/"$scope"/*/*.aar; do
    [ -e "$aar" ] || continue
    dir=target/aar-unpacked/$scope/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    if [ "$scope" = main ] && [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
      # aapt (1) does not know two forms of newer resource compilers: rewrite them.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
      resources+=(-S "$dir/res")
      packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
[ -d src/main/res ] && resources=(-S src/main/res "${resources[@]}")
mkdir -p target/generated-sources/aapt
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${resources[@]}" -A src/main/assets --extra-packages "$extra" \
  -J target/generated-sources/aapt -F target/speakdeckal.ap_
