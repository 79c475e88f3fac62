#!/bin/sh
# Builds the JNI stand-ins: OUTDIR/libopencore-amr.so (on Debian's libopencore-amrnb, package
# libopencore-amrnb-dev) and OUTDIR/libecho-suppressor.so.
# Usage: build.sh OUTDIR
set -e
OUT=${1:?usage: build.sh OUTDIR}
HERE=$(cd "$(dirname "$0")" && pwd)
if [ -z "$JAVA_HOME" ]; then
	JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
mkdir -p "$OUT"
CFLAGS="-O2 -Wall -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
gcc $CFLAGS -o "$OUT/libopencore-amr.so" "$HERE/opencore_amr_jni.c" -lopencore-amrnb -lpthread
gcc $CFLAGS -o "$OUT/libecho-suppressor.so" "$HERE/echo_suppressor_jni.c"
