#!/usr/bin/env bash
# Maven's generate-sources step (see pom.xml): unpacks the AARs that target/aars-main.txt and
# target/aars-test.txt list, puts their classes into target/classes and target/test-aar-classes, links
# src/main/res with the libraries' res through Debian's aapt into target/resources.ap_, keeping the
# ids of the committed R.java, writes the libraries' R classes and Robolectric's test config.
set -euo pipefail
FRAMEWORK=$1
cd "$(dirname "$0")/.."
T=target
TOOL="java build/ResourceIds.java"
rm -rf $T/aar $T/aapt $T/generated-sources/r
mkdir -p $T/aar $T/aapt/r $T/classes $T/test-aar-classes $T/test-classes/com/android/tools $T/generated-sources/r

RES=(-S src/main/res -S $T/aapt/public)
PACKAGES=()
unpack() { # the list of AARs, the folder for their classes
    for aar in $(tr ':' ' ' < "$1"); do
        local dir=$T/aar/$(basename "$aar" .aar)
        [ -d "$dir" ] && continue
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        if [ "$2" = $T/classes ] && [ -d "$dir/res" ]; then
            # aapt 10 does not read two forms of newer values files
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g' \
                -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' {} +
            RES+=(-S "$dir/res")
            [ -s "$dir/R.txt" ] && PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack $T/aars-main.txt $T/classes
unpack $T/aars-test.txt $T/test-aar-classes
# aapt 10 wants an id declared before an @id names it: every id of the res, linked last
mkdir -p $T/aapt/ids/values
{ echo '<resources>'
  grep -rhoE '@\+?id/\w+' src/main/res $T/aar/*/res | sed 's#.*/##' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'; } > $T/aapt/ids/values/ids.xml
RES+=(-S $T/aapt/ids)

link() { # extra aapt arguments
    aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
        "${RES[@]}" -A src/main/assets -m -J $T/aapt/r --output-text-symbols $T/aapt "$@"
}
# first pass: which resources exist; then pin the committed R.java's ids of those and link again
mkdir -p $T/aapt/public/values
echo '<resources/>' > $T/aapt/public/values/public.xml
link -P $T/aapt/all.xml
$TOOL pins src/main/java/in/nic/ssr/tspc/R.java $T/aapt/all.xml $T/aapt/public/values/public.xml
link -F $T/aapt/linked.ap_
$TOOL swap $T/aapt/linked.ap_ $T/resources.ap_
$TOOL check src/main/java/in/nic/ssr/tspc/R.java $T/aapt/R.txt
$TOOL rclasses $T/aapt/r/in/nic/ssr/tspc/R.java $T/generated-sources/r "${PACKAGES[@]}"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=in.nic.ssr.tspc
PROPS
