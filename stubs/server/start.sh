#!/usr/bin/env bash
# Starts the backend stand-in (stubs/server) on 127.0.0.1:443 (HTTPS); it serves both API hosts, service.example and
# console.example. Its TLS key is made here once (target/backend-tls.p12), and its certificate is put in the trust store
# the tests run with (target/backend-trust.p12). SMS codes appear only in its log, target/backend.log.
cd "$(dirname "$0")/../.."
[ -f target/classes/backend/BackendServer.class ] || mvn -B -q compile || exit 1
mvn -B -q dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/server.cp || exit 1
[ -f target/backend-trust.p12 ] || {
    rm -f target/backend-tls.p12 target/backend.crt
    keytool -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=service.example \
        -ext SAN=dns:service.example,dns:console.example -keystore target/backend-tls.p12 -storetype PKCS12 \
        -storepass changeit &&
    keytool -exportcert -alias backend -keystore target/backend-tls.p12 -storepass changeit -file target/backend.crt &&
    keytool -importcert -noprompt -alias backend -file target/backend.crt -keystore target/backend-trust.p12 \
        -storetype PKCS12 -storepass changeit
} >/dev/null || exit 1
exec java -cp "target/classes:$(cat target/server.cp)" backend.BackendServer
