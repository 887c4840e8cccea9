#!/bin/sh
# Stand-in for silk-v3-decoder's converter.sh (outside code): "converter.sh <file> <format>" writes
# the audio of <file> as <file without extension>.<format> next to it. Debian's ffmpeg converts
# what it can read (AMR, WAV, MP3 ...); SILK v3 voice it cannot decode, and then no file is written
# and the exit status is not 0.
in="$1"
fmt="${2:-mp3}"
[ -f "$in" ] || { echo "no such file: $in" >&2; exit 1; }
exec ffmpeg -nostdin -y -loglevel error -i "$in" "${in%.*}.$fmt"
