#!/bin/bash
# Deja lista la base del servidor en el MariaDB de Debian (como root): arranca el servidor si no
# responde, crea de cero tuserenatapp, el usuario DB_USER y carga tuserenatapp.sql.
# Se puede correr cuantas veces se quiera: cada vez la base queda limpia.
set -e
cd "$(dirname "$0")"

if ! mysqladmin ping >/dev/null 2>&1; then
  [ -d /var/lib/mysql/mysql ] || mysql_install_db --user=mysql >/dev/null
  service mariadb start >/dev/null 2>&1 || (mysqld_safe >/dev/null 2>&1 &)
  for i in $(seq 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi

mysql <<'EOF'
DROP DATABASE IF EXISTS tuserenatapp;
CREATE DATABASE tuserenatapp CHARACTER SET utf8mb4;
CREATE OR REPLACE USER 'DB_USER'@'localhost' IDENTIFIED BY 'DB_PASSWORD';
CREATE OR REPLACE USER 'DB_USER'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD';
CREATE OR REPLACE USER 'DB_USER'@'%' IDENTIFIED BY 'DB_PASSWORD';
GRANT ALL ON tuserenatapp.* TO 'DB_USER'@'localhost', 'DB_USER'@'127.0.0.1', 'DB_USER'@'%';
GRANT SELECT ON mysql.proc TO 'DB_USER'@'localhost', 'DB_USER'@'127.0.0.1', 'DB_USER'@'%';
EOF
mysql tuserenatapp < tuserenatapp.sql
