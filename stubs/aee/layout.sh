#!/bin/sh
# Lays the aee db and CTS stand-ins out where QAAT looks for them. Run it in the folder the tool
# runs in, with APPDATA set as when the tool runs: QAAT's Windows paths are plain file names here.
#   C:\ast\QAATAnalysisAssist.jar          the AST stand-in (AstAnalyzer.java)
#   C:\ctsAnalyzer\CtsAnalyzer.jar          the CTS stand-in (CtsAnalyzer.java); the tool checks
#   "C:\ctsAnalyzer\CtsAnalyzer.jar"        this name and runs the quoted one, as Runtime.exec(String)
#                                           keeps the quotes
#   $APPDATA\SpOfflineDebugSuite\Dispatcher.exe   the offline debug suite stand-in
# java -jar reads the main class from the jar it is given, but takes the name as a class path,
# which splits at ':'; so each jar also lies at the name after the "C:", where its classes load.
# aee_extract is not laid out: put stubs/aee on the PATH.
set -e
here=$(cd "$(dirname "$0")" && pwd)
: "${APPDATA:?set APPDATA}"
build=$(mktemp -d)
javac -d "$build/ast" "$here/AstAnalyzer.java"
jar --create --file 'C:\ast\QAATAnalysisAssist.jar' --main-class AstAnalyzer -C "$build/ast" .
javac -d "$build/cts" "$here/CtsAnalyzer.java"
jar --create --file 'C:\ctsAnalyzer\CtsAnalyzer.jar' --main-class CtsAnalyzer -C "$build/cts" .
cp 'C:\ast\QAATAnalysisAssist.jar' '\ast\QAATAnalysisAssist.jar'
cp 'C:\ctsAnalyzer\CtsAnalyzer.jar' '"C:\ctsAnalyzer\CtsAnalyzer.jar"'
cp 'C:\ctsAnalyzer\CtsAnalyzer.jar' '\ctsAnalyzer\CtsAnalyzer.jar"'
cp "$here/Dispatcher.exe" "$APPDATA\\SpOfflineDebugSuite\\Dispatcher.exe"
chmod +x 'C:\ast\QAATAnalysisAssist.jar' 'C:\ctsAnalyzer\CtsAnalyzer.jar' "$APPDATA\\SpOfflineDebugSuite\\Dispatcher.exe"
rm -rf "$build"
