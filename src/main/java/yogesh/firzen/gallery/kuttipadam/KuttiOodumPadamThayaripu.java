/*
 * Video thumbnail callback, given the job's nilamai and thumbnail path after success.
 */
package yogesh.firzen.gallery.kuttipadam;

public interface KuttiOodumPadamThayaripu {
    public void thayarichachu(int nilamai, String thumbEdam);
}
