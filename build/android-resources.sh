#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied to
# target/aars, puts their classes in target/classes (androidx.test ones in target/test-libs, for
# Surefire), links the app's resources with theirs through Debian's aapt into
# target/generated-sources/r (R classes) and target/bi.ap_, and writes the test config with which
# Robolectric finds that resource APK.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "needs Debian's aapt and android-framework-res" >&2; exit 1; }
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-libs" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  unzip -qo "$aar" -d "$dir"
  if [[ $name == androidx.test.* ]]; then
    cp "$dir/classes.jar" "$t/test-libs/${name%-*}.jar"
    continue
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes"
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "unnamed:${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -A src/main/assets \
  "${res[@]}" --extra-packages "$extra" -I "$framework" -F "$t/bi.ap_"
# Robolectric makes the manifest's receivers as the application starts, in whatever process it runs;
# a phone makes a receiver only in its own process, when a broadcast comes. So Robolectric reads the
# manifest without them, and the host (stubs/host) registers each receiver in its process.
mkdir -p "$t/robolectric"
sed '/<receiver/,/<\/receiver>/d' src/main/AndroidManifest.xml > "$t/robolectric/AndroidManifest.xml"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$t/robolectric/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/bi.ap_
android_custom_package=in.zalridor.bi
PROPS
