#!/usr/bin/env bash
# Makes the plain placeholder art in src/main/res (ImageMagick from Debian: apt-get install imagemagick).
# One solid shape each: a button's normal state is dark blue with a white word, its pressed state light
# blue with a dark word, so the two states and the text on them stay apart and readable.
set -euo pipefail
cd "$(dirname "$0")/../src/main/res"
mkdir -p drawable mipmap
im=/usr/bin/convert
button() { # name word fill textcolour
  $im -size 96x96 xc:none -fill "$3" -draw "roundrectangle 2,2 93,93 16,16" \
    -fill "$4" -font DejaVu-Sans-Bold -pointsize 15 -gravity center -annotate 0 "$2" "drawable/$1.png"
}
pair() { button "$1_normal" "$2" '#01579B' white; button "$1_press" "$2" '#81D4FA' '#01233F'; }
pair adjust Adjust; pair auto_crop "Auto"; pair auto Auto; pair color Color; pair edit Edit; pair erase Erase
pair lock Lock; pair magic Magic; pair manual_crop Manual; pair mirror Mirror; pair original Brush
pair restore Restore; pair stickers Stickers; pair text Text; pair zoom Zoom
for l in a b c d e f g h i j k l; do pair "ic_$l" "$(echo $l | tr a-z A-Z)"; done
# Buttons that only layouts show: one image each, named in build/ui_buttons.txt ("name Word").
while read -r name word; do [ -n "$name" ] && button "$name" "$word" '#01579B' white; done < ../../../build/ui_buttons.txt
# The screens tint these with a colour filter (white: usable, grey: not yet): the word is cut out of the shape,
# so that it stays readable in either tint.
knockout() {
  $im -size 96x96 xc:none -fill white -draw "roundrectangle 2,2 93,93 16,16" \( -size 96x96 xc:none -fill black \
    -font DejaVu-Sans-Bold -pointsize 15 -gravity center -annotate 0 "$2" \) -compose DstOut -composite "drawable/$1.png"
}
knockout ui_undo Undo; knockout ui_redo Redo; knockout ui_blurtool Blur
$im -size 48x48 xc:none -fill '#9E9E9E' -draw "rectangle 6,6 41,41" -stroke white -strokewidth 4 \
  -draw "rectangle 6,6 41,41" drawable/ic_creation_deselect.png
$im -size 48x48 xc:none -fill '#2E7D32' -draw "rectangle 6,6 41,41" -stroke white -strokewidth 4 \
  -draw "line 14,24 21,32" -draw "line 21,32 35,15" drawable/ic_creation_select.png
$im -size 48x48 xc:none -fill white -draw "circle 24,24 24,4" drawable/ic_notification_icon.png
$im -size 96x96 xc:none -fill '#0288D1' -draw "circle 48,48 48,4" -fill '#FFE082' -draw "rectangle 8,62 88,74" mipmap/ic_launcher.png

# Bundled assets: placeholder stickers, overlay effects (the first by name is the "none" thumbnail) and
# backgrounds, and fonts copied from Debian's DejaVu (fonts-dejavu-core) under the names the code uses.
a=../assets
mkdir -p $a/BeachAssetsData/{Sticker,typeface,filter_effect,Background}
fonts=/usr/share/fonts/truetype/dejavu
cp $fonts/DejaVuSans.ttf $a/Roboto-Regular.ttf
cp $fonts/DejaVuSans.ttf $fonts/DejaVuSerif.ttf $fonts/DejaVuSansMono.ttf $a/BeachAssetsData/typeface/
$im -size 128x128 xc:none -fill '#FFC107' -draw "circle 64,64 64,12" $a/BeachAssetsData/Sticker/sticker1.png
$im -size 128x128 xc:none -fill '#E91E63' -draw "polygon 64,10 118,118 10,118" $a/BeachAssetsData/Sticker/sticker2.png
$im -size 128x128 xc:none -fill '#4CAF50' -draw "rectangle 16,16 112,112" $a/BeachAssetsData/Sticker/sticker3.png
$im -size 256x256 xc:none -stroke '#9E9E9E' -strokewidth 12 -draw "line 20,20 236,236" $a/BeachAssetsData/filter_effect/effect0.png
$im -size 256x256 xc:'#FF8A65' $a/BeachAssetsData/filter_effect/effect1.png
$im -size 256x256 xc:'#4FC3F7' -fill '#FFFFFF' -draw "circle 128,128 128,40" $a/BeachAssetsData/filter_effect/effect2.png
$im -size 480x800 xc:'#81D4FA' -fill '#FFE082' -draw "rectangle 0,520 480,800" $a/BeachAssetsData/Background/bg1.jpg
$im -size 480x800 xc:'#FFCC80' -fill '#4DB6AC' -draw "rectangle 0,480 480,800" $a/BeachAssetsData/Background/bg2.jpg
$im -size 480x800 xc:'#B39DDB' -fill '#FFF59D' -draw "rectangle 0,560 480,800" $a/BeachAssetsData/Background/bg3.jpg
