#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project root, after
# maven-dependency-plugin copied the aars to target/aars (compile/runtime) and
# target/test-aars (everything, test scope included).
# Puts each aar's classes into target/classes (test-only aars: target/test-classes)
# and runs aapt over the app's and the aars' resources to make R.java and the
# resource apk that Robolectric loads (see src/test/resources/com/android/tools).
# It deletes target/aars and target/test-aars when done: run it through Maven.
set -euo pipefail

T=target
EXPLODED=$T/aars-exploded
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
R_DIR=$T/generated-sources/r

for tool in aapt unzip; do
    command -v "$tool" >/dev/null || { echo "build-aars.sh: $tool not found (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "build-aars.sh: $FRAMEWORK missing (apt-get install -y android-framework-res)" >&2; exit 1; }

rm -rf "$EXPLODED" "$R_DIR"
mkdir -p "$EXPLODED" "$R_DIR" "$T/classes" "$T/test-classes"

# unpack AAR DEST: explode the aar and copy its jars' classes into DEST
unpack() {
    local aar=$1 dest=$2 dir jar
    dir=$EXPLODED/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
    done
}

res_args=()
packages=()
shopt -s nullglob
for aar in "$T"/aars/*.aar; do
    unpack "$aar" "$T/classes"
    dir=$EXPLODED/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$T"/test-aars/*.aar; do
    [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -I "$FRAMEWORK" \
    -J "$R_DIR" \
    -F "$T/resources.ap_"

# copied afresh by every build, so an aar dropped from the pom leaves nothing behind
rm -rf "$T/aars" "$T/test-aars"
