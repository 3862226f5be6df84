#!/bin/bash
# Installs MariaDB when it is missing, starts it, and creates the database and user
# that src settings (src/main/resources/application.properties) name.
set -e
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server mariadb-client
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld
    chown mysql:mysql /run/mysqld 2>/dev/null || true
    (service mariadb start || service mysql start || (mysqld_safe >/dev/null 2>&1 &)) >/dev/null 2>&1 || true
    for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS ems DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'ems'@'localhost' IDENTIFIED BY 'ems';
CREATE USER IF NOT EXISTS 'ems'@'127.0.0.1' IDENTIFIED BY 'ems';
GRANT ALL PRIVILEGES ON *.* TO 'ems'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO 'ems'@'127.0.0.1';
FLUSH PRIVILEGES;
USE ems;
CREATE TABLE IF NOT EXISTS multi_data_source (
    database_url_value VARCHAR(255),
    database_name_value VARCHAR(64),
    database_user_name_value VARCHAR(64),
    database_password_value VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS properties_config (
    properties_name VARCHAR(255) NOT NULL,
    properties_value VARCHAR(1024) NOT NULL
);
INSERT INTO multi_data_source
    SELECT 'jdbc:mariadb://127.0.0.1:3306/ems', 'ds0', 'ems', 'ems' FROM DUAL
    WHERE NOT EXISTS (SELECT 1 FROM multi_data_source WHERE database_name_value = 'ds0');
INSERT INTO properties_config
    SELECT 'ems.database.config', 'properties_config' FROM DUAL
    WHERE NOT EXISTS (SELECT 1 FROM properties_config WHERE properties_name = 'ems.database.config');
SQL
echo "MariaDB ready: database ems, user ems"
