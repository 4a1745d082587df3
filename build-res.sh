#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after dependency:build-classpath
# wrote target/aars.txt (the AAR files, in Maven's dependency order).
# 1. unpacks each AAR; 2. puts its classes.jar (+ libs/*.jar) contents into target/classes;
# 3. runs aapt v1 over app res + all AAR res -> target/app.ap_ and R.java files;
# 4. checks the committed R.java against aapt's app R, then drops aapt's app R.
set -euo pipefail
T=target; GEN=$T/generated-sources/aapt; APP_PKG=net.selnevik.jphoto
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$GEN"; mkdir -p "$T/aar" "$GEN" "$T/classes"
S=(); PKGS=()
for aar in $(tr ':' '\n' < "$T/aars.txt" | grep '\.aar$'); do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ]; then
    S+=(-S "$d/res")
    # aapt v1 does not know aapt2's <id name=".."/> shorthand, nor a format on an android: attr
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    # aapt v1 does not accept a forward @id/x before its @+id/x: declare every id of R.txt up front
    mkdir -p "$d/res/values"
    { echo '<resources>'; awk '$2=="id"{print "<item type=\"id\" name=\""$3"\"/>"}' "$d/R.txt"; echo '</resources>'; } > "$d/res/values/aapt1-ids.xml"
  fi
  # only libraries whose code uses R (non-empty R.txt) need an R class
  [ -s "$d/R.txt" ] && PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${S[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$T/app.ap_"
# committed R.java must agree with the ids aapt gave (res/values/public.xml pins them)
ids() { awk '/class [a-z_]+ *\{/{match($0,/class [a-z_]+/);c=substr($0,RSTART+6,RLENGTH-6)}
  match($0,/int [A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/){s=substr($0,RSTART+4,RLENGTH-4);gsub(/ /,"",s);print c"."s}' "$1" | sort; }
GEN_R=$GEN/${APP_PKG//./\/}/R.java
# a committed id that aapt gave another value; ids of resources that the app does not write are absent from aapt's R
BAD=$(comm -23 <(ids src/main/java/${APP_PKG//./\/}/R.java) <(ids "$GEN_R") | grep -F -f <(ids "$GEN_R" | sed 's/=.*/=/') || true)
if [ -n "$BAD" ]; then echo "committed R.java disagrees with aapt: $BAD" >&2; exit 1; fi
rm "$GEN_R"
