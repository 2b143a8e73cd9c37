package yogesh.firzen.gallery.pugaipadam;

/**
 * Plain holder for one photo's media store fields.
 */
public class PugaiPadamOdaThagaval {
    /**
     * Prefix of the content URI for external images; a media id is appended to it.
     */
    public static final String pugaiUlla = "content://media/external/images/media/";

    public String pugaiPadamEdam;
    public String pugaiPadamPer;
    public String pugaiPadamKutti;
    public String pugaiPadamPaguthi;
    public long pugaiPadamNeram;
    public String pugaiPadamSeithi;
    public String pugaiPadamUllaMukkiyam;
    public int paguthiyilIthanai;
    public int pugaiPadamThisai;

    /**
     * Equality uses pugaiPadamEdam and pugaiPadamPaguthi, so the recent tile and the tile of the
     * folder whose cover is the same photo stay apart; hashCode follows the same two fields.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof PugaiPadamOdaThagaval
                && java.util.Objects.equals(pugaiPadamEdam, ((PugaiPadamOdaThagaval) obj).pugaiPadamEdam)
                && java.util.Objects.equals(pugaiPadamPaguthi, ((PugaiPadamOdaThagaval) obj).pugaiPadamPaguthi);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(pugaiPadamEdam, pugaiPadamPaguthi);
    }
}
