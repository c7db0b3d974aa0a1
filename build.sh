#!/bin/sh -e
# Does Gradle's part: fetch, link resources, compile, test.
npm install
C=node_modules/@capacitor/android/capacitor
mkdir -p build
{ echo '<ivy-module version="2.0"><info organisation="app" module="app"/><dependencies defaultconfmapping="*->default">'
awk -F"[ \"':$]+" '/Version = /{v[$2]=$(NF-1)} /^ *(test)?[iI]mplementation "/{print "<dependency org=\""$3"\" name=\""$4"\" rev=\""v[$5]"\"/>"}' $C/build.gradle
echo '<dependency org="org.robolectric" name="robolectric" rev="4.18.1"/><dependency org="org.robolectric" name="android-all" rev="14-robolectric-10818077"/></dependencies></ivy-module>'; } > build/ivy.xml
java -jar /usr/share/java/ivy.jar -ivy build/ivy.xml -cachepath build/path
P=$(cat build/path) S= X=
for a in $(echo $P | tr : ' '); do
  case $a in
  *.aar) d=build/$(basename $a .aar); unzip -qod $d $a; P=$P:$d/classes.jar
    X=$X:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
    [ ! -d $d/res ] || S="$S -S $d/res" ;;
  *android-all*) A=$a ;;
  esac
done
sed -i 's/<id /<item type="id" /' build/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $A -S src/main/res -S $C/src/main/res $S -A src/main/assets -A $C/src/main/assets -J build -F build/app.ap_ --custom-package com.getcapacitor.android --extra-packages ${X#:}
javac -d build/classes -cp $P $(find src $C/src/main/java build -name '*.java')
java -cp build/classes:$P:src/test/resources org.junit.runner.JUnitCore com.mivazo.app.MainActivityTest
