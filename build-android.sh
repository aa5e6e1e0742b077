#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR into target/aar/main (compile scope) and target/aar/test (test-only AARs).
# With Debian's aapt (v1) it does what Android's Gradle plugin does for a local unit test:
#   1. each AAR's classes.jar (+ libs/*.jar) -> target/classes (main) or target/test-classes (test)
#   2. each AAR's res/ is copied; what aapt v1 / the API-29 framework-res.apk can't take is fixed:
#      aapt2's <id name="x"/> shorthand, android: attributes framework-res doesn't define (lStar)
#   3. target/android/AndroidManifest.xml = the app's manifest + <activity> entries of the AARs
#   4. aapt links src/main/res + all AAR res -> target/android/resources.ap_, and writes R.java for
#      the app package and for every library package (same ids) -> target/generated-sources/r
# com/android/tools/test_config.properties (filtered by Maven) points Robolectric at target/android.
# usage: build-android.sh BASEDIR BUILD_DIR APP_PACKAGE FRAMEWORK_RES_APK
set -euo pipefail
BASE=$1 OUT=$2 PKG=$3 FW=$4
AARS=$OUT/aar A=$OUT/android GEN=$OUT/generated-sources/r

command -v aapt >/dev/null || { echo "build-android.sh: no aapt: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "build-android.sh: no $FW: apt-get install -y android-framework-res" >&2; exit 1; }

# nothing to do when no input changed since the last run
stamp=$( { ls -l --time-style=+%s "$AARS"/main "$AARS"/test 2>/dev/null
           find "$BASE/src/main/res" "$BASE/src/main/assets" "$BASE/src/main/AndroidManifest.xml" "$0" \
                -type f -printf '%p %s %T@\n' 2>/dev/null || true; } | md5sum | cut -d' ' -f1)
if [ -f "$A/resources.ap_" ] && [ "$(cat "$A/stamp" 2>/dev/null)" = "$stamp" ]; then
  echo "build-android.sh: up to date"; exit 0
fi
rm -rf "$A" "$GEN"
mkdir -p "$A/aar" "$A/assets" "$GEN" "$OUT/classes" "$OUT/test-classes"

unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else mkdir -p "$2" && (cd "$2" && jar xf "$(realpath "$1")"); fi; }

# 1. unpack the AARs; their classes go where Maven's class paths already look
libs=()
for scope in main test; do
  dest=$OUT/classes; [ $scope = test ] && dest=$OUT/test-classes
  for aar in "$AARS/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$A/aar/$(basename "$aar" .aar)
    unz "$aar" "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$jar" ]; then unz "$jar" "$dest"; fi; done
    libs+=("$d")
  done
done

# 2. library res folders, and the packages that get an R class (those with a non-empty R.txt)
res=() pkgs=()
for d in "${libs[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=("$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(perl -0ne 'print $1 if /<manifest\b[^>]*?\bpackage="([^"]+)"/s' "$d/AndroidManifest.xml")
    if [ -n "$p" ] && [ "$p" != "$PKG" ]; then pkgs+=("$p"); fi
  fi
