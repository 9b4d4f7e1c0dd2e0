#!/usr/bin/env bash
# Usage: aar.sh TARGET_DIR APP_MANIFEST APP_RES_DIR
# Reads TARGET_DIR/aar/* (AARs and jars copied there by maven-dependency-plugin) and writes
#   TARGET_DIR/classes                  every classes.jar (and libs/*.jar, and plain jar) unzipped
#   TARGET_DIR/resources.ap_            the app's resource table: app res + every library's res (aapt)
#   TARGET_DIR/generated-sources/r      R.java for the app package and for every library package
#   TARGET_DIR/classes/com/android/tools/test_config.properties   where Robolectric finds the above
# Needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res).
set -euo pipefail
T=$1 MANIFEST=$(realpath "$2") RES=$(realpath "$3")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "aar.sh: needs Debian's aapt and $FRAMEWORK: apt-get install aapt android-framework-res" >&2
  exit 1
fi
CLASSES=$T/classes GEN=$T/generated-sources/r WORK=$T/aar-unpacked APK=$T/resources.ap_
rm -rf "$WORK" "$GEN"
mkdir -p "$WORK" "$GEN" "$CLASSES"

resdirs=() packages=()
for f in "$T"/aar/*; do
  case $f in
    *.jar) unzip -qo "$f" -d "$CLASSES" ;;
    *.aar)
      d=$WORK/$(basename "$f" .aar)
      unzip -qo "$f" -d "$d"
      if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$CLASSES"; fi
      for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$CLASSES"; fi; done
      if [ -n "$(find "$d/res" -type f 2>/dev/null)" ]; then resdirs+=(-S "$d/res"); fi
      # a library whose R.txt is not empty has code that reads its own <package>.R
      if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi ;;
  esac
done
rm -f "$CLASSES/META-INF/MANIFEST.MF"

# Debian's aapt is aapt v1 with the API 29 framework: rewrite aapt2's <id name="x"/> to
# <item name="x" type="id"/>, and drop android:lStar (API 31, in androidx.core's ColorStateListItem).
find "$WORK" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
  -e '/name="android:lStar"/d' {} +

# app res first: on a clash the first -S wins; --auto-add-overlay takes in what only libraries have
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" -S "$RES" "${resdirs[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$GEN" -F "$APK"

pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
mkdir -p "$CLASSES/com/android/tools"
cat > "$CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$(realpath "$APK")
android_custom_package=$pkg
EOF
echo "aar.sh: $(ls "$T"/aar | wc -l) libraries, ${#packages[@]} library R packages, resources in $APK"
