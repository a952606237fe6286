#!/bin/bash
# Fetches the AndroidX AARs of build/deps.xml, merges their classes.jar into one jar for pom.xml,
# and makes the R classes and res.apk with Debian's aapt (Robolectric reads the apk).
set -euo pipefail
cd "$(dirname "$0")/.."
P=target/prep
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $P && mkdir -p $P/aars $P/classes $P/res $P/gen
mvn -B -q -f build/deps.xml dependency:copy-dependencies -DoutputDirectory=$PWD/$P/aars
mvn -B -q dependency:copy -Dartifact=org.jetbrains.kotlin:kotlin-compose-compiler-plugin:2.1.0 \
    -DoutputDirectory=$PWD/$P
RES=() PKGS=()
for f in $P/aars/*; do
  n=$(basename "$f")
  case $n in
    *.jar) unzip -q -o "$f" -d $P/classes -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/versions/*' 2>/dev/null || [ $? = 11 ] ;;
    *.aar)
      d=$P/res/${n%.aar}
      mkdir -p "$d"
      unzip -q -o "$f" -d "$d" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true
      if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $P/classes -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/versions/*' 2>/dev/null || [ $? = 11 ]; fi
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      if [ -d "$d/res" ]; then
        # Debian's aapt 10 reads neither <id name=> nor android:lStar.
        find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
          -e 's/android:lStar="[^"]*"//g' -e '/name="android:lStar"/d' {} +
        RES+=(-S "$d/res")
      fi ;;
  esac
done
aapt package -f -m -J $P/gen -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -I $FW -F $P/res.apk
javac -nowarn -d $P/classes $(find $P/gen -name '*.java')
(cd $P/classes && jar cf ../androidx.jar .)
