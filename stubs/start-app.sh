#!/usr/bin/env bash
# Starts the app: brings up the shop server stand-in, then runs the app under Robolectric from its
# launcher activity until the main screen shows, and prints what that screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
pid=$(bash stubs/start-server.sh)
trap '[ -n "$pid" ] && kill "$pid" 2>/dev/null || true' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -v "^Invalid ID\|WARN: Android SDK"
