#!/bin/bash
# Does what the Android build would: unpacks the AARs that Maven fetched (their classes go to
# target/classes, their res into aapt), runs Debian's aapt over src/main/res and every AAR's res
# (writing R for the manifest's package, each AAR's package and each package whose R the sources
# import, and the resource table that Robolectric loads), and generates the view binding classes.
set -euo pipefail
t=target; rm -rf $t/aar-x $t/generated-sources/r $t/generated-sources/binding
mkdir -p $t/aar $t/aar-x $t/classes $t/test-classes $t/generated-sources/r $t/generated-sources/binding
S=(-S src/main/res); P=()
for f in $t/aar/*.aar; do
  [ -e "$f" ] || continue
  d=$t/aar-x/$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $t/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
    # aapt 1 rejects a reference to an id that is declared further down (pictureselector v3): declare it where it is used.
    { grep -rl "\"@id/" "$d/res" || true; } | xargs -r sed -i "s#\"@id/#\"@+id/#g"
    S+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && P+=("$p")
done
# Packages whose R the sources import, and those of the binding classes; the two hand-written R
# classes of the first commit (com.jz.pickerview, q.rorbin.badgeview) keep their own.
SRC=(src/main/java stubs)
for p in $( { grep -rhoE '^import +[a-zA-Z0-9_.]+\.R;?$' "${SRC[@]}" 2>/dev/null | sed -E 's/^import +//; s/\.R;?$//'
              grep -rhoE '^import +[a-zA-Z0-9_.]+\.databinding\.[A-Za-z0-9_]+Binding;?$' "${SRC[@]}" 2>/dev/null | sed -E 's/^import +//; s/\.databinding\..*//'
              grep -rhoE '^package +[a-zA-Z0-9_.]+' "${SRC[@]}" 2>/dev/null | sed -E 's/^package +//' | grep -E '\.databinding$' | sed 's/\.databinding$//'
            } | sort -u | grep -vxE 'com\.jz\.pickerview|q\.rorbin\.badgeview|com\.torlanex\.jlongg|androidx' ); do P+=("$p"); done
python3 build/viewbinding.py src/main/res/layout $t/generated-sources/binding "${SRC[@]}"
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" \
  -J $t/generated-sources/r -F $t/resources.ap_
# The hand-written R classes are the project's own: drop what aapt wrote for their packages.
rm -rf $t/generated-sources/r/com/jz/pickerview $t/generated-sources/r/q/rorbin/badgeview
# ARouter routes from the @Route annotations (build/routes.py; read at start by the Application).
python3 build/routes.py $t/classes/META-INF/arouter-routes.txt src/main/java
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.torlanex.jlongg
P