done
: > "$A/dropped-attrs.txt"
if [ ${#res[@]} -gt 0 ]; then
  # aapt2's shorthand <id name="x"/> -> <item type="id" name="x"/>
  grep -rlE '<id\s+name=' "${res[@]}" --include='*.xml' | xargs -r perl -pi -e 's#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g'
  # android:X attributes that framework-res.apk (API 29) doesn't have publicly: dropped
  aapt dump resources "$FW" | sed -n 's#.* android:attr/\([A-Za-z0-9_]*\): flags=0x40000000.*#\1#p' | sort -u > "$A/framework-attrs.txt"
  grep -rhoE 'android:[A-Za-z_][A-Za-z0-9_]*(="|")' "${res[@]}" --include='*.xml' | sed -E 's/^android:([A-Za-z0-9_]+).*/\1/' | sort -u \
    | comm -23 - "$A/framework-attrs.txt" > "$A/dropped-attrs.txt"
  if [ -s "$A/dropped-attrs.txt" ]; then
    alt=$(paste -sd'|' "$A/dropped-attrs.txt")
    echo "build-android.sh: dropping android attributes unknown to $(basename "$FW"): $alt"
    grep -rlE "android:($alt)\b" "${res[@]}" --include='*.xml' | xargs -r perl -0pi -e "
      s#\s*<attr\s+name=\"android:(?:$alt)\"\s*/>##g;
      s#\s*<item\s+name=\"android:(?:$alt)\"[^>]*>.*?</item>##gs;
      s#\s+android:(?:$alt)=\"[^\"]*\"##g"
  fi
fi

# 3. manifest: the app's, plus the <activity> entries of every AAR manifest (ui-test-manifest's
#    ComponentActivity for createComposeRule(), androidx.test's activities); providers, services
#    and receivers are NOT merged
cp "$BASE/src/main/AndroidManifest.xml" "$A/AndroidManifest.xml"
printf '%s/AndroidManifest.xml\n' "${libs[@]}" | xargs perl -0 -e '
  my $app = shift; local $/; open(my $fh, "<", $app) or die; my $m = <$fh>; close $fh; my $add = "";
  for my $lib (@ARGV) {
    open(my $lh, "<", $lib) or next; my $x = <$lh>; close $lh; $x =~ s/<!--.*?-->//gs;
    while ($x =~ /(<activity\b(?:[^>]*?\/>|.*?<\/activity>))/gs) {
      my $a = $1; my ($n) = $a =~ /android:name="([^"]+)"/;
      next if !$n || "$m$add" =~ /android:name="\Q$n\E"/;
      $a =~ s/\s+tools:\w+="[^"]*"//g; $add .= "        $a\n";
    }
  }
  $m =~ s#(\s*</application>)#\n$add$1# if $add;
  open($fh, ">", $app) or die; print $fh $m; close $fh;' "$A/AndroidManifest.xml"
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$A/assets/"; fi

# 4. link: the app's res first (wins), AAR res as overlays
args=(package -f -m --auto-add-overlay --no-crunch -M "$A/AndroidManifest.xml" -I "$FW"
      -A "$A/assets" -F "$A/resources.ap_" -J "$GEN" --output-text-symbols "$A")
if [ -d "$BASE/src/main/res" ]; then args+=(-S "$BASE/src/main/res"); fi
for r in "${res[@]}"; do args+=(-S "$r"); done
if [ ${#pkgs[@]} -gt 0 ]; then args+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"); fi
aapt "${args[@]}"

# library code may still read R.styleable.S_android_X of a dropped android:X (androidx.core reads
# ColorStateListItem_android_lStar on API >= 31): alias it to S_X (the library's own attr X)
while read -r n; do
  find "$GEN" -name R.java -print0 | xargs -0 perl -pi -e \
    's#^(\s*public static final int )(\w+)_'"$n"'( = \d+;)$#$1$2_'"$n"'$3\n$1$2_android_'"$n"'$3#'
done < "$A/dropped-attrs.txt"

# the app's own R.java is first-commit code and is compiled as it is: aapt's R for the app package
# stays out of the compile, but every id R.java names must be the id the table gives (public.xml)
appR=$GEN/${PKG//.//}/R.java
if [ -f "$BASE/src/main/java/${PKG//.//}/R.java" ]; then
  perl -e '
    my ($mine, $linked) = @ARGV; my %got; my $class = ""; my $bad = 0;
    open(my $l, "<", $linked) or die "no $linked\n";
    while (<$l>) { $class = $1 if /class (\w+)/; $got{"$class.$1"} = lc $2 if /int (\w+)\s*=\s*(0x[0-9a-fA-F]+);/ }
    open(my $m, "<", $mine) or die; $class = "";
    while (<$m>) {
      $class = $1 if /class (\w+)/;
      next unless /int (\w+)\s*=\s*(0x[0-9a-fA-F]+);/;
      my $want = lc $2; my $have = $got{"$class.$1"} // "missing";
      if ($have ne $want) { print STDERR "build-android.sh: R.$class.$1 is $want in R.java, $have in the linked table\n"; $bad = 1 }
    }
    exit $bad;' "$BASE/src/main/java/${PKG//.//}/R.java" "$appR"
fi
rm -f "$appR"

echo "$stamp" > "$A/stamp"
echo "build-android.sh: ${#libs[@]} AARs, ${#res[@]} res folders, $(find "$GEN" -name R.java | wc -l) R classes, $(stat -c %s "$A/resources.ap_") bytes of resources"
