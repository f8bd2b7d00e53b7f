#!/usr/bin/env bash
# Starts the hosts that the job and its tests use, on this machine, each in the background with its PID in .hosts/:
# the real Cassandra 5.0.9 server (jars from Maven Central) with src/main/resources/schema.cql applied, and Azurite
# (the Azure Storage emulator, from npm) with the account and key of application.conf. hosts/stop.sh stops them.
set -eu
cd "$(dirname "$0")/.."
run=$PWD/.hosts
mkdir -p "$run"
lib=$run/cassandra/lib

if [ ! -f "$lib/cassandra-all-5.0.9.jar" ]; then
  mvn -q -B -f hosts/pom.xml dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$lib"
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/9042) 2>/dev/null; then
  rm -rf "$run/cassandra/data"
  exports="java.base/jdk.internal.misc java.base/jdk.internal.ref java.base/sun.nio.ch java.management.rmi/com.sun.jmx.remote.internal.rmi
    java.rmi/sun.rmi.registry java.rmi/sun.rmi.server java.sql/java.sql java.base/java.lang.ref jdk.unsupported/sun.misc"
  opens="java.base/java.lang.module java.base/jdk.internal.loader java.base/jdk.internal.ref java.base/jdk.internal.reflect
    java.base/jdk.internal.math java.base/jdk.internal.module java.base/jdk.internal.util.jar jdk.management/com.sun.management.internal
    java.base/sun.nio.ch java.base/java.io java.base/java.nio java.base/java.util.concurrent java.base/java.util
    java.base/java.util.concurrent.atomic java.base/java.lang java.base/java.math java.base/java.lang.reflect java.base/java.net"
  flags=()
  for m in $exports; do flags+=("--add-exports=$m=ALL-UNNAMED"); done
  for m in $opens; do flags+=("--add-opens=$m=ALL-UNNAMED"); done
  java -Xms256m -Xmx1g -Xss256k -XX:+UseG1GC -Djava.security.manager=allow "${flags[@]}" \
    -Dcassandra.config="file://$PWD/hosts/cassandra.yaml" -Dcassandra.storagedir="$run/cassandra/data" \
    -Dcassandra-foreground=yes -cp "$lib/*" org.apache.cassandra.service.CassandraDaemon > "$run/cassandra.log" 2>&1 &
  echo $! > "$run/cassandra.pid"
fi
java -cp "$lib/*" hosts/ApplySchema.java src/main/resources/schema.cql > "$run/schema.log" 2>&1 || { tail -n 40 "$run/schema.log"; exit 1; }
echo "Cassandra is up on 127.0.0.1:9042 with schema.cql applied"

if [ ! -x "$run/azurite/node_modules/.bin/azurite-blob" ]; then
  npm install --silent --no-audit --no-fund --prefix "$run/azurite" azurite@3.37.0
fi
setting() { sed -n "s/^ *azureBlob\.$1 = \"\(.*\)\"/\1/p" src/main/resources/application.conf; }
if ! (exec 3<>/dev/tcp/127.0.0.1/10000) 2>/dev/null; then
  AZURITE_ACCOUNTS="$(setting account):$(setting key)" "$run/azurite/node_modules/.bin/azurite-blob" --blobHost 127.0.0.1 \
    --blobPort 10000 --inMemoryPersistence --disableTelemetry --silent > "$run/azurite.log" 2>&1 &
  echo $! > "$run/azurite.pid"
  until (exec 3<>/dev/tcp/127.0.0.1/10000) 2>/dev/null; do sleep 1; done
fi
echo "Azurite is up on http://127.0.0.1:10000/$(setting account)"
