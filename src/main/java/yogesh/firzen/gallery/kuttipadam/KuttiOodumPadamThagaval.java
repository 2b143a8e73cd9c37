/*
 * Video thumbnail job; the worker swaps edam from the source path to the thumbnail path.
 */
package yogesh.firzen.gallery.kuttipadam;

public class KuttiOodumPadamThagaval {
    public String edam;
    public int nilamai;
    public int suthu;

}
