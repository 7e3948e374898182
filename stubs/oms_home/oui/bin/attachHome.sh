#!/usr/bin/env bash
# Stand-in for OUI's attachHome.sh: registers an Oracle home in the central inventory, as OUI does.
# Usage: attachHome.sh ORACLE_HOME=<home> ORACLE_HOME_NAME=<name> [-invPtrLoc <oraInst.loc>]
# The central inventory is <inventory_loc>/ContentsXML/inventory.xml, inventory_loc read from the pointer file
# (default <home>/oraInst.loc) and relative to its folder. The home is added as <HOME NAME= LOC= IDX=/> unless a
# home of that location is registered already.
set -eu
home="" name="" ptr=""
while [ $# -gt 0 ]; do
  case "$1" in
    ORACLE_HOME=*) home=${1#ORACLE_HOME=} ;;
    ORACLE_HOME_NAME=*) name=${1#ORACLE_HOME_NAME=} ;;
    -invPtrLoc) ptr=${2:-}; shift ;;
    *) echo "attachHome.sh: unknown argument $1" >&2; exit 1 ;;
  esac
  shift
done
[ -n "$home" ] && [ -n "$name" ] && [ -d "$home" ] || { echo "attachHome.sh: ORACLE_HOME=<existing home> and ORACLE_HOME_NAME=<name> are required" >&2; exit 1; }
home=$(cd "$home" && pwd)
ptr=${ptr:-$home/oraInst.loc}
loc=$(sed -n 's/^inventory_loc=//p' "$ptr")
case "$loc" in /*) ;; *) loc="$(cd "$(dirname "$ptr")" && pwd)/$loc" ;; esac
inv="$loc/ContentsXML/inventory.xml"
dir=$(dirname "$inv")
while read -r l; do
  [ "$(cd "$dir" && cd "$l" 2>/dev/null && pwd)" = "$home" ] && { echo "The home $home is registered already."; exit 0; }
done < <(sed -n 's/.*<HOME [^>]*LOC="\([^"]*\)".*/\1/p' "$inv")
idx=$(( $(grep -c '<HOME ' "$inv") + 1 ))
sed -i "s|</HOME_LIST>|  <HOME NAME=\"$name\" LOC=\"$home\" IDX=\"$idx\"/>\n  </HOME_LIST>|" "$inv"
echo "'AttachHome' was successful: $home registered as $name in $inv"
