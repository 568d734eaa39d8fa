#!/usr/bin/env bash
# Run by maven-antrun-plugin in the generate-sources phase (see pom.xml); needs bash, unzip, aapt,
# /usr/share/android-framework-res/framework-res.apk and (for jetifying) a JDK >= 11.
#
# Input : target/aar/<scope>/<groupId>.<artifactId>-<version>.aar   (copied by maven-dependency-plugin)
#         src/main/AndroidManifest.xml, src/main/res, src/main/assets (optional)
# Output: target/classes/...                 classes.jar + libs/*.jar of every compile/runtime AAR
#         target/test-classes/...            classes.jar + libs/*.jar of every test-scope AAR
#         target/generated-sources/aapt/     R.java for the app package and for every AAR package
#         target/aapt/resources.ap_          binary resource package (for Robolectric)
#         target/aapt/AndroidManifest.xml    the "merged" manifest (for Robolectric)
set -euo pipefail

BASEDIR=${BASEDIR:?}
BUILD_DIR=${BUILD_DIR:?}
AAPT=${AAPT:-aapt}
JAVA_BIN=${JAVA_BIN:-java}
JETIFIER_CP=${JETIFIER_CP:-}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

if ! command -v "$AAPT" >/dev/null 2>&1; then
  echo "aapt.sh: '$AAPT' not found - run: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
if [ ! -f "$FRAMEWORK_RES" ]; then
  echo "aapt.sh: $FRAMEWORK_RES not found - run: apt-get install -y android-framework-res" >&2
  exit 1
fi

AAR_DIR=$BUILD_DIR/aar
EXPLODED=$BUILD_DIR/aar-exploded
GEN_DIR=$BUILD_DIR/generated-sources/aapt
OUT_DIR=$BUILD_DIR/aapt
rm -rf "$GEN_DIR" "$OUT_DIR" "$EXPLODED"
mkdir -p "$GEN_DIR" "$OUT_DIR" "$BUILD_DIR/classes" "$BUILD_DIR/test-classes"

APP_MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
app_pkg=${R_PACKAGE:-$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$APP_MANIFEST" | head -n1)}

res_args=(-S "$BASEDIR/src/main/res")   # first -S wins; AAR res dirs are overlays
pkgs=()
n=0
# Jetifier (Gradle's android.enableJetifier equivalent) for non-androidx AARs that still use the
# old support library, e.g. io.github.scwang90:refresh-layout-kernel:2.0.5 extends
# android.support.v4.view.NestedScrollingParent.
uses_support_lib() {   # $1 = .aar ; true if its code, layouts or manifest reference android.support.*
  local tmp; tmp=$(mktemp -d)
  unzip -qo "$1" -d "$tmp" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
  local found=1
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # grep -c (not -q): with pipefail, -q's early exit would SIGPIPE unzip and hide the match
    if [ "$(unzip -p "$jar" '*.class' 2>/dev/null | grep -ac 'android/support/' || true)" != 0 ]; then found=0; fi
  done
  if grep -rqs 'android\.support\.' "$tmp/AndroidManifest.xml" "$tmp/res"; then found=0; fi
  rm -rf "$tmp"
  return $found
}
to_jetify=()
while IFS= read -r aar; do
  case "$(basename "$aar")" in androidx.*|com.android.support.*) continue ;; esac
  if uses_support_lib "$aar"; then to_jetify+=("$aar"); fi
done < <(find "$AAR_DIR" -mindepth 2 -maxdepth 2 -name '*.aar' ! -path '*/test/*' 2>/dev/null | sort)
if [ ${#to_jetify[@]} -gt 0 ]; then
  if [ -z "$JETIFIER_CP" ]; then
    echo "aapt.sh: JETIFIER_CP not set but ${to_jetify[*]} need jetifying" >&2; exit 1
  fi
  "$JAVA_BIN" -cp "$JETIFIER_CP" "$BASEDIR/scripts/Jetify.java" "${to_jetify[@]}"
fi

# sorted: deterministic overlay order
while IFS= read -r aar; do
  scope=$(basename "$(dirname "$aar")")        # compile | runtime | provided | test | system
  dir=$EXPLODED/$scope/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ "$scope" = test ]; then dest=$BUILD_DIR/test-classes; else dest=$BUILD_DIR/classes; fi

  # Java classes of the AAR (+ any jars it bundles) -> output directory on the javac/surefire classpath
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$dest"
  done

  # resources + package for R generation (test-only AARs such as androidx.test:monitor are skipped)
  if [ "$scope" != test ]; then
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt2-only short form <id name="x"/> (lifecycle 2.3, savedstate 1.1, ...) -> aapt1 form
      find "$dir/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$dir/res")
    fi
    if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then pkgs+=("$pkg"); fi
  fi
  n=$((n + 1))
done < <(find "$AAR_DIR" -mindepth 2 -maxdepth 2 -name '*.aar' 2>/dev/null | sort)

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

cp "$APP_MANIFEST" "$OUT_DIR/AndroidManifest.xml"
asset_args=()
if [ -d "$BASEDIR/src/main/assets" ]; then asset_args=(-A "$BASEDIR/src/main/assets"); fi

echo "aapt.sh: $n AARs unpacked; R classes for $app_pkg + ${extra//:/ }"
"$AAPT" package -f -m \
  --auto-add-overlay \
  ${R_PACKAGE:+--custom-package "$R_PACKAGE"} \
  --extra-packages "$extra" \
  -M "$OUT_DIR/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$GEN_DIR" \
  -F "$OUT_DIR/resources.ap_"
echo "aapt.sh: wrote $OUT_DIR/resources.ap_ and $(find "$GEN_DIR" -name R.java | wc -l) R.java files"
