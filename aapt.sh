#!/bin/sh
# Links the app's resources with those of its AAR libraries by Debian's aapt (run by pom.xml).
# Usage: aapt.sh AAR_DIR R_DIR OUT_APK
# Each library with a res folder comes after the app's and gets an R of its own package.
set -e
AAR=$1; RDIR=$2; OUT=$3; BASE=$(cd "$(dirname "$0")" && pwd)
cd "$AAR"
S=; P=
for d in */res; do
    d=${d%/res}
    # aapt reads <item type="id"> only, not the <id> tag of newer builds.
    # The framework it links against is older than the libraries: attributes it lacks are left out.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' \
        -e '/<attr name="android:lStar"\/>/d' {} +
    S="$S -S $AAR/$d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$RDIR" \
    -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" $S -A "$BASE/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" -F "$OUT"
