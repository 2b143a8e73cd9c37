/*
 * Two callbacks an implementer receives: one with an int id, one without arguments.
 */
package yogesh.firzen.gallery.pugaipadam;

public interface PugaiPadamMultiSelect {

    void onMultiClickPugaiPadam(int id);

    void onMultiClickInitPugaiPadam();
}
