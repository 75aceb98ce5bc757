#!/usr/bin/env bash
# Build step: makes the stand-in web server's key pair (self-signed, its SubjectAltName listing every
# host the app calls), a trust store (the JDK's cacerts plus that certificate) and a JVM hosts file
# mapping those hosts to the loopback address the server binds. Nothing binary is committed.
# usage: tools/standin-certs.sh OUT_DIR LOOPBACK_ADDRESS
set -euo pipefail
out=$1; addr=$2
hosts="catalog.example watchportal.example dialhub.example tags-api.example watchfaces.example
vendor-site.example faces.example backend.example faces-hub.example dials.example community.example
appstore.example selriro.com api-user.normezo.com account.normezo.com api-mifit-us2.normezo.com
api-mifit-de2.normezo.com s3-us-west-2.amazonws.com gravatar.com"
mkdir -p "$out"
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "$addr $h"; done; } > "$out/hosts.new"
if [ -f "$out/server.p12" ] && cmp -s "$out/hosts.new" "$out/hosts"; then rm "$out/hosts.new"; exit 0; fi
mv "$out/hosts.new" "$out/hosts"
rm -f "$out/server.p12" "$out/server.crt" "$out/truststore.p12"
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)dns:localhost,ip:$addr
keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=standin" -ext "san=$san" -keystore "$out/server.p12" -storetype PKCS12 \
  -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias standin -keystore "$out/server.p12" -storepass changeit -rfc -file "$out/server.crt" >/dev/null 2>&1
cacerts=$(dirname "$(dirname "$(readlink -f "$(which java)")")")/lib/security/cacerts
keytool -importkeystore -noprompt -srckeystore "$cacerts" -srcstorepass changeit \
  -destkeystore "$out/truststore.p12" -deststoretype PKCS12 -deststorepass changeit >/dev/null 2>&1
keytool -importcert -noprompt -alias standin -file "$out/server.crt" -keystore "$out/truststore.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null 2>&1
