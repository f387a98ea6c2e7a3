#!/usr/bin/env bash
# The build's Android steps, which Maven has no plugin for.
#   prepare-android.sh classes <android-libs target>
#     unpacks the fetched AARs (classes.jar, libs/*.jar) and jars into <target>/classes, and keeps
#     each AAR's res and manifest in <target>/aar/<name>, normalised for aapt 1, which is older than
#     these files: <id name="x"/> is <item type="id" name="x"/>, and android:lStar (API 31) is not
#     in Debian's framework-res.
#   prepare-android.sh resources   (from the project's root)
#     compiles the app's res with the libraries' into target/android/resources.ap_, writes R.java
#     for the app and every library package into target/generated-sources/r, and
#     target/test-config/com/android/tools/test_config.properties, which points Robolectric at them.
set -euo pipefail
framework=/usr/share/android-framework-res/framework-res.apk

if [ "$1" = classes ]; then
  target=$2
  rm -rf "$target/aar"
  mkdir -p "$target/classes" "$target/aar"
  for f in "$target"/artifacts/*; do
    case "$f" in
      *.aar)
        dir="$target/aar/$(basename "$f" .aar)"
        unzip -qq -o "$f" -d "$dir"
        for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
          [ -f "$j" ] && unzip -qq -o "$j" -d "$target/classes" -x 'META-INF/MANIFEST.MF'
        done
        if [ -d "$dir/res" ]; then
          find "$dir/res" -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e '/<attr name="android:lStar"\s*\/>/d' {} +
        fi ;;
      *.jar) unzip -qq -o "$f" -d "$target/classes" -x 'META-INF/MANIFEST.MF' ;;
    esac
  done
  exit 0
fi

[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }
project=$(pwd)
target=$project/target
res_args=()
packages=()
for dir in "$project"/android-libs/target/aar/*; do
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages+=("$package")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
assets=()
[ -d "$project/src/main/assets" ] && assets=(-A "$project/src/main/assets")

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/android" "$target/test-config/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M "$project/src/main/AndroidManifest.xml" \
  -S "$project/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" \
  -F "$target/android/resources.ap_"

cat > "$target/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_merged_assets=$project/src/main/assets
android_custom_package=com.lorvevia.offlineaigirlfriend
EOF
