#!/usr/bin/env bash
# Starts the stand-in game with the mod under the stand-in loader agent; the game directory is target/game.
# The game reads one command a line from standard input (see README) and ends at its end.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q process-classes dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime >&2
mkdir -p target/game
cd target/game
exec java -javaagent:../jalratec-1.0.0-agent.jar -cp "../classes:$(cat ../classpath.txt)" net.minecraft.client.main.Main
