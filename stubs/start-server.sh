#!/usr/bin/env bash
# Starts the shop server stand-in (stubs/shop_server.py) on localhost:80 unless one already
# answers there, waits until it does, and prints the pid of the one it started.
cd "$(dirname "$0")"
up() { python3 -c "import urllib.request; urllib.request.urlopen('http://localhost/startup', timeout=1)" 2>/dev/null; }
if up; then exit 0; fi
python3 shop_server.py >/tmp/shop_server.log 2>&1 &
pid=$!
for _ in $(seq 1 50); do
  up && { echo "$pid"; exit 0; }
  sleep 0.2
done
echo "shop server did not start: $(cat /tmp/shop_server.log)" >&2
exit 1
