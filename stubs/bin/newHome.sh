#!/usr/bin/env bash
# Stand-in helper: makes a working copy of the stand-in OMS home (stubs/oms_home) at the given folder, the way
# an OMS installation would leave it (emgc.properties' MW_HOME points at the copy, OMSPatcher/omspatcher is this
# project's launcher).
# Usage: stubs/bin/newHome.sh <new folder>
set -euo pipefail
[ $# -eq 1 ] || { echo "usage: $0 <new folder>" >&2; exit 1; }
src=$(cd "$(dirname "$0")/../oms_home" && pwd)
mkdir -p "$1"
dst=$(cd "$1" && pwd)
cp -a "$src/." "$dst/"
sed -i "s|@ORACLE_HOME@|$dst|g" "$dst/em/EMGC_OMS1/emgc.properties"
mkdir -p "$dst/OMSPatcher"
ln -sfn "$(cd "$(dirname "$0")/../.." && pwd)/omspatcher" "$dst/OMSPatcher/omspatcher"
echo "$dst"
