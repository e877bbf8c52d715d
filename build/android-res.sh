#!/usr/bin/env bash
# Hands each AAR to the build: its classes.jar goes into target/classes (Maven puts no AAR on
# a class path) and its res/ to aapt, which builds target/resources.ap_ and every R class: the app's
# (com.dalrania.matrplauncher, from the manifest), com.calledor.core's and each AAR's own.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/aar
unzip -qo $t/test-aar/monitor.aar classes.jar -d $t/test-aar
res=() pkgs=(com.calledor.core)
for f in $t/aar-files/*.aar; do
  d=$t/aar/$(basename $f .aar)
  [ $d -nt $f ] || { rm -rf $d; unzip -qo $f -d $d; }
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  if [ -d $d/res ]; then
    # aapt v1 takes <item type="id"/>, not <id/>.
    sed -i 's/<id name=/<item type="id" name=/g' $d/res/values/*.xml 2>/dev/null || true
    res+=(-S $d/res)
  fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
