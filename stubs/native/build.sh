#!/bin/sh
# Builds the display engine's stand-in libraries into $1 (the Maven build calls this), and links
# Debian's libcrypto and libssl there, which the app loads by name.
set -e
out="$1"
jdk="$2"
mkdir -p "$out"
flags="-shared -fPIC -O2 -Wall -I$jdk/include -I$jdk/include/linux"
here=$(dirname "$0")
gcc $flags -o "$out/libpcoip.vchan.plugins.so" "$here/vchan.c" -lpthread
gcc $flags -o "$out/libpcoip.core.client.so" "$here/core.c" -L"$out" -l:libpcoip.vchan.plugins.so -Wl,-rpath,'$ORIGIN'
gcc $flags -o "$out/libpcoip_vchan_clipboard.so" "$here/clipboard.c"
multiarch=$(gcc -print-multiarch)
ln -sf "/usr/lib/$multiarch/libcrypto.so" "$out/libcrypto.so"
ln -sf "/usr/lib/$multiarch/libssl.so" "$out/libssl.so"
