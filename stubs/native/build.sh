#!/bin/sh
# Builds the native stand-ins into the given directory: lib_RongRTC_so.so, libRongRTCSupport.so.
# Usage: stubs/native/build.sh OUTPUT_DIR
set -e
OUT=${1:?usage: build.sh OUTPUT_DIR}
DIR=$(cd "$(dirname "$0")" && pwd)
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
INC="-I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
mkdir -p "$OUT"
gcc -shared -fPIC -O2 $INC -o "$OUT/lib_RongRTC_so.so" "$DIR/rongrtc_so.c"
gcc -shared -fPIC -O2 $INC -o "$OUT/libRongRTCSupport.so" "$DIR/rongrtc_support.c"
