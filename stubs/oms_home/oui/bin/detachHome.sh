#!/usr/bin/env bash
# Stand-in for OUI's detachHome.sh: removes an Oracle home from the central inventory, as OUI does.
# Usage: detachHome.sh ORACLE_HOME=<home> [-invPtrLoc <oraInst.loc>]
# The central inventory is the one attachHome.sh uses (pointer file default <home>/oraInst.loc); the <HOME/> entry
# whose LOC is the home is removed.
set -eu
home="" ptr=""
while [ $# -gt 0 ]; do
  case "$1" in
    ORACLE_HOME=*) home=${1#ORACLE_HOME=} ;;
    -invPtrLoc) ptr=${2:-}; shift ;;
    *) echo "detachHome.sh: unknown argument $1" >&2; exit 1 ;;
  esac
  shift
done
[ -n "$home" ] && [ -d "$home" ] || { echo "detachHome.sh: ORACLE_HOME=<existing home> is required" >&2; exit 1; }
home=$(cd "$home" && pwd)
ptr=${ptr:-$home/oraInst.loc}
loc=$(sed -n 's/^inventory_loc=//p' "$ptr")
case "$loc" in /*) ;; *) loc="$(cd "$(dirname "$ptr")" && pwd)/$loc" ;; esac
inv="$loc/ContentsXML/inventory.xml"
sed -i "\|<HOME [^>]*LOC=\"$home\"|d" "$inv"
echo "'DetachHome' was successful: $home removed from $inv"
