package yogesh.firzen.gallery.pugaipadam;

/**
 * Single-method callback that reports a yes-or-no result through kandupidi.
 */
interface MugamKandupidi {
    void kandupidi(boolean aamavailliya);
}
