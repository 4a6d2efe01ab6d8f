#!/bin/bash
# Installs and starts MariaDB where needed, then creates the database cc and loads src/main/resources/cc.sql.
set -e
cd "$(dirname "$0")"
command -v mysqld >/dev/null || { apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server; }
mysqladmin ping >/dev/null 2>&1 || service mariadb start
mysql -e "CREATE DATABASE IF NOT EXISTS cc; CREATE USER IF NOT EXISTS cc@localhost IDENTIFIED BY 'cc'; GRANT ALL ON cc.* TO cc@localhost"
mysql cc < src/main/resources/cc.sql
