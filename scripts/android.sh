#!/usr/bin/env bash
# Android steps of the Maven build (pom.xml calls this):
#   android.sh resources               unpack the AARs, put their classes in target/classes, aapt makes R and target/resources.ap_
#   android.sh kotlin EXCLUDED CLASSPATH  kotlinc (with the Android Extensions plugin) into target/classes, before javac
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

resources() {
  mkdir -p $T/classes $T/generated-sources/r
  local res_args=() packages=()
  for aar in $T/aars/*.aar $T/test-aars/*.aar; do
    local name; name=$(basename "$aar" .aar); name=${name%-*}
    local dir; dir=$(dirname "$aar")/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      # aapt 1 does not know aapt2's <id name="x"/> shorthand.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    [[ "$aar" == $T/test-aars/* ]] && continue
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d $T/classes; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
  rm -rf $T/classes/META-INF
  # material and appcompat first among the libraries: their styles overlay the others.
  local ordered=() rest=()
  for ((i = 1; i < ${#res_args[@]}; i += 2)); do
    case "${res_args[$i]}" in *material/res|*appcompat/res) ordered+=(-S "${res_args[$i]}");; *) rest+=(-S "${res_args[$i]}");; esac
  done
  local assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
  aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${ordered[@]}" "${rest[@]}" "${assets[@]}" \
    -I $FRAMEWORK --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_
}

kotlin() {
  local excluded=($1) classpath=$2 sources=()
  while IFS= read -r f; do
    local rel=${f#src/main/java/} skip=
    for e in "${excluded[@]}"; do [[ $rel == "$e"* ]] && skip=1; done
    [ -z "$skip" ] && sources+=("$f")
  done < <(find src/main/java stubs/java $T/generated-sources/r -name '*.kt' -o -name '*.java' 2>/dev/null | sort)
  local stamp=$T/kotlin-classes.stamp
  if [ -f $stamp ] && [ -z "$(find "${sources[@]}" src/main/res -newer $stamp | head -1)" ]; then
    echo "kotlinc: up to date"
  else
    rm -rf $T/kotlin-classes
    printf '%s\n' -d $T/kotlin-classes -classpath "$classpath" -jvm-target 11 -no-stdlib -no-reflect -Xskip-metadata-version-check \
      -Xnullability-annotations=@android.annotation:warn -nowarn \
      "-Xplugin=$T/kotlinc/kotlin-android-extensions.jar" \
      -P plugin:org.jetbrains.kotlin.android:package=com.norvavan.avatar \
      -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" "${sources[@]}" > $T/kotlinc.args
    java -Xmx3g -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler @$T/kotlinc.args
    touch $stamp
  fi
  cp -r $T/kotlin-classes/. $T/classes/
}

"$@"
