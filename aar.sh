#!/usr/bin/env bash
# Called by Maven (antrun, generate-sources) after dependency:build-classpath has written the
# resolved AARs (all scopes, incl. Robolectric's androidx.test ones) to target/aars.txt.
#  - each AAR is unzipped to target/aars/<name>/
#  - its classes.jar (+ libs/*.jar) goes into target/classes, so javac and the tests see it
#  - its res/ goes to Debian's aapt (API 29) after src/main/res (first -S wins), which writes
#    R.java for the app package and for every library package that has resources (except
#    androidx.cardview: its R.java is hand-written in src/main/java) and target/resources.ap_,
#    the binary resources Robolectric loads (see com/android/tools/test_config.properties).
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }

IFS=: read -r -a aars < "$T/aars.txt" || true   # file has no trailing newline
res=()
pkgs=(com.mivadex.video_player_v2)   # PlayerActivity's own R, a copy of the app's
for a in "${aars[@]}"; do
  d="$T/aars/$(basename "$a" .aar)"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$a" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then pkgs+=("$pkg"); fi
done

rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$T/resources.ap_"
