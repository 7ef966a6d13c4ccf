#!/usr/bin/env bash
# The app's start: builds it, then runs MainActivity on Robolectric (the Android host here) against
# the shop server stand-in on loopback, reading commands on stdin (see README.md).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  org.junit.runner.JUnitCore com.torraro.shopping.start.Start
