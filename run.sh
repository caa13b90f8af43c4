#!/usr/bin/env bash
# Builds the program, starts the karaoke service stand-in (stubs/KaraokeService.java) on a local
# port and opens the MicroEmulator phone window with the MIDlet Form.vnKara.
# With no display, run it as: xvfb-run -a ./run.sh
set -e
cd "$(dirname "$0")"
PORT=${KARAOKE_PORT:-8500}
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java stubs/KaraokeService.java "$PORT" stubs/catalogue.txt &
SERVICE=$!
trap 'kill $SERVICE' EXIT
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/"$PORT") 2>/dev/null && break; sleep 0.2; done
XDG_CONFIG_HOME="$PWD/stubs/sound" java \
    -Dkaraoke.service="http://127.0.0.1:$PORT/service/JSONwebservice" \
    -Dkaraoke.media="http://127.0.0.1:$PORT" \
    -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main Form.vnKara "$@"
