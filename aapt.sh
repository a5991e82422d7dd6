#!/bin/bash
# Links the resources and assets with Debian's aapt, makes R (final ids), and lays the AARs' classes into classes/.
# Usage: aapt.sh <build directory>
set -e
T=${1:-target}; mkdir -p $T/classes $T/generated-sources/r $T/classes/com/android/tools
S=""; P=""
for a in $T/aar/*.aar; do d=${a%.aar}; mkdir -p $d; unzip -qo $a -d $d
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "$d/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  if [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ]; then S="$S -S $d/res"; pk=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); P="$P:$pk"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${P#:}"
cat > $T/classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$(realpath $T)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.DormeDex
EOP
