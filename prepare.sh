#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack the Android libraries' classes into target/classes
# and link their resources and the app's into R classes and target/app.ap_.
set -e
cd "$(dirname "$0")" && mkdir -p target && cd target
if [ ! -f aar/done ]; then
  for a in androidx.activity:activity:1.9.3 androidx.appcompat:appcompat:1.7.0 \
    androidx.appcompat:appcompat-resources:1.7.0 androidx.arch.core:core-runtime:2.2.0 \
    androidx.cardview:cardview:1.0.0 androidx.coordinatorlayout:coordinatorlayout:1.1.0 \
    androidx.constraintlayout:constraintlayout:2.0.1 androidx.core:core:1.13.1 androidx.core:core-ktx:1.13.1 \
    androidx.customview:customview:1.1.0 androidx.drawerlayout:drawerlayout:1.1.1 androidx.emoji2:emoji2:1.3.0 \
    androidx.emoji2:emoji2-views-helper:1.3.0 androidx.fragment:fragment:1.6.2 \
    androidx.lifecycle:lifecycle-livedata-core:2.9.0 androidx.lifecycle:lifecycle-runtime-android:2.9.0 \
    androidx.lifecycle:lifecycle-viewmodel-android:2.9.0 \
    androidx.lifecycle:lifecycle-viewmodel-savedstate-android:2.9.0 \
    androidx.navigation:navigation-common-android:2.9.5 androidx.navigation:navigation-fragment:2.9.5 \
    androidx.navigation:navigation-runtime-android:2.9.5 androidx.navigation:navigation-ui:2.9.5 \
    androidx.recyclerview:recyclerview:1.1.0 androidx.savedstate:savedstate-android:1.3.0 \
    androidx.vectordrawable:vectordrawable:1.1.0 com.google.android.material:material:1.6.0 \
    com.android.volley:volley:1.2.1 com.github.f0ris.sweetalert:library:1.6.2 com.pnikosis:materialish-progress:1.7 \
    androidx.test:monitor:1.8.0 org.robolectric:android-all:14-robolectric-10818077:jar; do
    IFS=: read -r g n v t <<<"$a"
    items+="<artifactItem><groupId>$g</groupId><artifactId>$n</artifactId><version>$v</version><type>${t:-aar}</type></artifactItem>"
  done
  echo "<project><modelVersion>4.0.0</modelVersion><groupId>fetch</groupId><artifactId>fetch</artifactId><version>1</version>
    <build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration>
    <outputDirectory>aar</outputDirectory><artifactItems>$items</artifactItems></configuration></plugin></plugins></build></project>" > fetch.xml
  mvn -q -B -f fetch.xml dependency:copy
  touch aar/done
fi
rm -rf flat gen && mkdir -p flat gen classes
packages=""
for f in aar/*.aar; do
  d=${f%.aar}; unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d classes; done
  [ -d "$d/res" ] || continue
  aapt2 compile --dir "$d/res" -o "flat/$(basename "$d").zip"
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt2 compile --dir ../src/main/res -o app.zip
aapt2 link -o app.ap_ -I aar/android-all-14-robolectric-10818077.jar --manifest ../src/main/AndroidManifest.xml \
  --auto-add-overlay $(printf -- '-R %s ' flat/*.zip) -R app.zip \
  --java gen --extra-packages "${packages#:}"
javac -nowarn -d classes $(find gen -name R.java)
