#!/bin/sh
# Makes the self-signed certificate of the homepage stand-in for "localhost" (cert.pem, key.pem)
# and the trust store the Java program is pointed at (truststore.p12, password "changeit").
set -e
cd "$(dirname "$0")"
rm -f cert.pem key.pem truststore.p12
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
    -addext subjectAltName=DNS:localhost -keyout key.pem -out cert.pem
keytool -importcert -noprompt -alias localhost -file cert.pem \
    -keystore truststore.p12 -storetype PKCS12 -storepass changeit
