#!/usr/bin/env bash
# The one test command: builds the app, starts what the tests need (dnsmasq answering *.example with 127.0.0.1,
# the backend stand-in on 127.0.0.1:443), runs the Robolectric tests and stops again, by process id, only what it started.
set -u
cd "$(dirname "$0")"
dns= server=
trap 'kill $server $dns 2>/dev/null' EXIT
pgrep -f 'address=/example/127.0.0.1' >/dev/null || { dnsmasq --keep-in-foreground --conf-file=/dev/null --no-resolv --no-hosts \
    --listen-address=127.0.0.1 --bind-interfaces --address=/example/127.0.0.1 & dns=$!; sleep 0.5; kill -0 $dns; } || exit 1
mvn -B -q test-compile || exit 1
bash stubs/server/start.sh & server=$!
for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break; sleep 0.2; done
mvn -B test "$@"
