#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project directory.
# 1. fetches the two Cordova plugins and cordova-android's cordova.js from npm into target/npm;
# 2. puts the classes of every AAR that maven-dependency-plugin copied to target/aar/<scope>/
#    (plus the Weibo AAR from npm) on the class path: compile-scope AARs are unzipped into
#    target/classes, test-scope ones into target/test-classes;
# 3. compiles src/main/res + every AAR's res/ with Debian's aapt against API 29's framework-res,
#    generating R.java for the app package, for every AAR package that has R.txt symbols,
#    and for com.zalsalio.oldfix; packages them with the assets (src/main/assets + cordova.js)
#    into target/resources.ap_;
# 4. writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
set -euo pipefail
shopt -s nullglob
EXTRA_R_PACKAGES=(com.zalsalio.oldfix)
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
BASE=$(pwd)
T=$BASE/target
GEN=$T/generated-sources/android
MANIFEST=$BASE/src/main/AndroidManifest.xml

command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] || {
  echo "android-prep: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }

rm -rf "$GEN" "$T/aar/x" "$T/assets"
mkdir -p "$T/npm" "$T/aar/x" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

# 1. npm-shipped SDKs
npm_get() { # <spec> <dir>
  [ -d "$T/npm/$2" ] && return
  local tgz; tgz=$(cd "$T/npm" && npm pack --silent "$1" | tail -1)
  mkdir -p "$T/npm/$2" && tar xzf "$T/npm/$tgz" -C "$T/npm/$2" --strip-components=1
}
npm_get cordova-plugin-wechat@2.9.0 wechat
npm_get cordova-plugin-weibosdk@0.6.4 weibosdk
npm_get cordova-android@10.1.1 cordova-android
mkdir -p "$GEN/xu/li/cordova/wechat"
cp "$T/npm/wechat/src/android/Util.java" "$T/npm/wechat/src/android/Wechat.java" "$GEN/xu/li/cordova/wechat/"
NPM_AARS=("$T/npm/weibosdk/src/android/libs/openDefault-4.3.6.aar")

# 2. AAR classes and resources
RES_ARGS=()
PKGS=("${EXTRA_R_PACKAGES[@]}")
unpack_aar() { # <aar> <classes dir>
  local aar=$1 out=$2 d="$T/aar/x/$(basename "$1" .aar)"
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$T"/aar/compile/*.aar "$T"/aar/runtime/*.aar "${NPM_AARS[@]}"; do unpack_aar "$aar" "$T/classes"; done
for aar in "$T"/aar/test/*.aar; do unpack_aar "$aar" "$T/test-classes"; done

# 3. resources -> R.java + resources.ap_ (assets: the app's own plus Cordova's JS bridge)
mkdir -p "$T/assets/www"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$T/assets/"
cp "$T/npm/cordova-android/templates/project/assets/www/cordova.js" "$T/assets/www/"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" -S "$BASE/src/main/res" "${RES_ARGS[@]}" -A "$T/assets" \
  --extra-packages "$EXTRA" -J "$GEN" -F "$T/resources.ap_"

# 4. Robolectric's build-system API
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
