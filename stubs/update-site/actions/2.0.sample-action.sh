#!/bin/sh
# Stand-in post-update action of stubs/update-site, written for this project:
# it does nothing; the updater runs it once and records it in etc/actions/.
exit 0
