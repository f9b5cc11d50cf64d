#!/usr/bin/env bash
# Starts the app in Robolectric from its launcher activity (start/java/.../AppStart.java) and goes
# through it as a person would. Usage: bash start/run.sh [email password HEMOTAG-ID]
set -euo pipefail
cd "$(dirname "$0")/.."
bash .ci/azurite
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.calvirel.hemotagpatient.AppStart "$@"
