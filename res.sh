#!/bin/sh
# Run by the build after Maven copied the AARs to target/aar. Maven puts no AAR on a class path: this
# puts their classes in target/classes and links their resources with src/main/res through Debian's
# aapt into the R classes (target/gen) and the apk that Robolectric loads (target/app.apk).
set -e
rm -rf target/aar-x target/gen
mkdir -p target/classes target/gen target/aar-x
res=""
packages=""
for aar in target/aar/*.aar; do
  dir=target/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d target/classes
  if [ -d "$dir/res" ]; then
    # This aapt knows <item type="id"/>, not <id/>.
    find "$dir/res" -path '*/values/*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/' {} +
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
  -J target/gen -F target/app.apk
# The R parts that src/main/java holds stay: their twins leave the generated R classes.
find src/main/java -name 'R$*.java' | while read -r part; do
  package=${part%/*}
  type=${part##*\$}
  sed -i "/ class ${type%.java} {/,/^    }/d" "target/gen/${package#src/main/java/}/R.java"
done
