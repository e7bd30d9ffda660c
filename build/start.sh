#!/bin/bash
# Starts the program: its launcher activity under Robolectric (its host here), prints the visible
# text of the first screen and saves a picture of it to target/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false "$@" 2>&1 | grep -v -E '^(WARNING|\[WARNING\])'
