#!/usr/bin/env bash
# Android part of the Maven build (run by the pom in generate-sources):
#  - unpacks the AARs and puts each one's classes.jar (and libs/*.jar) into target/classes;
#  - runs aapt over src/main/res and every AAR's res/: R.java for the app, its library packages
#    and each AAR's package, and the resource apk that Robolectric reads;
#  - writes com/android/tools/test_config.properties for Robolectric;
#  - builds the JNI stand-ins in stubs/native.
# Arguments: project dir, framework-res.apk, extra R packages (colon separated).
set -euo pipefail
base=$1 framework=$2 packages=$3
target=$base/target
aars=$target/aars

# AAR classes go where every compiler and the tests see them.
rm -rf "$aars"
mkdir -p "$target/classes" "$aars" "$target/test-aars"
for aar in "$target"/aar-files/*.aar; do unzip -qo "$aar" -d "$aars/$(basename "$aar" .aar)"; done
for aar in "$target"/test-aar-files/*.aar; do unzip -qo -p "$aar" classes.jar > "$target/test-aars/$(basename "$aar" .aar).jar"; done
for dir in "$aars"/*/; do
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir"res ] || [ -s "$dir"R.txt ]; then
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"AndroidManifest.xml | head -1)
    case ":$packages:" in *":$package:"*) ;; *) packages=$packages:$package ;; esac
  fi
done

# Resources: the app's own first, the AARs' as overlays.
resources=(-S "$base/src/main/res")
for res in "$aars"/*/res; do if [ -d "$res" ]; then resources+=(-S "$res"); fi; done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${resources[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$packages" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.solrazo.cycle.android
EOF

# JNI stand-ins.
mkdir -p "$target/native"
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for source in "$base"/stubs/native/*.c; do
  [ -f "$source" ] || continue
  name=$(basename "$source" .c)
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/lib$name.so" "$source"
done

# HTTPS for the backend stand-in (stubs/server): a key pair for the SDK host names and a trust
# store holding its certificate (surefire's -Djavax.net.ssl.trustStore).
tls=$target/tls
if [ ! -s "$tls/truststore.p12" ]; then
  rm -rf "$tls" && mkdir -p "$tls"
  san=dns:appgw.main.service.example,dns:appgw.service.example,dns:appgw.test.service.example,dns:appgw.dev.service.example
  san=$san,dns:open-api.service.example,dns:open-api-release.service.example,dns:open-api-test.service.example,dns:open-api-dev.service.example
  keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend-stand-in \
    -ext "SAN=$san" -keystore "$tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -noprompt -alias standin -keystore "$tls/server.p12" -storepass changeit -file "$tls/standin.cer"
  keytool -importcert -noprompt -alias standin -file "$tls/standin.cer" -keystore "$tls/truststore.p12" \
    -storetype PKCS12 -storepass changeit
fi
