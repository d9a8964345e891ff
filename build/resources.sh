#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that dependency:copy-dependencies put in target/aar/{main,test}:
# their classes go into target/classes or target/test-classes, where javac and surefire read them. Then Debian's aapt
# makes R for the app and for each library that ships res/, and the resource apk that Robolectric reads.
set -euo pipefail
T=target
unpack() { # $1: folder of AARs, $2: classes folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    d="${aar%.aar}"; rm -rf "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF'; fi
    done
    # aapt v1 rejects a format on an android: attribute that a declare-styleable names again (constraintlayout)
    if [ -f "$d/res/values/values.xml" ]; then sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$d/res/values/values.xml"; fi
  done
}
unpack $T/aar/main $T/classes
unpack $T/aar/test $T/test-classes
res=(-S src/main/res); pkgs=()
for d in $T/aar/main/*/; do
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
