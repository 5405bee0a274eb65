#!/bin/sh
# Stand-in for the Mac's killapp.sh: ends the stand-in LaunchPad whose process id
# LaunchPad.pid in the working folder holds; non-zero when that fails.
kill "$(cat LaunchPad.pid)"
