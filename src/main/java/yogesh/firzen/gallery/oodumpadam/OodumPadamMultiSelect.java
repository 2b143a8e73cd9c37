package yogesh.firzen.gallery.oodumpadam;

/**
 * Video multi-select callbacks: one when selection mode starts, then one per tapped position.
 */
public interface OodumPadamMultiSelect {
    public void onMultiClickInitOodumPadam();

    public void onMultiClickOodumPadam(int nilamai);
}
