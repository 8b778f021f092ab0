#!/bin/sh
# Rebuilds the data the app ships from this folder: res/raw/lrdatabase and productsdatabase (SQLite,
# rollback journal), res/raw/web, medialibrary and fonts (zips) and assets/times.ttf.
# Run from anywhere: sh src/main/sql/build.sh   (needs sqlite3 and zip; FONT may name another TTF)
set -e
cd "$(dirname "$0")/.."
RAW=res/raw
FONT=${FONT:-$HOME/.m2/repository/org/robolectric/nativeruntime-dist-compat/1.0.19/nativeruntime-dist-compat-1.0.19.jar!fonts/Arvo-Regular.ttf}
TMP=$(mktemp -d)
trap 'rm -rf "$TMP"' EXIT

# Databases
for db in lrdatabase productsdatabase; do
	rm -f "$RAW/$db"
	{ echo "PRAGMA page_size=1024;"; cat "sql/$db.sql"; } | sqlite3 "$RAW/$db"
done

# One font file, under every name the code asks for (Common.EFontsMap, DrawHelper's times.ttf)
case "$FONT" in
	*!*) unzip -p "${FONT%%!*}" "${FONT#*!}" > "$TMP/font.ttf" ;;
	*) cp "$FONT" "$TMP/font.ttf" ;;
esac
mkdir -p "$TMP/Fonts" "$TMP/Media Library" "$TMP/Web" assets
for f in arial times comic tahoma; do cp "$TMP/font.ttf" "$TMP/Fonts/$f.ttf"; done
cp "$TMP/font.ttf" assets/times.ttf

# Web pages (UrlHelper, ActivityQuickTour): links carry the ?forward / ?back markers
page() # file title body
{
	printf '<!DOCTYPE html>\n<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>%s</title></head>\n<body>\n<h1>%s</h1>\n%s\n</body></html>\n' "$2" "$2" "$3" > "$TMP/Web/$1"
}
for p in "_iPhone" ""; do
	page "webabout-lr$p.html" "About" "<p>This app teaches young children to read with short lessons of words, pictures and sounds.</p>
<p><a href=\"http://lrt.local.quicktour\">Take the quick tour</a></p>"
	page "webteaching-babies$p.html" "Teaching babies to read" "<p>Show a few lessons a day, keep them short and stop while your child still enjoys them.</p>
<p>Each word is shown in large letters, then its picture, and the word is spoken aloud.</p>"
done
set -- "Welcome" "Lessons are grouped in categories: pick one to start." \
	"Playing a lesson" "Each word is shown and spoken, followed by its picture." \
	"Courses" "A course plans the lessons for every day." \
	"The store" "Get more lessons from the store and keep them up to date." \
	"Your child" "Set your child's name and picture in the profile." \
	"Settings" "Change the pace, the fonts and the sounds in the settings."
i=1
while [ $i -le 6 ]; do
	for p in "quicktour_iPhone_0" "quicktour_0"; do
		nav=""
		[ $i -gt 1 ] && nav="$nav<a href=\"$p$((i - 1)).html?back\">Back</a> "
		[ $i -lt 6 ] && nav="$nav<a href=\"$p$((i + 1)).html?forward\">Next</a> "
		[ $i -eq 6 ] && nav="$nav<a href=\"http://lrt.local.aboutlrt\">About</a> "
		page "$p$i.html" "$1" "<p>$2</p>
<p>$nav<a href=\"http://lrt.local.close\">Close</a></p>"
	done
	shift 2
	i=$((i + 1))
done

# Zips: each folder's own entry comes before its files (FileExtractor creates no parent folders)
rm -f "$RAW/web" "$RAW/medialibrary" "$RAW/fonts"
find "$TMP" -exec touch -d '2020-01-01 00:00:00' {} +
(cd "$TMP" && zip -X -q "$TMP/web.zip" Web/ Web/*.html && zip -X -q "$TMP/media.zip" "Media Library/" \
	&& zip -X -q "$TMP/fonts.zip" Fonts/ Fonts/arial.ttf Fonts/times.ttf Fonts/comic.ttf Fonts/tahoma.ttf)
cp "$TMP/web.zip" "$RAW/web"
cp "$TMP/media.zip" "$RAW/medialibrary"
cp "$TMP/fonts.zip" "$RAW/fonts"
