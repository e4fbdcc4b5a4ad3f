#!/usr/bin/env bash
# Starts the app: the stand-in library server on localhost:8080, then MainActivity under
# Robolectric (AppLauncher), which prints the screen's texts and saves target/app-main.png.
set -euo pipefail
cd "$(dirname "$0")"
java stubs/server/java/stubserver/LibraryServer.java 8080 stubs/server/data &
server=$!
trap 'kill $server' EXIT
mvn -B -q -ntp test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
