#!/usr/bin/env bash
# Run by Maven (generate-sources): puts each unpacked AAR's classes on the class paths and links
# every resource with Debian's aapt, which writes the R classes and the resource package that
# Robolectric loads (target/test-classes/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# The R packages that the code takes R from, beside the manifest's own package.
APP_R=com.vivo.accessibility.hear:com.vivo.accessibility.lib:com.vivo.springkit:com.vivo.vivoblurview:com.torviria.core:com.torviria.widget.button:com.torviria.widget.components:com.torviria.widget.dialog:com.torviria.widget.popup:com.torviria.widget.selection:com.torviria.widget.sheet:com.torviria.widget.tabs:com.torviria.widget.tipspopupwindow:com.torviria.widget.vclickdrawable:com.rd.pageindicatorview:com.vivo.widget.theme

mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res_args=() pkgs=$APP_R
for file in $T/aar/*.aar; do
  name=$(basename "$file" .aar) aar=$T/aar/$(basename "$file" .aar)/
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  out=$T/classes; case $name in monitor|espresso-*) out=$T/test-classes;; esac
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    # aapt v1 refuses <id name="x"/>: write it as <item type="id" .../>.
    find "$aar"res -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$aar"res)
    pkgs=$pkgs:$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar"AndroidManifest.xml | head -1)
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.vivo.accessibility.avatar
PROPS
