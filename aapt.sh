#!/bin/sh
# Unpacks the AAR libraries (copied to target/aar by Maven): their classes go into target/classes,
# then aapt makes R.java for the app and each library, and the resource package target/resources.ap_.
set -e
cd target
mkdir -p classes generated-sources/r
RES= PKG=
for f in aar/*.aar; do
  d=${f%.aar}
  unzip -qo $f -d $d
  [ -f $d/classes.jar ] && { unzip -qo $d/classes.jar -x 'META-INF/*' -d classes || [ $? = 11 ]; }
  [ -d $d/res ] && RES="$RES -S $d/res" && PKG="$PKG:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $RES \
  --extra-packages ${PKG#:} -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
