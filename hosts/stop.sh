#!/usr/bin/env bash
# Stops the hosts that hosts/start.sh started, by the PIDs it kept in .hosts/.
cd "$(dirname "$0")/../.hosts" 2>/dev/null || exit 0
for host in cassandra azurite; do
  if [ -f "$host.pid" ]; then
    kill "$(cat "$host.pid")" 2>/dev/null && while kill -0 "$(cat "$host.pid")" 2>/dev/null; do sleep 1; done
    rm -f "$host.pid"
  fi
done
