#!/usr/bin/env bash
# Puts each AAR's classes on the class path (target/classes), links the app's resources with the
# AARs' against Debian's framework-res.apk (R.java for every package, a resources apk with the
# assets for Robolectric), and makes the mail endpoint's certificate, trust store and hosts file.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x $t/generated-sources/r && mkdir -p $t/aar-x $t/classes $t/generated-sources/r
res=() pkgs=()
for aar in $(find $t/aars -name '*.aar' | sort); do
  d=$t/aar-x/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-6)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p $t/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/resources.apk" \
  "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
# The mail endpoint's host resolves to this machine, and its self-signed certificate is trusted.
printf '127.0.0.1 sendmail.example localhost\n::1 localhost\n' > $t/hosts
if [ ! -f $t/truststore.p12 ]; then
  keytool -genkeypair -keystore $t/keystore.p12 -storetype PKCS12 -storepass changeit -alias mail \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=sendmail.example -ext SAN=dns:sendmail.example
  keytool -exportcert -keystore $t/keystore.p12 -storepass changeit -alias mail -file $t/mail.cer
  keytool -importcert -noprompt -keystore $t/truststore.p12 -storetype PKCS12 -storepass changeit \
    -alias mail -file $t/mail.cer
fi
