#!/usr/bin/env bash
# Unpacks the support library AARs, puts their classes on the build's classpath and runs
# Debian's aapt to make R and the resource apk (target/kdapp.ap_) that Robolectric loads.
set -euo pipefail
framework=$1
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
unpack() { # aar dir classes-dir
    rm -rf "$2"; mkdir -p "$2"; (cd "$2" && jar xf "$OLDPWD/$1")
    for j in "$2"/classes.jar "$2"/libs/*.jar; do
        [ -f "$j" ] && (cd "$3" && jar xf "$OLDPWD/$j")
    done
    rm -rf "$3/META-INF"
}
for a in $t/aars/main/*.aar; do unpack "$a" "$t/aar/$(basename "$a" .aar)" $t/classes; done
for a in $t/aars/test/*.aar; do [ -f "$a" ] && unpack "$a" "$t/aar-test/$(basename "$a" .aar)" $t/test-classes; done
res=(-S src/main/res) pkgs=()
for n in appcompat-v7 recyclerview-v7 animated-vector-drawable support-vector-drawable support-v4 \
         support-fragment support-core-ui support-media-compat support-core-utils support-compat; do
    d=$t/aar/$n
    [ -d $d ] || continue
    [ -d $d/res ] && res+=(-S $d/res)
    pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
    --extra-packages "$extra" -J $t/generated-sources/r -F $t/kdapp.ap_
