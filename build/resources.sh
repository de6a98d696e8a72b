#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and runs Debian's aapt to make R and the
# resource apk that Robolectric loads (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/android"
res=() pkgs=()
for scope in main test; do
  out="$T/classes"; if [ "$scope" = test ]; then out="$T/test-classes"; fi
  for aar in "$T/aars/$scope"/*.aar; do
    d="$T/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ "$scope" = main ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      # The source tree keeps the scanner's own R classes, with their ids pinned in public.xml.
      case "$pkg" in me.dm7.*) ;; *) pkgs+=("$pkg") ;; esac
      # AndroidX copies of the support attrs clash in aapt: their res/ stays out.
      case "$(basename "$aar")" in androidx.*) ;; *) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi ;; esac
    fi
  done
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_"
# The source tree holds this package's Manifest class itself.
rm -f "$T/generated-sources/r/com/teldebex/megainfomatix/Manifest.java"
