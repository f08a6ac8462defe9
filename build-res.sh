# Unpacks the AARs that maven-dependency-plugin copied and runs aapt once over the app's and
# their resources, giving R.java and target/resources.ap_ (see README).
T=target
rm -rf $T/aar-x; mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
S=""; P=""
for scope in compile test; do
  [ -d $T/aars/$scope ] || continue
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for a in $T/aars/$scope/*.aar; do
    d=$T/aar-x/$(basename $a .aar); unzip -qo $a -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out
    for j in $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
    if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
      S="$S -S $d/res"
      P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages ${P#:}
