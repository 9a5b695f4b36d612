#!/bin/sh
# Runs a command with the stand-in builder server (stubs/server.py) started on a free local port.
# Usage: stubs/with-server.sh COMMAND [ARGS...]  -> runs COMMAND ARGS... -DproxyPort=PORT -DstubDir=WORKDIR
# Env: STUB_DATA (default stubs/data.json, relative to the repo root), KEEP_STUB=1 keeps WORKDIR.
[ $# -ge 1 ] || { echo "usage: $0 COMMAND [ARGS...]" >&2; exit 2; }
cd "$(dirname "$0")/.." || exit 1
WORKDIR=$(mktemp -d "${TMPDIR:-/tmp}/stub.XXXXXX") || exit 1
PID=
cleanup() {
  [ -n "$PID" ] && kill "$PID" 2>/dev/null && wait "$PID" 2>/dev/null
  PID=
  if [ -n "$KEEP_STUB" ]; then echo "stub workdir kept: $WORKDIR" >&2; else rm -rf "$WORKDIR"; fi
}
trap cleanup EXIT
trap 'exit 130' INT
trap 'exit 143' TERM
cp "${STUB_DATA:-stubs/data.json}" "$WORKDIR/data.json" || exit 1
PORT=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
python3 stubs/server.py "$PORT" "$WORKDIR/data.json" "$WORKDIR" >"$WORKDIR/server.log" 2>&1 &
PID=$!
i=0
until grep -q "^listening on" "$WORKDIR/server.log" 2>/dev/null; do
  i=$((i + 1))
  if [ $i -gt 100 ] || ! kill -0 "$PID" 2>/dev/null; then
    echo "stub server did not start; its log:" >&2
    cat "$WORKDIR/server.log" >&2
    exit 1
  fi
  sleep 0.2
done
"$@" -DproxyPort="$PORT" -DstubDir="$WORKDIR"
STATUS=$?
exit $STATUS
