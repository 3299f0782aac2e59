#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin copied the AARs into target/aar-files/{main,test}.
#  1. explodes every AAR into target/aar/<groupId>.<artifactId>/ (test-only ones: target/aar-test/)
#  2. unzips each main AAR's classes.jar (and libs/*.jar) into target/classes,
#     and each test-only AAR's into target/test-classes, so javac and surefire see them
#  3. runs Debian's aapt over src/main/res + every AAR's res/: writes R.java for the
#     app and for every AAR's package (target/generated-sources/r) and the compiled
#     resources APK target/resources.ap_ (with src/main/assets) that Robolectric loads.
# Usage: android-resources.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?build dir}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

AAR="$OUT/aar"; GEN="$OUT/generated-sources/r"
rm -rf "$AAR" "$OUT/aar-test" "$GEN"; mkdir -p "$AAR" "$GEN" "$OUT/classes" "$OUT/test-classes"

explode() { # $1 = aar file, $2 = where to explode it, $3 = where its classes go
  local d; d="$2/$(basename "$1" .aar)"
  mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    # (unzip warns on stderr, exit 0, when a jar has no META-INF: keep stderr only on failure)
    # (exit 11: a jar with nothing but META-INF, as support-v4 28 is)
    [ -f "$j" ] && { unzip -qq -o "$j" -x 'META-INF/*' -d "$3" 2>"$OUT/unzip.err" || [ $? = 11 ] || { cat "$OUT/unzip.err" >&2; exit 1; }; }
  done
  return 0
}
shopt -s nullglob
for f in "$OUT"/aar-files/main/*.aar; do explode "$f" "$AAR" "$OUT/classes"; done
for f in "$OUT"/aar-files/test/*.aar; do explode "$f" "$OUT/aar-test" "$OUT/test-classes"; done

# Resource directories: the app's first (it wins), then the libraries.
# Order among libraries matters only where two define the same resource;
# aapt: "the first match found (left to right) will take precedence".
res_args=(-S "$BASE/src/main/res")
[ -d "$BASE/src/main/assets" ] && res_args+=(-A "$BASE/src/main/assets")
pkgs=()
for d in "$AAR"/*/; do
  d=${d%/}
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res_args+=(-S "$d/res"); fi
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
