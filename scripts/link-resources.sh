#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the unpacked AARs into
# target/classes, links the app's and the AARs' resources with aapt into app.res.R and each
# library's R, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

# The variant (app_ordinal) chosen at build time, as an overlay that takes precedence.
mkdir -p "$target/variant-res/values"
cat > "$target/variant-res/values/variant.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<resources><integer name="app_ordinal">${APP_ORDINAL:-0}</integer></resources>
XML
# Each AAR from target/aar-files (copied there by Maven) is unpacked into target/aars, the old
# support-library ones into target/support-aars.
for aar in "$target"/aar-files/*.aar "$target"/aar-files/support/*.aar; do
    [ -f "$aar" ] || continue
    case "$aar" in */support/*) dest=$target/support-aars ;; *) dest=$target/aars ;; esac
    name=$(basename "$aar" .aar)
    if [ ! -d "$dest/$name" ] || [ "$aar" -nt "$dest/$name" ]; then
        rm -rf "${dest:?}/$name" && mkdir -p "$dest/$name" && (cd "$dest/$name" && jar xf "$aar")
    fi
done

res_args=()
support_res=()
packages=()
for dir in "$target"/aars/* "$target"/support-aars/*; do
    [ -d "$dir" ] || continue
    if [ ! -f "$dir/.classes-unpacked" ]; then
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$target/classes" && jar xf "$jar"); fi
        done
        touch "$dir/.classes-unpacked"
    fi
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    # The old support library's drawables (only those) come last: the same-named
    # androidx and material ones take precedence, the support library adds only what they lack.
    case "$dir" in "$target"/support-aars/*)
        files="$target/support-res/$(basename "$dir")"
        if [ ! -d "$files" ]; then
            mkdir -p "$files" && cp -r "$dir"/res/drawable* "$files"/ 2>/dev/null || true
        fi
        support_res+=(-S "$files")
        continue ;;
    esac
    if [ -d "$dir/res" ]; then
        # Debian's aapt reads <id name="x"/> only as <item type="id" name="x"/>.
        { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
        res_args+=(-S "$dir/res")
    fi
done
rm -rf "$target/classes/META-INF/"*.kotlin_module 2>/dev/null || true

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$target/variant-res" -S "$base/src/main/res" "${res_args[@]}" "${support_res[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --custom-package app.res \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=app.res
PROPS
