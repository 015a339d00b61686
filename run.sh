#!/bin/sh
# Starts one of the project's programs after the build (mvn -B test or mvn -B package):
#   ./run.sh <main class> [arguments]      e.g. ./run.sh sn.SN_Plausipruefer conf/tools/plausi.ini msg.snn
# JAVA_OPTS passes system properties (e.g. -Dmq.root=... -Dmail.smtp.port=3025).
d=$(cd "$(dirname "$0")" && pwd)
exec java $JAVA_OPTS -cp "$d/target/classes:$d/target/dependency/*" "$@"
