#!/usr/bin/env bash
# Starts the Imsy server stand-in (unless one already listens) and Imsy in MicroEmulator's window.
# Settings, each with a default: IMSY_HOME (the phone's storage and file system), IMSY_PHONEBOOK,
# IMSY_CAMERA_IMAGE, IMSY_SMS_OUTBOX. A second phone: IMSY_HOME=target/phone2 IMSY_PHONEBOOK=... ./run.sh
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/imsy.jar ] || mvn -q -B package -DskipTests
phone_home=$(realpath -m "${IMSY_HOME:-target/phone1}")
mkdir -p "$phone_home" target
if ! (exec 3<>/dev/tcp/127.0.0.1/8480) 2>/dev/null; then
  java -cp target/imsy-stubs.jar imsyserver.ImsyServer > target/server.log 2>&1 &
  server=$!
  trap 'kill $server 2>/dev/null' EXIT
  until grep -q ready target/server.log 2>/dev/null; do sleep 0.2; done
fi
java -Duser.home="$phone_home" \
  -Dimsy.phonebook="${IMSY_PHONEBOOK:-stubs/phonebook.txt}" \
  -Dimsy.camera.image="${IMSY_CAMERA_IMAGE:-stubs/camera.jpg}" \
  -Dimsy.sms.outbox="${IMSY_SMS_OUTBOX:-target/sms-outbox.txt}" \
  -Dfileconn.dir.private=file:///c/ \
  -cp "target/imsy-stubs.jar:target/lib/*" org.microemu.app.Main \
  --impl org.microemu.cldc.file.FileSystem --appclassloader relaxed \
  --appclasspath target/imsy.jar --propertiesjad target/imsy.jad com.telrono.imsy.ImsyMidlet
