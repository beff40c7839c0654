#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-files, puts their classes
# (classes.jar + libs/*.jar) into target/classes, and links app res + every AAR's res with aapt v1.
# Args: <project basedir> <project build directory>
set -euo pipefail
BASE="$1"; TARGET="$2"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAR_FILES="$TARGET/aar-files"; AARS="$TARGET/aars"; CLASSES="$TARGET/classes"
GEN="$TARGET/generated-sources/r"; APK="$TARGET/resources.ap_"
command -v aapt >/dev/null || { echo "aapt missing: run build/install-android-tools.sh (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$AARS" "$GEN"; mkdir -p "$AARS" "$GEN" "$CLASSES"
res_args=(); pkgs=()
for aar in "$AAR_FILES"/*.aar; do
  name=$(basename "$aar" .aar); dir="$AARS/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$CLASSES"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 fixes: (1) it rejects a format on a framework attr re-declared in a declare-styleable
    # ("Attribute android:translationZ has already been defined"), aapt2 ignores it: drop it;
    # (2) it knows no <id name=".."/> shorthand ("Found tag id where item is expected").
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
# aapt v1 fails on a forward reference "@id/x" that precedes "@+id/x" in the same layout (material's
# time picker, ConstraintLayout layouts); aapt2 doesn't. Pre-declare every "@+id/x" seen anywhere.
IDS="$TARGET/aapt-ids"; rm -rf "$IDS"; mkdir -p "$IDS/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$BASE/src/main/res" "$AARS"/*/res 2>/dev/null | sed 's#@+id/##' | sort -u |
    sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS/values/ids.xml"
res_args+=(-S "$IDS")
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  -S "$BASE/src/main/res" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" -F "$APK"
