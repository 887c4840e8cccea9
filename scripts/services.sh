#!/usr/bin/env bash
# Starts what the program needs on this machine: installs the Debian packages when missing,
# starts MariaDB and Redis on loopback, loads the schema, builds the classes and starts the
# stand-ins (stubs/) in their own processes. Safe to run again: what runs already is kept.
set -euo pipefail
cd "$(dirname "$0")/.."
LOGS=target/services
mkdir -p "$LOGS"

wait_for() { # $1 = what, $2... = command that succeeds once it is up
  local what=$1; shift
  for _ in $(seq 1 60); do "$@" >/dev/null 2>&1 && return 0; sleep 1; done
  echo "$what did not come up" >&2; exit 1
}

# Debian packages (as root)
missing=()
command -v mariadbd >/dev/null || command -v mysqld >/dev/null || missing+=(mariadb-server)
command -v redis-server >/dev/null || missing+=(redis-server)
command -v ffmpeg >/dev/null || missing+=(ffmpeg)
command -v curl >/dev/null || missing+=(curl)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi

# MariaDB on 127.0.0.1:3306, database and user scrm
if ! mysqladmin --protocol=socket -uroot ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  setsid nohup mysqld_safe --bind-address=127.0.0.1 --port=3306 >"$LOGS/mariadb.log" 2>&1 &
  wait_for MariaDB mysqladmin --protocol=socket -uroot ping
fi
mysql --protocol=socket -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS scrm DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'scrm'@'127.0.0.1' IDENTIFIED BY 'scrm';
CREATE USER IF NOT EXISTS 'scrm'@'localhost' IDENTIFIED BY 'scrm';
GRANT ALL ON scrm.* TO 'scrm'@'127.0.0.1';
GRANT ALL ON scrm.* TO 'scrm'@'localhost';
SQL
mysql --protocol=socket -uroot scrm < src/main/resources/schema.sql

# Redis on 127.0.0.1:6379
if ! redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1; then
  redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --save '' --logfile "$PWD/$LOGS/redis.log"
  wait_for Redis redis-cli -h 127.0.0.1 -p 6379 ping
fi

# Kafka (a real broker, KRaft, fetched from Maven Central) on 127.0.0.1:9092
if ! (exec 3<>/dev/tcp/127.0.0.1/9092) 2>/dev/null; then
  mvn -q -B -f scripts/kafka/pom.xml dependency:build-classpath -Dmdep.outputFile="$PWD/target/kafka-classpath.txt"
  KCP=$(cat target/kafka-classpath.txt)
  java -cp "$KCP" kafka.tools.StorageTool format -t "$(java -cp "$KCP" kafka.tools.StorageTool random-uuid 2>/dev/null | tail -1)" \
    -c scripts/kafka/server.properties --ignore-formatted >"$LOGS/kafka-format.log" 2>&1
  setsid nohup java -Xmx512m -cp "$KCP" kafka.Kafka scripts/kafka/server.properties >"$LOGS/kafka.log" 2>&1 &
  wait_for Kafka bash -c "exec 3<>/dev/tcp/127.0.0.1/9092"
fi

# ffmpeg for JAVE: its default locator runs ${java.io.tmpdir}/jave/ffmpeg-<arch>-2.7.3 when present
JAVE_DIR="${TMPDIR:-/tmp}/jave"
mkdir -p "$JAVE_DIR"
ln -sf "$(command -v ffmpeg)" "$JAVE_DIR/ffmpeg-$(java -XshowSettings:properties -version 2>&1 | awk '/os.arch/ {print $3}')-2.7.3"

# Elasticsearch (a real 6.8 node, fetched from Maven Central) on 127.0.0.1:9200, with the
# message index template
if ! (exec 3<>/dev/tcp/127.0.0.1/9200) 2>/dev/null; then
  mvn -q -B -f scripts/elasticsearch/pom.xml compile dependency:build-classpath -Dmdep.outputFile="$PWD/target/es-classpath.txt"
  setsid nohup java -Xmx512m -cp "scripts/elasticsearch/target/classes:$(cat target/es-classpath.txt)" \
    standin.ElasticsearchNode "$PWD/target/elasticsearch" >"$LOGS/elasticsearch.log" 2>&1 &
  wait_for Elasticsearch curl -sf http://127.0.0.1:9200/
fi
curl -sf -XPUT http://127.0.0.1:9200/_template/official_message -H 'Content-Type: application/json' \
  --data-binary @src/main/resources/elasticsearch/official_message_template.json >/dev/null

# Stand-ins: compiled with the program, each started in its own process
mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
start_standin() { # $1 = main class, $2 = port
  if ! (exec 3<>"/dev/tcp/127.0.0.1/$2") 2>/dev/null; then
    setsid nohup java -cp "$CP" "$1" >"$LOGS/$1.log" 2>&1 &
    wait_for "$1" bash -c "exec 3<>/dev/tcp/127.0.0.1/$2"
  fi
}
start_standin standin.weixin.WeixinStandIn 18081
start_standin standin.oss.OssStandIn 18085
start_standin standin.chatgpt.ChatGptStandIn 18084
echo "services up: MariaDB 127.0.0.1:3306, Redis 127.0.0.1:6379, Kafka 127.0.0.1:9092, Elasticsearch 127.0.0.1:9200, WeChat stand-in 127.0.0.1:18081, storage stand-in 127.0.0.1:18085, chat stand-in 127.0.0.1:18084"
