#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it, creates the database lms
# and its user lms, and loads schema.sql. Run again, it keeps the data.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null 2>&1 || true
  for i in $(seq 1 30); do
    mariadb-admin ping >/dev/null 2>&1 && break
    sleep 1
  done
fi
mariadb-admin ping >/dev/null
mariadb -e "create database if not exists lms;
  create user if not exists 'lms'@'localhost' identified by 'lms';
  grant all privileges on lms.* to 'lms'@'localhost';"
mariadb lms < "$here/schema.sql"
echo "MariaDB is up: database lms loaded from $here/schema.sql"
