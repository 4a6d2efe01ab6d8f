#!/bin/bash
# Loads the database, builds cc and lays out an install root (target/install or $1) with Tomcat 9, cc and
# the stubs beside it, then runs Tomcat in the foreground.
set -e
cd "$(dirname "$0")"
bash db.sh
mvn -B -q package -DskipTests
ROOT=$(realpath -m "${1:-target/install}")
rm -rf "$ROOT/tomcat"
mkdir -p "$ROOT/tomcat"
mvn -B -q dependency:copy -Dartifact=org.apache.tomcat:tomcat:9.0.98:tar.gz -DoutputDirectory="$ROOT"
tar xzf "$ROOT/tomcat-9.0.98.tar.gz" -C "$ROOT/tomcat" --strip-components=1
rm "$ROOT/tomcat-9.0.98.tar.gz"
mkdir "$ROOT/tomcat/webapps/cc"
(cd "$ROOT/tomcat/webapps/cc" && jar xf "$OLDPWD/target/cc.war")
cp -r stubs/oa stubs/tc stubs/hr "$ROOT/tomcat/webapps/"
exec "$ROOT/tomcat/bin/catalina.sh" run
