#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in
# target/aar, adds their classes to the class path, and links their res/ folders with the app's
# own through Debian's aapt2, which writes the R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
target=$1
res=()
pkgs=()
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for kind in main test; do
    classes=$target/classes
    [ "$kind" = test ] && classes=$target/test-classes
    for aar in "$target/aar/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
        if [ "$kind" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            aapt2 compile --dir "$dir/res" -o "$dir.zip"
            res+=(-R "$dir.zip")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            # androidx.cardview keeps the first commit's own R.java with fixed ids.
            [ "$pkg" = androidx.cardview ] || pkgs+=("$pkg")
        fi
    done
done
aapt2 compile --dir src/main/res -o "$target/aar/app.zip"
aapt2 link -o "$target/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay "${res[@]}" -R "$target/aar/app.zip" \
    --java "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
