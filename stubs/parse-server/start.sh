#!/usr/bin/env bash
# Starts the local Parse backend (PostgreSQL 15 + server.js on 127.0.0.1:1337/parse), loads seed.json once.
# Safe to run again; the server keeps running after exit (stop it: kill "$(cat server.pid)").
set -euo pipefail
cd "$(dirname "$0")"
[ -x /usr/lib/postgresql/15/bin/postgres ] || { apt-get update && apt-get install -y postgresql; }
[ -d node_modules ] || npm ci
pg_ctlcluster 15 main status >/dev/null || pg_ctlcluster 15 main start
sql() { runuser -u postgres -- psql -qtAc "$1"; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname='parse'")" = 1 ] || sql "CREATE ROLE parse LOGIN PASSWORD 'parse'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname='parse'")" = 1 ] || sql "CREATE DATABASE parse OWNER parse"
up() { curl -fs http://127.0.0.1:1337/parse/health | grep -q '"ok"'; }
if ! up; then
  nohup node server.js >>server.log 2>&1 </dev/null & echo $! >server.pid
  for _ in $(seq 60); do up && break; sleep 1; done
  up || { echo "parse-server did not start; see $PWD/server.log" >&2; exit 1; }
fi
node seed.js
