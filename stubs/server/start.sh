#!/usr/bin/env bash
# Starts the backend stand-in (stubs/server) on 127.0.0.1:80; it serves both API hosts, service.example and console.example.
# SMS codes appear only in its log, target/backend.log.
cd "$(dirname "$0")/../.."
[ -f target/classes/backend/BackendServer.class ] || mvn -B -q compile || exit 1
mvn -B -q dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/server.cp || exit 1
exec java -cp "target/classes:$(cat target/server.cp)" backend.BackendServer
