/*
 * Plain record of one video entry; equals compares only oodumPadamEdam, so list lookups such as
 * contains and remove match entries by that string alone.
 */
package yogesh.firzen.gallery.oodumpadam;

public class OodumPadamOdaThagaval {
    public static final String oodumUlla = "content://media/external/images/media/";
    public String oodumPadamEdam, oodumPadamPer, oodumPadamPaguthi, oodumPadamKutti, oodumPadamSeithi, oodumPadamUllaMukkiyam;
    public long oodumPadamNeram;
    public int oodumPadamThisai;
    public int paguthiyilIthanai;

    @Override
    public boolean equals(Object o) {
        return this.oodumPadamEdam.equals(((OodumPadamOdaThagaval) o).oodumPadamEdam);
    }

}
