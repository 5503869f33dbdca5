#!/bin/sh
# Makes the TLS keystore of the backend stand-in if it is missing: PKCS12, password "changeit",
# one self-signed certificate whose SAN names every host in stubs/server/hosts (and 127.0.0.1).
# The same file is the JVM's trust store:
#   -Djavax.net.ssl.trustStore=target/server.p12 -Djavax.net.ssl.trustStorePassword=changeit
#   -Djavax.net.ssl.trustStoreType=PKCS12
# usage: make-keystore.sh [output file, default <project>/target/server.p12]
set -e
dir=$(cd "$(dirname "$0")" && pwd)
out=${1:-$dir/../../target/server.p12}
[ -f "$out" ] && exit 0
mkdir -p "$(dirname "$out")"
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$dir/hosts")
"${JAVA_HOME:+$JAVA_HOME/bin/}keytool" -genkeypair -alias server -keyalg RSA -keysize 2048 \
    -validity 3650 -dname "CN=mobile.service.example" -ext "SAN=$san,ip:127.0.0.1" \
    -storetype PKCS12 -keystore "$out" -storepass changeit -keypass changeit -noprompt
