#!/bin/sh
# Stand-in for the native helper libe2im.so that ext2attr.shell.RootShell runs (not shipped in the
# tree): "+ PATH" sets and "- PATH" clears the immutable attribute, "@ PATH" exits with the
# attributes as bits (1 immutable, 2 append-only). A failure writes the errno text to stderr and
# exits 254.
op=$1
path=$2
fail() {
    echo "$1" | sed -e 's/^[^:]*: //' -e 's/ while .*//' >&2
    exit 254
}
case "$op" in
    +) out=$(chattr +i -- "$path" 2>&1) || fail "$out" ;;
    -) out=$(chattr -i -- "$path" 2>&1) || fail "$out" ;;
    @) out=$(lsattr -d -- "$path" 2>&1) || fail "$out"
       flags=${out%% *}
       state=0
       case "$flags" in *i*) state=$((state | 1)) ;; esac
       case "$flags" in *a*) state=$((state | 2)) ;; esac
       exit $state ;;
    *) exit 255 ;;
esac
exit 0
