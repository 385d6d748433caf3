#!/bin/bash
# Stand-in for the app's server: compiles it to <target>/backend-classes and, when missing, makes its https
# keystore <target>/backend.p12 (PKCS12, a SAN for every host in stubs/hosts). Args: <target dir> <storepass>
set -e
cd "$(dirname "$0")/../.."
target=${1:-target}
pass=${2:-changeit}
mkdir -p "$target/backend-classes"
javac -encoding UTF-8 -d "$target/backend-classes" stubs/backend/src/main/java/backend/*.java
if [ ! -f "$target/backend.p12" ]; then
  san=$(grep -v '^#' stubs/hosts | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}')
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$target/backend.p12" -storepass "$pass" -dname CN=shop.example -ext "SAN=${san%,}"
fi
