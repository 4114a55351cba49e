#!/usr/bin/env bash
# Build step: pins each resource under the given res folder to the id that the committed R.java
# gives it (values/public.xml), and declares each @+id/ that a layout names. A resource that
# R.java lacks stops the build.
set -e
res=$1
r=$(dirname "$0")/java/com/lordevik/shake/sjshake/R.java
{
  for f in "$res"/*/*; do
    dir=$(basename "$(dirname "$f")"); type=${dir%%-*}; name=$(basename "$f")
    [ "$type" = values ] || echo "$type ${name%%.*}"
  done
  cat "$res"/values/*.xml | grep -o '<\(string\|attr\) name="[^"]*"' | sed 's/<\([a-z]*\) name="\([^"]*\)"/\1 \2/'
  cat "$res"/values/*.xml | grep -o '<\(flag\|enum\) name="[^"]*"' | sed 's/<[a-z]* name="\([^"]*\)"/id \1/'
  cat "$res"/*/*.xml | grep -o '@+id/[A-Za-z0-9_]*' | sed 's#@+id/#id #'
} | sort -u > "$res/../res.names"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -o '@+id/[A-Za-z0-9_]*' "$res"/*/*.xml | sed 's#.*@+id/#    <item type="id" name="#; s#$#"/>#' | sort -u
  echo '</resources>'
} > "$res/values/ids_made.xml"
awk -v names="$res/../res.names" '
  /public static final class/ { t = $5 }
  /public static final int [A-Za-z_0-9]+=0x/ { split($5, a, /[=;]/); id[t " " a[1]] = a[2] }
  END {
    print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>"
    while ((getline line < names) > 0) {
      if (!(line in id)) { print "not in R.java: " line > "/dev/stderr"; bad = 1; continue }
      split(line, p, " ")
      printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", p[1], p[2], id[line]
    }
    print "</resources>"
    exit bad
  }' "$r" > "$res/values/public.xml"
