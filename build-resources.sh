#!/usr/bin/env bash
# Run by the Maven build (generate-sources) in the build folder: unpacks each AAR that Maven copied
# into aar/, puts its classes.jar into the class folders, and has Debian's aapt make R and the
# resource package (resources.ap_) that Robolectric loads through test_config.properties.
set -e
base=$1 framework=$2
mkdir -p classes test-classes/com/android/tools generated-sources/r
for f in aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  case $d in aar/androidx.test.*) out=test-classes;; *) out=classes;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'; fi
done
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  -S aar/com.android.support.appcompat-v7/res -S aar/com.android.support.support-compat/res \
  -S aar/com.android.support.coordinatorlayout/res -S aar/com.android.support.recyclerview-v7/res \
  -I "$framework" -J generated-sources/r -F resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zhuan.zhuan.yehou\n' \
  "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
# The loopback stand-ins of stubs/: a hosts file for the JVM and a test certificate for their names.
addr=${3:-127.0.0.1}
names=$(grep -v '^#' "$base/stubs/hosts")
{ echo "127.0.0.1 localhost"; for n in $names; do echo "$addr $n"; done; } > hosts
if [ ! -f standin.p12 ]; then
  san=$(for n in $names; do printf 'dns:%s,' "$n"; done)ip:$addr
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -ext "SAN=$san" \
    -keystore standin.p12 -storetype PKCS12 -storepass standin -keypass standin -noprompt
  keytool -exportcert -alias standin -keystore standin.p12 -storepass standin -file standin.crt
  keytool -importcert -alias standin -file standin.crt -keystore standin-trust.p12 -storetype PKCS12 -storepass standin -noprompt
fi
