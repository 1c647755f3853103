#!/usr/bin/env bash
# Stands in for AppCenter's public release API (api.appcenter.ms): serves release documents kept as plain files.
# Usage: stubs/release-server.sh DIR [PORT]. The latest release of a distribution group GUID is the JSON file
# DIR/distribution_groups/GUID/releases/latest (keys: version, short_version, enabled, release_notes,
# android_min_api_level); a missing file answers 404. The app asks it when run with -Ddir.release.url=http://127.0.0.1:PORT
exec python3 -m http.server --bind 127.0.0.1 --directory "${1:?release directory}" "${2:-8089}"
