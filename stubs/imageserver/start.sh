#!/bin/bash
# Starts the image server stand-in (imageserver.py) on 127.0.0.1:80 and :443 in the background,
# unless it already answers. The first start makes a self-signed certificate for
# attachment.app.example and a Java truststore (password changeit) in the data dir.
# Prints the truststore path.
set -e
DATOS=${TUSERENATA_IMAGES:-/tmp/tuserenata-images}
ALMACEN=$DATOS/truststore.p12
arriba() {
  curl -sf -o /dev/null http://127.0.0.1/ &&
  curl -sf -o /dev/null --cacert "$DATOS/cert.pem" --resolve attachment.app.example:443:127.0.0.1 https://attachment.app.example/
}
if ! arriba 2>/dev/null; then
  mkdir -p "$DATOS"
  if [ ! -f "$ALMACEN" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=attachment.app.example \
      -addext subjectAltName=DNS:attachment.app.example \
      -keyout "$DATOS/key.pem" -out "$DATOS/cert.pem" 2>/dev/null
    keytool -importcert -noprompt -alias imageserver -file "$DATOS/cert.pem" \
      -keystore "$ALMACEN" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  fi
  setsid nohup python3 "$(dirname "$0")/imageserver.py" "$DATOS" >"$DATOS/server.log" 2>&1 &
  echo $! >"$DATOS/server.pid"
  for i in $(seq 50); do arriba 2>/dev/null && break; sleep 0.2; done
  arriba || { cat "$DATOS/server.log"; exit 1; }
fi
echo "$ALMACEN"
