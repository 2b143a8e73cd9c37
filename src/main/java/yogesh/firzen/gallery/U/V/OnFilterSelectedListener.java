package yogesh.firzen.gallery.U.V;

/**
 * Interface : OnFilterSelectedListener
 */

public interface OnFilterSelectedListener{
    /*
     * Method @ void onFilterSelected();
     *
     * Callback when an item of the filter strip is selected,
     * with its index and filter (may be null)
     */
    public void onFilterSelected(int index, String filter);
}
