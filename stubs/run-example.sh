#!/usr/bin/env bash
# Starts the Tallezo API stand-in on loopback with a fresh copy of the example data (stubs/example),
# then the program pointed at it and at the Inner Rep Plus stand-in's REPs. Build first (README).
# The run's files are in $EXAMPLE_DIR (default target/example): tallezo/ (the stand-in's data),
# reps/ (one file per REP) and home/.tallezo-connect (the program's database, AFDs and backups).
set -euo pipefail
cd "$(dirname "$0")/.."
work=${EXAMPLE_DIR:-target/example}
port=${TALLEZO_PORT:-18080}
rm -rf "$work" && mkdir -p "$work/home" && cp -r stubs/example/tallezo stubs/example/reps "$work"
work=$(cd "$work" && pwd)
export TALLEZO_HEADER=${TALLEZO_HEADER:-example-token}
java -jar stubs/tallezo-api/target/tallezo-api-1.0.0-exec.jar "$port" "$work/tallezo" &
stub=$!
trap 'kill $stub' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
TALLEZO_API_EMPLOYER=http://127.0.0.1:$port TALLEZO_API_LITE=http://127.0.0.1:$port INNER_REP_DIR=$work/reps \
    java -Duser.home="$work/home" -jar connect/target/tallezo-connect.jar "$@"
