#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (run by exec-maven-plugin in generate-sources):
# unpacks the AAR libraries (classes into target/classes, resources for aapt) and runs Debian's aapt
# to make R.java and the resource package that Robolectric loads.
# Usage: android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1 framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
app=altedor/in/mhomework
mkdir -p "$target/aar" "$target/classes" "$target/android"

# 1. AARs: classes onto the class path; aapt v1 can't read some resources written for aapt2, so
#    their copies are edited (never the app's).
res_dirs=() lib_packages=()
for f in "$target"/aars/*.aar; do
  d=$target/aar/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$target/classes" -x 'META-INF/MANIFEST.MF'
    done
    if [ -d "$d/res" ]; then
      for v in "$d"/res/*-v[0-9]*; do
        [ -d "$v" ] && [ "${v##*-v}" -ge 30 ] 2>/dev/null && rm -rf "$v"
      done
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/<id name="([^"]*)"\s*><\/id>/<item type="id" name="$1"\/>/g;
        s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
        s/<attr format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g;
        s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g' {} +
      find "$d/res" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
  fi
  [ -d "$d/res" ] && res_dirs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    lib_packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# 2. aapt: R.java (final ids: the code switches on them) and the resource package.
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_dirs[@]}" \
  -J "$target/generated-sources/r" -F "$target/android/resources.ap_"

# 3. The libraries read their own R classes: each gets one whose nested classes extend the app's.
r=$target/generated-sources/r/$app/R.java
sed -i 's/public static final class/public static class/' "$r"
types=$(sed -n 's/.*public static class \([a-z]*\) {.*/\1/p' "$r")
for pkg in $(printf '%s\n' "${lib_packages[@]}" | sort -u); do
  [ "$pkg" = altedor.in.mhomework ] && continue
  dir=$target/generated-sources/r/${pkg//.//}
  mkdir -p "$dir"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for t in $types; do echo "  public static class $t extends altedor.in.mhomework.R.$t {}"; done
    echo "}"
  } > "$dir/R.java"
done
