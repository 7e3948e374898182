#!/usr/bin/env bash
# Stand-in for the GCDomain admin server's start script (startWebLogic.sh): runs the stand-in admin server
# weblogic.Server on the loopback interface for the domain home given (default: the stand-in OMS home's GCDomain),
# on the port given, else the admin server's SSL listen port of <domain home>/config/config.xml.
# Usage: stubs/bin/startAdminServer.sh [<domain home> [<port>]]   (needs the build: mvn -q compile)
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/../.." && pwd)"
DOMAIN_HOME="${1:-$ROOT/stubs/oms_home/user_projects/domains/GCDomain}"
shift || true
exec java -cp "${CLASSPATH:-$ROOT/target/classes}" weblogic.Server "$DOMAIN_HOME" "$@"
