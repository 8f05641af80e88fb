#!/bin/sh
# Starts the program from its run folder, run/ (made on first use): the native
# library, version.txt, the documentation PDF and help/ are copied there, and
# dist/etc (the data centre's host:port) where run/etc has none; etc/ (key,
# hosts, schedules) stays.
# Build first: mvn -B package (or with -DskipTests).
cd "$(dirname "$0")" || exit 1
mkdir -p run
cp -r --remove-destination target/libixraBex.so dist/version.txt dist/*.pdf dist/help run/ || exit 1
cp -rn dist/etc run/
cd run && exec java --add-exports java.desktop/sun.awt.shell=ALL-UNNAMED \
	-Debk.connectivity.hosts=127.0.0.1 \
	-Debk.update.url="${EBK_UPDATE_URL:-http://127.0.0.1:8800/}" \
	-cp ../target/classes com.ixrabex.Starter "$@"
